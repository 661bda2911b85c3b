/*
 * Checks a birth date for a login name through verifyDob.action. The two setters differ only in
 * whether version comes from the caller or is fixed at "16", the same fixed value
 * StartRegistration uses. printResult hex-dumps the reply, then prints its security-question and
 * flow-control entries.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.SecurityQuestionTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class VerifyDoB extends APIBase {

  
  public VerifyDoB (NativeClient nativeClient) {
    super(nativeClient, "verifyDob.action");
  }
  
  /**
   * yob, mob and dob are ints turned into decimal strings with no padding, so mob 7 is sent as
   * "7", not "07", and yob 1990 as "1990".
   */
  public void setParams (String loginName, int yob, int mob, int dob, String version, String consoleId) {
    params.put("account.loginName",      loginName);
    params.put("account.yob",            String.valueOf(yob));
    params.put("account.mob",            String.valueOf(mob));
    params.put("account.dob",            String.valueOf(dob));
    params.put("version",                version);
    params.put("consoleId",              consoleId);
  }

  
  /**
   * Identical to the six-argument setter except that version is always "16".
   */
  public void setParamsWithDefaultProtocolVersion (String loginName, int yob, int mob, int dob, String consoleId) {
    params.put("account.loginName",      loginName);
    params.put("account.yob",            String.valueOf(yob));
    params.put("account.mob",            String.valueOf(mob));
    params.put("account.dob",            String.valueOf(dob));
    params.put("version",                "16");
    params.put("consoleId",              consoleId);
  }
  
  
  /**
   * The casts assume the parser yields a SecurityQuestionTLV and a FlowControlInfoTLV for these
   * tags. Any other type throws ClassCastException, and a failure on the first cast stops the
   * flow-control entry from being printed.
   */
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
    TLVParser parser = super.getParser();
    SecurityQuestionTLV sq = (SecurityQuestionTLV)parser.getInstance(Tag.SECURITY_QUESTION_TLV);
    printDebug(sq.toTlvString(0));
    FlowControlInfoTLV fc = (FlowControlInfoTLV)parser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
    printDebug(fc.toTlvString(0));
  }
}
