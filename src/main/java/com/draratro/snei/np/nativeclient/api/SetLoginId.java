/*
 * Sends setLid.action to set account.loginName, the same key that SetAccountCredentials and
 * VerifyDoB use, and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetLoginId extends APIBase {
  
  public SetLoginId (NativeClient nativeClient) {
    super(nativeClient, "setLid.action");
  }
  
  /**
   * Stores the name unchanged, with no null check.
   */
  public void setParams (String loginName) {
    params.put("account.loginName", loginName);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
