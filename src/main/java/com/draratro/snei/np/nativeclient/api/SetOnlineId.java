/*
 * Sends setOid.action to change the online id and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetOnlineId extends APIBase {
  
  public SetOnlineId (NativeClient nativeClient) {
    super(nativeClient, "setOid.action");
  }

  /**
   * The value is stored under account.psHandle, a key whose name differs from the parameter name.
   */
  public void setParams (String onlineId) {
    params.put("account.psHandle", onlineId);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
