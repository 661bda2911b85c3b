/*
 * Sends setAccountLang.action with the single field account.language and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetAccountLanguage extends APIBase {
  
  public SetAccountLanguage (NativeClient nativeClient) {
    super(nativeClient, "setAccountLang.action");
  }
  
  /**
   * The language string is stored as given, with no check of its form.
   */
  public void setParams (String language) {
    params.put("account.language", language);
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
