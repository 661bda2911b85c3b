package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Retrieve the subscription plans. 
 */
public class GetSubscriptionPlan extends APIBase {
	
	/**
	 * Creates an instance, which retrieve the subscription plans.
	 * @param client instance of NativeClient
	 */
	public GetSubscriptionPlan(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getSubscrPlan.action");
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution.
	 * @param skuId SKU ID
	 */
	public void setParams(String skuId) {
		params.put("skuId", skuId);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}

	/**
	 * Prints the response to the given stream and parses it.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		// The hex dump is printed first, so the raw bytes appear even when getParser throws.
		console.println(BinaryUtil.toHexStringForDebug(response));
		// The returned parser is not used; only an exception from creating it reaches the caller.
		getParser();
	}
}
