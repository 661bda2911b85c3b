/*
 * Reports a top-up result to topEdyRes.action. setParams stores a receipt id and a result string
 * in the inherited params map, and printResult dumps the raw reply as hex.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SendResultOfTopupFromEdy extends APIBase {
  
  public SendResultOfTopupFromEdy (NativeClient nativeClient) {
    super(nativeClient, "topEdyRes.action");
  }
  
  /**
   * Both strings are stored exactly as given, with no null or format check.
   */
  public void setParams (String edyReceiptId, String resultOfTopupFromEdy) {
    params.put("edyReceiptId",          edyReceiptId);
    params.put("resultOfTopupFromEdy",  resultOfTopupFromEdy);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
