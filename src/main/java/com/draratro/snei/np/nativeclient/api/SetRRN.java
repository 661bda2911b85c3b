/*
 * Sends setRrn.action with the two koreanId fields and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetRRN extends APIBase {

  
  public SetRRN (NativeClient nativeClient) {
    super(nativeClient, "setRrn.action");
  }
  
  /**
   * Both parts are put as given, with no null or length check, so splitting the value between
   * koreanId1 and koreanId2 is left to the caller.
   */
  public void setParams (String koreanId1, String koreanId2) {
    params.put("koreanId1",  koreanId1);
    params.put("koreanId2",  koreanId2);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
