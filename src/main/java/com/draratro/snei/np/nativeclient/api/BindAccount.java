/*
 * Builds the "bindAccount.action" request from version, username, password, console id and an
 * optional service entity. printResult logs the raw reply as hex, then the decoded account info
 * and, when present, the required-field list.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class BindAccount extends APIBase {
	
	public BindAccount(NativeClient client) {
		super(client, "bindAccount.action");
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
	
	/**
	 * Fixes the protocol version at "16", which execute copies into the client before the reply is
	 * parsed.
	 */
	public void setParamsWithDefaultProtocolVersion(
	                String username,
	                String password,
	                String consoleId) {
		
		
		params.put("version", "16");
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
	                String version,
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
	

	
	/**
	 * This printResult has no catch, so exceptions from parsing and lookups reach the caller.
	 * Calling it before execute throws from getParser because response is still null.
	 */
	@Override
	public void printResult() throws NativeClientException {
		
		printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
		
		TLVParser tlvParser = getParser();
		
		AccountInfoTLV accountInfoTLV = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
		printDebug( accountInfoTLV.toTlvString(0) );
		
		// The required-field list is optional and is logged only when the reply holds one.
		ListTLV listTLV = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST, Tag.REQUIRED_FIELD_TLV);
		if(listTLV != null) {
			printDebug( listTLV.toTlvString(0) );
		}
	}
}
