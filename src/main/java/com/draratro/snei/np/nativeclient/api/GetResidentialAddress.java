/*
 * Sets up the getResAddr.action call with no parameters and prints the reply as a hex dump
 * followed by the name info TLV, if present.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.NameInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the residential address of the account.
 */
public class GetResidentialAddress extends APIBase {

	public GetResidentialAddress(NativeClient client) {
		super(client, "getResAddr.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// A null result means the name info tag was absent, which skips the TLV print; a match
		// must be a NameInfoTLV for the cast.
		NameInfoTLV tlv = (NameInfoTLV) parser.getOptionalInstance(Tag.NAME_INFO_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
