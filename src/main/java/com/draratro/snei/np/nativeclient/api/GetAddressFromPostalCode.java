/*
 * Sets up the getAddrFromPostal.action call with a postal code and prints the reply as a hex dump
 * followed by up to three string TLVs: province code, city and first street address line.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the address of a postal code.
 */
public class GetAddressFromPostalCode extends APIBase {

	public GetAddressFromPostalCode(NativeClient client) {
		super(client, "getAddrFromPostal.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String postalCode) {
		params.put("postalCode", postalCode);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// Each of the three tags is looked up on its own, so a reply holding only some of them
		// prints just those; every match is cast to StringTLV.
		StringTLV tlv0 = (StringTLV) parser.getOptionalInstance(Tag.PROVINCE_CODE_TLV);
		if (tlv0 != null) {
			printDebug(tlv0.toTlvString(0));
		}
		StringTLV tlv1 = (StringTLV) parser.getOptionalInstance(Tag.CITY);
		if (tlv1 != null) {
			printDebug(tlv1.toTlvString(0));
		}
		StringTLV tlv2 = (StringTLV) parser.getOptionalInstance(Tag.STREET_ADDRESS1);
		if (tlv2 != null) {
			printDebug(tlv2.toTlvString(0));
		}
	}
}
