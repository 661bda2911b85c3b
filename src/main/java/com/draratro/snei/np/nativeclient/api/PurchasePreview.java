/*
 * Sets up the purchasePreview.action call with the same inputs as a purchase minus the title ID,
 * and prints the reply as a hex dump followed by the order item LIST when present. One setParams
 * overload must be called before execute.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Shows what buying the items in the cart would cost.
 */
public class PurchasePreview extends APIBase {

	public PurchasePreview(NativeClient client) {
		super(client, "purchasePreview.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String password, String quickPurchase, String autoDepositFlag) {
		// Only password, quickPurchase and autoDepositFlag are put here; the pin key is set only
		// by the four-argument overload.
		params.put("password", password);
		params.put("quickPurchase", quickPurchase);
		params.put("autoDepositFlag", autoDepositFlag);
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String password, String quickPurchase, String autoDepositFlag, String pin) {
		params.put("password", password);
		params.put("quickPurchase", quickPurchase);
		params.put("autoDepositFlag", autoDepositFlag);
		params.put("pin", pin);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The LIST is looked up with ORDER_ITEM_TLV, as for a purchase; null skips the print.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.ORDER_ITEM_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
