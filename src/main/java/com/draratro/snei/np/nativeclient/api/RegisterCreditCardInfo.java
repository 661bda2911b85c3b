/*
 * Sets up the regCC.action call carrying a full credit card record: method ID, holder, number,
 * start and expiry dates, security code, address lines, city, province, postal code and issue
 * number. The outcome goes through the no-argument printDebug, with no TLV parsed.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Registers a credit card as the payment method.
 */
public class RegisterCreditCardInfo extends APIBase {

	public RegisterCreditCardInfo(NativeClient client) {
		super(client, "regCC.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String paymentMethodId, String cardHolderName, String creditCardNumber, String startYear, String startMonth, String expireYear, String expireMonth, String securityCode, String address1, String address2, String address3, String city, String province, String postalCode, String issueNumber) {
		// All fifteen values are strings put under keys matching their parameter names, with no
		// format or length check here, so years and months must be formatted by the caller.
		params.put("paymentMethodId", paymentMethodId);
		params.put("cardHolderName", cardHolderName);
		params.put("creditCardNumber", creditCardNumber);
		params.put("startYear", startYear);
		params.put("startMonth", startMonth);
		params.put("expireYear", expireYear);
		params.put("expireMonth", expireMonth);
		params.put("securityCode", securityCode);
		params.put("address1", address1);
		params.put("address2", address2);
		params.put("address3", address3);
		params.put("city", city);
		params.put("province", province);
		params.put("postalCode", postalCode);
		params.put("issueNumber", issueNumber);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
