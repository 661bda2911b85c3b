/*
 * Builds the "crGuestSess.action" request from country, language, year, month and day of birth,
 * and console id, with no username or password, then logs the decoded reply. The protocol version
 * either comes from the caller or is fixed at "16", and execute copies it into the client before
 * the reply is parsed.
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
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class CreateGuestSession extends APIBase {
	
	public CreateGuestSession(NativeClient client) {
		super(client, "crGuestSess.action");
	}
	
	public void setParams(
					String version,
					String account_country,
					String account_language,
					String account_yob,
					String account_mob,
					String account_dob,
					String consoleId) {
		
		// The request keys use dotted account.* names, and each account_* argument maps to one of
		// them.
		params.put("version", version);
		params.put("account.country", account_country);
		params.put("account.language", account_language);
		params.put("account.yob", account_yob);
		params.put("account.mob", account_mob);
		params.put("account.dob", account_dob);
		params.put("consoleId", consoleId);
	}
	
	public void setParamsWithDefaultProtocolVersion(
							String account_country,
							String account_language,
							String account_yob,
							String account_mob,
							String account_dob,
							String consoleId) {
		
		
		params.put("version", "16");
		params.put("account.country", account_country);
		params.put("account.language", account_language);
		params.put("account.yob", account_yob);
		params.put("account.mob", account_mob);
		params.put("account.dob", account_dob);
		params.put("consoleId", consoleId);
	}
	
	/**
	 * Reads a LIST, the account info and the flow-control info, in that order. With no catch, a
	 * failure in any step reaches the caller, and calling it before execute throws from getParser.
	 */
	@Override
	public void printResult() throws NativeClientException {
		
		printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
		
		TLVParser tlvParser = getParser();
		
		ListTLV tlvList = (ListTLV) tlvParser.getInstance(Tag.LIST);
		
		printDebug( tlvList.toTlvString(0) );
		
		for(TLV tlv: tlvList.getTlvList()) {
			tlv.toTlvString(0);
		}
		
		AccountInfoTLV accountInfoList = (AccountInfoTLV) tlvParser.getInstance(Tag.ACCOUNT_INFO_TLV);
		printDebug( accountInfoList.toTlvString(0) );
		
		{
			FlowControlInfoTLV flowControlInfoTLV = (FlowControlInfoTLV) tlvParser.getInstance(Tag.FLOW_CONTROL_INFO_TLV);
			printDebug( flowControlInfoTLV.toTlvString(0) );
		}
	}
}
