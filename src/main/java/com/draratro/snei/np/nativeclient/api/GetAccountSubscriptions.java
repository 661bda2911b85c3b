/*
 * Sets up the getAccountSubscr.action call for a service ID with a paging window and prints the
 * hex dump of the reply, then the optional LIST and RANGE TLVs when the parser finds them.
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
 * Retrieves the subscriptions of the account for a service.
 */
public class GetAccountSubscriptions extends APIBase {

	public GetAccountSubscriptions(NativeClient client) {
		super(client, "getAccountSubscr.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String serviceId, String startPosition, String maxCountOfResults) {
		// Unlike the service calls, the paging values arrive as strings and are put as given, so
		// the caller must supply decimal text such as "0" and "25"; nothing here parses or bounds
		// them.
		params.put("serviceId", serviceId);
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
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
