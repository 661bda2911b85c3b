package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Sets a new password for a sub account.
 */
public class ResetSubAccountPassword extends APIBase {

	public ResetSubAccountPassword(NativeClient client) {
		super(client, "resetSubPass.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String loginName, String password) {
		params.put("loginName", loginName);
		params.put("password", password);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
