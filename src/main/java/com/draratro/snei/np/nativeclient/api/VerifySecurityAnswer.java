package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Checks the answer to the security question.
 */
public class VerifySecurityAnswer extends APIBase {

	public VerifySecurityAnswer(NativeClient client) {
		super(client, "verifySecA.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String question, String answer) {
		params.put("question", question);
		params.put("answer", answer);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
