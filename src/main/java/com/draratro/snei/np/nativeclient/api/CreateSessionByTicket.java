/*
 * Builds the "crSessTicket.action" request from a version and a ticket, with console id, esn and
 * service entity as optional extras, and prints the decoded session reply. Every setParams variant
 * ends in the four-argument one, the only place where version and ticket are written. Both
 * printResult variants read the same parts in the same order and differ only in where they write:
 * the client log or a given stream.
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

public class CreateSessionByTicket extends APIBase {
	
	public CreateSessionByTicket(NativeClient client) {
		super(client, "crSessTicket.action");
	}

	public void setParams(
					String version,
					String ticket,
					String consoleId,
					String esn) {
		
		params.put("version", version);
		params.put("ticket", ticket);
		
		// consoleId and esn are left out of the request when null.
		if(consoleId != null) {
			params.put("consoleId", consoleId);
		}
		
		if(esn != null) {
			params.put("esn", esn);
		}
	}
	
	public void setParams(
			String version,
			String ticket,
			String consoleId,
			String esn,
			String serviceEntity)
	{
		// serviceEntity is put before delegating, and unlike consoleId and esn, it is stored even
		// when null.
		params.put("serviceEntity", serviceEntity);
		this.setParams(version, ticket, consoleId, esn);
	}
	
	
	public void setParamsWithDefaultProtocolVersion(
				String ticket,
				String consoleId,
				String esn) {
		
		
		// Passes "16" as the version, so execute sets the client version to 16 and printResult
		// reads the account and flow-control parts.
		this.setParams("16", ticket, consoleId, esn);
	}
	
	public void setParamsWithDefaultProtocolVersion(
			String ticket,
			String consoleId,
			String esn,
			String serviceEntity)
	{
		this.setParams("16", ticket, consoleId, esn, serviceEntity);
	}
	
	
	@Override
	public void printResult() throws NativeClientException {
		
		// Any exception, including one from getParser before execute has run, is printed as a
		// stack trace and not rethrown.
		try {
			printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
			
			TLVParser tlvParser = getParser();
			
			ListTLV tlvList = (ListTLV) tlvParser.getInstance(Tag.LIST);
			
			UInt32TLV tlv = (UInt32TLV)tlvParser.getOptionalInstance(Tag.SUB_ACCOUNT_TLV);
			
			printDebug( tlvList.toTlvString(0) );
			
			for(TLV item: tlvList.getTlvList()) {
				item.toTlvString(0);
			}
			
			if(tlv != null) {
				printDebug( tlv.toTlvString(0) );
			}
			
			// Account and flow-control parts are read only when the client version is at least 3.
			if( isSupportedVersion(3) ) {
				AccountInfoTLV accountInfoList = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
				printDebug( accountInfoList.toTlvString(0) );
				
				FlowControlInfoTLV flowControlInfoTLV = (FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
				printDebug( flowControlInfoTLV.toTlvString(0) );
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same steps as printResult(), written to the given stream instead of the client log.
	 */
	public void printResult(PrintStream console) throws NativeClientException {
		
		try {
			console.println( BinaryUtil.toHexStringForDebug( getResponse() ) );
			
			TLVParser tlvParser = getParser();
			
			ListTLV tlvList = (ListTLV) tlvParser.getInstance(Tag.LIST);
			
			UInt32TLV tlv = (UInt32TLV)tlvParser.getOptionalInstance(Tag.SUB_ACCOUNT_TLV);
			
			console.println( tlvList.toTlvString(0) );
			
			for(TLV item: tlvList.getTlvList()) {
				item.toTlvString(0);
			}
			
			if(tlv != null)
			{
				console.println( tlv.toTlvString(0) );
			}
			
			if( isSupportedVersion(3) ) {
				AccountInfoTLV accountInfoTLV = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
				console.println( accountInfoTLV.toTlvString(0) );
				
				FlowControlInfoTLV flowControlInfoTLV = (FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
				console.println( flowControlInfoTLV.toTlvString(0) );
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
