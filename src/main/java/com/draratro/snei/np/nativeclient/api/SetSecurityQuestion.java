/*
 * Sends setSecQ.action with a security question and answer under the same account.* keys that
 * SetAccountCredentials uses, then hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetSecurityQuestion extends APIBase {
  
  public SetSecurityQuestion (NativeClient nativeClient) {
    super(nativeClient, "setSecQ.action");
  }

  /**
   * Both values are put unconditionally, so the question and answer always travel as a pair.
   */
  public void setParams (String securityQuestion, String securityAnswer) {
    params.put("account.securityQuestion", securityQuestion);
    params.put("account.securityAnswer",   securityAnswer);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
