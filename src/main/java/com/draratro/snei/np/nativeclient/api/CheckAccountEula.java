/*
 * Request for "checkAccountEula.action" carrying an optional account language; the no-argument
 * setParams adds nothing. The reply is shown only as a hex dump, to the client log by
 * printResult() or to a given writer by the PrintWriter variant.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class CheckAccountEula extends APIBase {
	
	public CheckAccountEula(NativeClient client) {
		super(client, "checkAccountEula.action");
	}
	
	public void setParams() {

	}
	
	public void setParams(String accountLanguage) {
		params.put("account.language", accountLanguage);
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug( BinaryUtil.toHexStringForDebug( getResponse()) );
	}
	
	
	public void printResult(PrintWriter console) throws NativeClientException {
		console.println( BinaryUtil.toHexStringForDebug( getResponse()) );
	}
}
