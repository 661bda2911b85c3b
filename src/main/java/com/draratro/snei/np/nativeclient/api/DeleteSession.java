/*
 * Sets up the delSess.action call with no parameters and reports the outcome through the
 * no-argument printDebug, parsing no TLV from the response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Ends the current session.
 */
public class DeleteSession extends APIBase {

	public DeleteSession(NativeClient client) {
		super(client, "delSess.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
