/*
 * Sets up the getCart.action call with no parameters and prints the reply as a hex dump followed
 * by the cart's LIST TLV when present.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the items in the cart.
 */
public class GetCartItems extends APIBase {

	public GetCartItems(NativeClient client) {
		super(client, "getCart.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The LIST lookup also passes ORDER_ITEM_TLV; a null result, meaning no list was found,
		// leaves only the hex dump printed.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.ORDER_ITEM_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
