/*
 * Builds a setCred.action request that carries a login name, a password, and a security question
 * and answer under account.* keys, then hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetAccountCredentials extends APIBase {
  
  public SetAccountCredentials (NativeClient nativeClient) {
    super(nativeClient, "setCred.action");
  }
  
  /**
   * All four values are put unconditionally, unlike the null-skipping setters in this package, so
   * no field is skipped when it is null.
   */
  public void setParams (String loginName, String password, String securityQuestion, String securityAnswer) {
    params.put("account.loginName",       loginName);
    params.put("account.password",        password);
    params.put("account.securityQuestion", securityQuestion);
    params.put("account.securityAnswer",   securityAnswer);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
