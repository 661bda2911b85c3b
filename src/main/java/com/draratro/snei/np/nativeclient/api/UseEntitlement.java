/*
 * Sends useEntlmt.action naming an entitlement and a count, then hex-dumps the reply either
 * through printDebug or to a given PrintWriter.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class UseEntitlement extends APIBase {
  
  public UseEntitlement (NativeClient nativeClient) {
    super(nativeClient, "useEntlmt.action");
  }
  
  /**
   * count is passed as a string and stored unparsed, so no numeric check happens here.
   */
  public void setParams (String entitlementId, String count) {
    params.put("entitlementId", entitlementId);
    params.put("count",         count);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
  
  public void printResult (PrintWriter console) throws NativeClientException {
    console.println(BinaryUtil.toHexStringForDebug(response));
  }
}
