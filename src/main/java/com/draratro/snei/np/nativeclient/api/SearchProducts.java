/*
 * Sets up the searchProds.action call with a store type, paging window, query key and value and a
 * sort method, then prints the reply as a hex dump, the product LIST and the RANGE TLV, each only
 * when the parser finds it.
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
 * Searches the store for products.
 */
public class SearchProducts extends APIBase {

	public SearchProducts(NativeClient client) {
		super(client, "searchProds.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String storeType, String startPosition, String maxCountOfResults, String queryKey, String queryValue, String contentSortMethod) {
		// All six inputs are strings put as given: storeType can take a StoreType id such as "1",
		// and the paging values must already be decimal text.
		params.put("storeType", storeType);
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("queryKey", queryKey);
		params.put("queryValue", queryValue);
		params.put("contentSortMethod", contentSortMethod);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The LIST lookup passes PRODUCT_THIN_INFO_TLV as its second tag; null skips the print.
		ListTLV tlv0 = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.PRODUCT_THIN_INFO_TLV);
		if (tlv0 != null) {
			printDebug(tlv0.toTlvString(0));
		}
		RangeTLV tlv1 = (RangeTLV) parser.getOptionalInstance(Tag.RANGE);
		if (tlv1 != null) {
			printDebug(tlv1.toTlvString(0));
		}
	}
}
