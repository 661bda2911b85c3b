/*
 * Sends verifyMasterBill.action with a full set of card and billing-address fields under
 * creditCard.* keys plus a save flag, and hex-dumps the reply.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class VerifyMasterBillingInfo extends APIBase {
  
  public VerifyMasterBillingInfo (NativeClient nativeClient) {
    super(nativeClient, "verifyMasterBill.action");
  }

  /**
   * Seven fields are always put: payment method id, holder name, card number, expiry year and
   * month, address1, and save. The rest are added only when non-null, so a card with no start date
   * and a null securityCode, for example, sends none of those three keys.
   */
  public void setParams (
      String paymentMethodId,
      String holderName,
      String cardNumber,
      String startYear,
      String startMonth,
      String expireYear,
      String expireMonth,
      String securityCode,
      String address1,
      String address2,
      String address3,
      String city,
      String province,
      String postalCode,
      String issueNumber,
      boolean save) {
    
    params.put("creditCard.paymentMethodId",
       paymentMethodId);

    params.put("creditCard.holderName",
       holderName);

    params.put("creditCard.cardNumber",
        cardNumber);

    if ( startYear != null ) {
     params.put("creditCard.startYear",
         startYear);
    }

    if ( startMonth != null ) {
      params.put("creditCard.startMonth",
          startMonth);
    }

    params.put("creditCard.expireYear",
        expireYear);

    params.put("creditCard.expireMonth",
        expireMonth);

    if ( securityCode != null) {
      params.put("creditCard.securityCode",
        securityCode);
    }

    params.put("creditCard.address.address1",
        address1);
    if ( address2 != null ) {
      params.put("creditCard.address.address2",
          address2);
    }

    if ( address3 != null) {
      params.put("creditCard.address.address3",
        address3);
    }

    if ( city != null) {
      params.put("creditCard.address.city",
        city);
    }

    if ( province != null) {
      params.put("creditCard.address.province",
           province);
    }

    if ( postalCode != null) {
      params.put("creditCard.address.postalCode",
         postalCode);
    }

    // The issue number is nested in the address group, under creditCard.address.issueNumber.
    if ( issueNumber != null) {
      params.put("creditCard.address.issueNumber",
         issueNumber);
    }

    // save is sent as the text "true" or "false", the same strings Boolean.toString gives.
    params.put("save", save ? "true" : "false"); 

  }
  
  @Override
  public void printResult () throws NativeClientException {
    printDebug(BinaryUtil.toHexStringForDebug(response));
  }
}
