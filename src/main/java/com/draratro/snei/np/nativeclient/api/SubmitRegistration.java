/*
 * Sends submitReg.action with no request fields, then hex-dumps the reply and prints the entry the
 * parser returns for ACCOUNT_INFO_TLV.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SubmitRegistration extends APIBase {
  
  public SubmitRegistration (NativeClient nativeClient) {
    super(nativeClient, "submitReg.action");
  }

  public void setParams () {
  }
  
  /**
   * The cast assumes the parser yields an AccountInfoTLV for that tag; any other type throws
   * ClassCastException after the hex dump has already been printed.
   */
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
    TLVParser parser = super.getParser();
    AccountInfoTLV obj = (AccountInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV);
    printDebug(obj.toTlvString(0));
  }
}
