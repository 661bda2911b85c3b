package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

/**
 * Retrieves the sub account information of the PlayStation Network IDs associated with the current login account.
 */
public class GetSubAccounts extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the sub account information of the PlayStation Network IDs associated with the current login account.
	 * @param client instance of NativeClient
	 */
	public GetSubAccounts(NativeClient client) {
		// The endpoint string is used exactly as written; setParams below adds no parameters.
		super(client, "getSubAccout.action");
	}

	/**
	 * Sets the empty input parameters.
	 * This method should be called before the execution. 
	 */
	public void setParams() {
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
	 * Prints the response to the given writer and parses it.
	 * @param console output writer
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintWriter console) throws NativeClientException  {
		// Nothing is caught in this method, so exceptions reach the caller after the dump is
		// printed.
		console.println(BinaryUtil.toHexStringForDebug(response));
		// The returned parser is not used, but the call can still throw after the hex dump is
		// printed.
		getParser();
	}
}
