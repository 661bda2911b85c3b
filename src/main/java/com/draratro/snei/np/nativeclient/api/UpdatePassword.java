/*
 * Sends updPass.action with a new password under account.password and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class UpdatePassword extends APIBase {
  
  public UpdatePassword (NativeClient nativeClient) {
    super(nativeClient, "updPass.action");
  }
  
  /**
   * Stores the password unchanged, with no null check, under the same key that
   * SetAccountCredentials uses.
   */
  public void setParams (String password) {
    params.put("account.password", password);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
