/*
 * Request for the "acptEula.action" endpoint. Its only optional parameter is the account language,
 * and its result is shown only as a hex dump of the raw reply, either to the client log or to a
 * given writer.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class AcceptEula extends APIBase {
	
	public AcceptEula(NativeClient client) {
		super(client, "acptEula.action");
	}

	public void setParams() {

	}
	
	public void setParams(String accountLanguage) {
		params.put("account.language", accountLanguage);
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
	}
	
	public void printResult(PrintWriter console) throws NativeClientException {
		console.println( BinaryUtil.toHexStringForDebug( getResponse() ) );
	}
}
