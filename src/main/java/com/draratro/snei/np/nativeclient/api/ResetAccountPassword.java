package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Sets a new password for the account.
 */
public class ResetAccountPassword extends APIBase {

	public ResetAccountPassword(NativeClient client) {
		super(client, "resetPass.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String password) {
		params.put("password", password);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
