/*
 * Sends verifyBill.action with card dates under creditCard.* keys; the longer overload also sends
 * a start date, security code and issue number. Both printResult forms hex-dump the reply, parse
 * it, and print the entry found under ACCOUNT_INFO_TLV: one writes through printDebug, the other
 * to a given PrintStream.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class VerifyBillingInfo extends APIBase {
  
  public VerifyBillingInfo (NativeClient nativeClient) {
    super(nativeClient, "verifyBill.action");
  }
  
  /**
   * Sends only the expiry year and month; the start, security-code and issue-number keys are not
   * put.
   */
  public void setParams (String expireYear, String expireMonth) {
    params.put("creditCard.expireYear",         expireYear);
    params.put("creditCard.expireMonth",        expireMonth);
  }

  /**
   * All six values are put unconditionally, so none is skipped when null.
   */
  public void setParams (
      String startYear, String startMonth, String expireYear, String expireMonth, String securityCode, String issueNumber) {
    params.put("creditCard.startYear",          startYear);
    params.put("creditCard.startMonth",         startMonth);
    params.put("creditCard.expireYear",         expireYear);
    params.put("creditCard.expireMonth",        expireMonth);
    params.put("creditCard.securityCode",       securityCode);
    params.put("creditCard.issueNumber",        issueNumber);
  }

  @Override
  public void printResult () throws NativeClientException {
    // Any exception raised while printing or parsing, including a failed cast, is caught here and
    // its stack trace printed, so the method returns normally instead of passing the error to the
    // caller.
    try {
      printDebug(BinaryUtil.toHexStringForDebug(response));
      TLVParser parser = super.getParser();
      ProductInfoTLV obj = (ProductInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV);
      printDebug(obj.toTlvString(0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Follows the same steps as printResult(), but the hex dump and entry go to console, while stack
   * traces from printStackTrace still go to standard error.
   */
  public void printResult (PrintStream console) throws NativeClientException {
    try {
      console.println(BinaryUtil.toHexStringForDebug(response));
      TLVParser parser = super.getParser();
      ProductInfoTLV obj = (ProductInfoTLV)parser.getInstance(Tag.ACCOUNT_INFO_TLV);
      console.println(obj.toTlvString(0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
