/*
 * Sets up the authMaster.action call with a username, password and service entity, then prints the
 * reply as a hex dump followed by its account info TLV. setParams must run before execute so the
 * three values reach the request.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.AccountInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Authenticates the master account of the signed-in user.
 */
public class AuthenticateMasterAccount extends APIBase {

	public AuthenticateMasterAccount(NativeClient client) {
		super(client, "authMaster.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String username, String password, String serviceEntity) {
		params.put("username", username);
		params.put("password", password);
		params.put("serviceEntity", serviceEntity);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// Unlike the optional lookups, getInstance is used here and its result is printed without
		// a null check; the cast needs the parser to return an AccountInfoTLV.
		AccountInfoTLV tlv = (AccountInfoTLV) parser.getInstance(Tag.ACCOUNT_INFO_TLV);
		printDebug(tlv.toTlvString(0));
	}
}
