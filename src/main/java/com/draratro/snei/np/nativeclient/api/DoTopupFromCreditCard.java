/*
 * Sets up the topCC.action call with a top-up amount and prints the reply as a hex dump plus, when
 * the reply holds one, its wallet info TLV.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletInfoTLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Tops up the wallet from the registered credit card.
 */
public class DoTopupFromCreditCard extends APIBase {

	public DoTopupFromCreditCard(NativeClient client) {
		super(client, "topCC.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(int topupAmount) {
		// The int goes out as its decimal text, so 1500 is sent as "1500"; no range check is made
		// here, so zero or negative amounts are sent unchanged.
		params.put("topupAmount", String.valueOf(topupAmount));
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		WalletInfoTLV tlv = (WalletInfoTLV) parser.getOptionalInstance(Tag.WALLET_INFO_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
