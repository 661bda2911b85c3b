/*
 * Sets up the purchase.action call with a password, quick-purchase flag, title ID and auto-deposit
 * flag, optionally with a PIN, and prints the reply as a hex dump followed by the order item LIST
 * when present. One of the two setParams overloads must run before execute.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Buys the items in the cart.
 */
public class Purchase extends APIBase {

	public Purchase(NativeClient client) {
		super(client, "purchase.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String password, String quickPurchase, String titleId, String autoDepositFlag) {
		// This overload puts four keys and never sets pin; the five-argument form below puts the
		// same four plus pin.
		params.put("password", password);
		params.put("quickPurchase", quickPurchase);
		params.put("titleId", titleId);
		params.put("autoDepositFlag", autoDepositFlag);
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String password, String quickPurchase, String titleId, String autoDepositFlag, String pin) {
		params.put("password", password);
		params.put("quickPurchase", quickPurchase);
		params.put("titleId", titleId);
		params.put("autoDepositFlag", autoDepositFlag);
		params.put("pin", pin);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// A reply without the list yields null and prints only the hex dump.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.ORDER_ITEM_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
