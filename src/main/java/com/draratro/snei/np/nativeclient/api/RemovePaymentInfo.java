package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Removes the registered payment method.
 */
public class RemovePaymentInfo extends APIBase {

	public RemovePaymentInfo(NativeClient client) {
		super(client, "removePay.action");
	}

	/**
	 * Sets the empty input parameters.
	 */
	public void setParams() {
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
