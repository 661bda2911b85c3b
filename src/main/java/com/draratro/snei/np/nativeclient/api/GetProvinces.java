/*
 * Sets up the getProvinces.action call with no parameters and prints the reply as a hex dump, then
 * the province LIST if the reply holds one.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the provinces of the account country.
 */
public class GetProvinces extends APIBase {

	public GetProvinces(NativeClient client) {
		super(client, "getProvinces.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The LIST is looked up together with PROVINCE_CODE_TLV; a null result leaves just the hex
		// dump printed.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.PROVINCE_CODE_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
