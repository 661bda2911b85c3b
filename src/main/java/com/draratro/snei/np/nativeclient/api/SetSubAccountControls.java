/*
 * Sends setSubCtrl.action, which names a sub-account by login name and sets four control flags
 * plus an optional spending limit, and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SetSubAccountControls extends APIBase {
  
  public SetSubAccountControls (NativeClient nativeClient) {
    super(nativeClient, "setSubCtrl.action");
  }
  
  /**
   * Booleans are sent as the strings "true" or "false" from Boolean.toString.
   */
  public void setParams (
      String subLoginName,
      boolean contentRating,
      boolean chatControl,
      boolean searchControl,
      boolean spendingLimitFlag,
      String spendingLimit) {
    params.put("subLoginName",                subLoginName);
    params.put("contentRating",               Boolean.toString(contentRating));
    params.put("chatControl",                 Boolean.toString(chatControl));
    params.put("searchControl",               Boolean.toString(searchControl));
    params.put("spendingLimitFlag",           Boolean.toString(spendingLimitFlag));
    // spendingLimit depends on the flag, not on its own nullness: (..., false, "500") sends no
    // spendingLimit key, while (..., true, null) still puts it.
    if (spendingLimitFlag) {
      params.put("spendingLimit",             spendingLimit);
    }
  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
