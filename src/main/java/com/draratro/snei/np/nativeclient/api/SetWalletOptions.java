/*
 * Sends setWalOpt.action with up to two wallet flags and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetWalletOptions extends APIBase {
  
  public SetWalletOptions (NativeClient nativeClient) {
    super(nativeClient, "setWalOpt.action");
  }

  /**
   * The flags are strings, not booleans, and each is put only when non-null. Passing null for one
   * sends only the other, and two nulls send neither.
   */
  public void setParams (String autoDepositFlag, String commercePasswordFlag) {
    if (autoDepositFlag != null) params.put("autoDepositFlag",          autoDepositFlag);
    if (commercePasswordFlag != null) params.put("commercePasswordFlag",    commercePasswordFlag);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
