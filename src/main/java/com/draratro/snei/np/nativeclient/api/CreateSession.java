/*
 * Builds the "crSess.action" request from version, username, password, console id and an optional
 * service entity, and prints the session reply. printResult() logs only a hex dump, while the
 * PrintStream variant decodes the reply. How much the PrintStream variant reads depends on the
 * client version that execute set from the "version" parameter.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.UInt32TLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class CreateSession extends APIBase {
	
	public CreateSession(NativeClient client) {
		super(client, "crSess.action");
	}

	public void setParams(
					String version,
					String username,
					String password,
					String consoleId) {
		
		params.put("version", version);
		params.put("username", username);
		params.put("password", password);
		params.put("consoleId", consoleId);
	}
	
	public void setParams(
			String version,
			String username,
			String password,
			String consoleId,
			String serviceEntity) {
		params.put("version", version);
		params.put("username", username);
		params.put("password", password);
		params.put("consoleId", consoleId);
		params.put("serviceEntity", serviceEntity);
	}
	
	public void setParamsWithDefaultProtocolVersion(
							String username,
							String password,
							String consoleId) {
		
		
		// Fixes the version at "16", which is at least 3, so the PrintStream output includes the
		// account and flow-control parts.
		params.put("version", "16");
		params.put("username", username);
		params.put("password", password);
		params.put("consoleId", consoleId);
	}
	
	public void setParamsWithDefaultProtocolVersion(
			String username,
			String password,
			String consoleId,
			String serviceEntity) {
	
		
		params.put("version", "16");
		params.put("username", username);
		params.put("password", password);
		params.put("consoleId", consoleId);
		params.put("serviceEntity", serviceEntity);
	}
	
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
	
	/**
	 * Prints the hex dump, a required LIST and an optional sub-account value. Exceptions are
	 * printed as stack traces and not rethrown, so the caller sees no failure.
	 */
	public void printResult(PrintStream console) throws NativeClientException {
		try {
			console.println( BinaryUtil.toHexStringForDebug( getResponse() ) );
			
			TLVParser tlvParser = getParser();
			
			ListTLV tlvList = (ListTLV) tlvParser.getInstance(Tag.LIST);
			// Looked up as optional, so a reply without it prints nothing for it instead of
			// failing.
			UInt32TLV tlv = (UInt32TLV)tlvParser.getOptionalInstance(Tag.SUB_ACCOUNT_TLV);
			
			console.println(tlvList.toTlvString(0));
			
			for(TLV item : tlvList.getTlvList()) {
				item.toTlvString(0);
			}
			
			if(tlv != null) {
				console.println(tlv.toTlvString(0));
			}
			
			// Account and flow-control parts are read only when the client version is 3 or more;
			// with version 2, the method returns after the sub-account value.
			if( ! isSupportedVersion(3) ) {
				return; 
			}
			
			AccountInfoTLV accountInfoList = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
			console.println(accountInfoList.toTlvString(0));
			
			FlowControlInfoTLV flowControlInfoTLV = (FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
			console.println(flowControlInfoTLV.toTlvString(0));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
}
