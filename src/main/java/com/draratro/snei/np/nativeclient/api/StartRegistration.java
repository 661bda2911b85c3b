/*
 * Starts registration through startReg.action. Three setters fill the same account.* keys for
 * country, language and birth year, month and day, and differ only in the version value and in
 * whether consoleId is sent. The first fixes version "2" and sends no consoleId, the second takes
 * both from the caller, and the third fixes version "16". printResult hex-dumps the reply, then
 * parses it and prints its flow-control and list entries.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class StartRegistration extends APIBase {
  
  public StartRegistration (NativeClient nativeClient) {
    super(nativeClient, "startReg.action");
  }

  /**
   * The birth date parts are strings here, unlike VerifyDoB's int arguments, so any zero-padding
   * is up to the caller.
   */
  public void setParams (String country, String lang, String yob, String mob, String dob) {
    params.put("account.country",            country);
    params.put("account.language",           lang);
    params.put("account.yob",                yob);
    params.put("account.mob",                mob);
    params.put("account.dob",                dob);
    params.put("version",                    "2");
  }

  public void setParams (String version, String consoleId, String country, String lang, String yob, String mob, String dob) {
    params.put("account.country",            country);
    params.put("account.language",           lang);
    params.put("account.yob",                yob);
    params.put("account.mob",                mob);
    params.put("account.dob",                dob);
    params.put("version",                    version);
    params.put("consoleId",                  consoleId);
  }
  
  /**
   * Sets the same fields as the seven-argument overload with version fixed at "16", the value
   * VerifyDoB's matching setter also uses.
   */
  public void setParamsWithDefaultProtocolVersion (String consoleId, String country, String lang, String yob, String mob, String dob) {
    params.put("account.country",            country);
    params.put("account.language",           lang);
    params.put("account.yob",                yob);
    params.put("account.mob",                mob);
    params.put("account.dob",                dob);
    params.put("version",                    "16");
    params.put("consoleId",                  consoleId);
  }
  
  
  /**
   * The casts assume the parser returns a FlowControlInfoTLV and a ListTLV for these tags. Any
   * other type raises ClassCastException, and the list is then never printed.
   */
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
    TLVParser parser = super.getParser();
    FlowControlInfoTLV flowControl = (FlowControlInfoTLV)parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
    printDebug(flowControl.toTlvString(0));
    ListTLV listTlv = (ListTLV)parser.getInstance(Tag.LIST);
    printDebug(listTlv.toTlvString(0));
  }
}
