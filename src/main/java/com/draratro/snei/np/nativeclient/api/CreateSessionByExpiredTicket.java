/*
 * Builds the "crSessExpTicket.action" request from version, ticket, console id, service entity and
 * esn, all put unconditionally, and shows the reply only as hex, to the client log or to a given
 * writer. The version given here is copied into the client by execute.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

public class CreateSessionByExpiredTicket extends APIBase {
	
	public CreateSessionByExpiredTicket(NativeClient client) {
		super(client, "crSessExpTicket.action");
	}
	
	public void setParams(
					String version,
					String ticket,
					String consoleId, 
					String serviceEntity,
					String esn) {
		
		params.put("version", version);
		params.put("ticket", ticket);
		params.put("consoleId", consoleId);
		params.put("serviceEntity", serviceEntity);
		params.put("esn", esn);
	}
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
	}
	
	public void printResult(PrintWriter console) throws NativeClientException {
		console.println( BinaryUtil.toHexStringForDebug( getResponse() ) );
	}
}
