/*
 * Sets up the getAccountServices.action call with a paging window over the account's services and
 * prints the reply: first a hex dump, then the LIST and RANGE TLVs, each only when the optional
 * lookup finds it.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the services of the account.
 */
public class GetAccountServices extends APIBase {

	public GetAccountServices(NativeClient client) {
		super(client, "getAccountServices.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(int startPosition, int maxCountOfResults) {
		// startPosition and maxCountOfResults are sent as decimal strings, so 0 and 25 become "0"
		// and "25"; nothing here checks that either is positive or in range.
		params.put("startPosition", String.valueOf(startPosition));
		params.put("maxCountOfResults", String.valueOf(maxCountOfResults));
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		ListTLV tlv0 = (ListTLV) parser.getOptionalInstance(Tag.LIST);
		if (tlv0 != null) {
			printDebug(tlv0.toTlvString(0));
		}
		RangeTLV tlv1 = (RangeTLV) parser.getOptionalInstance(Tag.RANGE);
		if (tlv1 != null) {
			printDebug(tlv1.toTlvString(0));
		}
	}
}
