/*
 * Builds the "authenticate.action" request from version, username, password, console id and an
 * optional service entity, then prints its reply. The setParams variants take the protocol version
 * from the caller, while the WithDefaultProtocolVersion variants fix it at "16". Because execute
 * copies this value into the client, it also selects how the reply is parsed.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.FlowControlInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

public class Authenticate extends APIBase {
	
	public Authenticate(NativeClient client) {
		super(client, "authenticate.action");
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
		
		
		// Sending "16" makes execute set the client version to 16, so later parsing assumes that
		// protocol version.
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
	
	/**
	 * Logs only the hex dump; the decoded account data is printed only by the PrintStream variant.
	 */
	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
	
	/**
	 * Reads account info, flow-control info, and the currency, sub-account and spending-limit
	 * lists with getInstance, and reads the required-field list only if present. Any exception
	 * raised while reading a part is printed as a stack trace and not rethrown, so the output
	 * stops at the first part that fails.
	 */
	public void printResult(PrintStream console) throws NativeClientException {
		
		try {
			console.println( BinaryUtil.toHexStringForDebug( getResponse() ) );
			
			TLVParser tlvParser = getParser();
			
			AccountInfoTLV accountInfoTLV = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
			console.println( accountInfoTLV.toTlvString(0) );
			
			FlowControlInfoTLV flowControlInfoTLV = (FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
			console.println( flowControlInfoTLV.toTlvString(0) );
			
			ListTLV currencyInfoList = (ListTLV) tlvParser.getInstance(Tag.LIST, Tag.CURRENCY_INFO_TLV);
			console.println( currencyInfoList.toTlvString(0) );
			
			ListTLV subAccountInfoList = (ListTLV) tlvParser.getInstance(Tag.LIST, Tag.SUB_ACCOUNT_INFO_TLV);
			console.println( subAccountInfoList.toTlvString(0) );
			
			ListTLV spendingLimitInfoList = (ListTLV) tlvParser.getInstance(Tag.LIST, Tag.SPENDING_LIMIT_TLV);
			console.println( spendingLimitInfoList.toTlvString(0) );
			
			ListTLV requiredFieldList = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST, Tag.REQUIRED_FIELD_TLV);
			if(requiredFieldList != null) {
				console.println( requiredFieldList.toTlvString(0) );
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
