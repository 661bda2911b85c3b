package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Checks whether an online ID can be used.
 */
public class VerifyOnlineId extends APIBase {

	public VerifyOnlineId(NativeClient client) {
		super(client, "verifyOid.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String handle) {
		params.put("handle", handle);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
