/*
 * Sets up the reverifyBill.action call with a card's valid-from and valid-to year and month, its
 * security code and issue number, and reports the outcome through the no-argument printDebug
 * without parsing a TLV.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Verifies the registered credit card again.
 */
public class ReverifyBillingInfo extends APIBase {

	public ReverifyBillingInfo(NativeClient client) {
		super(client, "reverifyBill.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String yearFrom, String monthFrom, String yearTo, String monthTo, String securityCode, String issueNumber) {
		// All six values go out as the given strings.
		params.put("yearFrom", yearFrom);
		params.put("monthFrom", monthFrom);
		params.put("yearTo", yearTo);
		params.put("monthTo", monthTo);
		params.put("securityCode", securityCode);
		params.put("issueNumber", issueNumber);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
