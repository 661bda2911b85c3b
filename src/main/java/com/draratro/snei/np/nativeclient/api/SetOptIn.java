/*
 * Sends setOptIn.action with up to two opt-in flags and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetOptIn extends APIBase {
  
  public SetOptIn (NativeClient nativeClient) {
    super(nativeClient, "setOptIn.action");
  }

  /**
   * Each flag is put only when non-null, so a caller can send one and leave the other out; two
   * nulls send neither. The first flag is stored under the key scexOptinFlag.
   */
  public void setParams (String sceiOptinFlag, String affiliatesFlag) {
    if (sceiOptinFlag != null) params.put("scexOptinFlag",              sceiOptinFlag);
    if (affiliatesFlag != null) params.put("affiliatesOptinFlag",       affiliatesFlag);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
