/*
 * Wraps the sendPassResetMail.action call. It adds no request fields and reports the raw reply
 * only as a hex dump through printDebug.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SendPasswordResetEmail extends APIBase {
  
  public SendPasswordResetEmail (NativeClient nativeClient) {
    super(nativeClient, "sendPassResetMail.action");
  }

  /**
   * Left empty: this call sets no fields in params.
   */
  public void setParams () {
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
