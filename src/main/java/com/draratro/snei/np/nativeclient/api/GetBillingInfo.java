/*
 * Sets up the getBill.action call for one payment type and prints the reply as a hex dump followed
 * by the credit card info TLV, if the reply holds one.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CreditCardInfo;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the billing info of a payment type.
 */
public class GetBillingInfo extends APIBase {

	public GetBillingInfo(NativeClient client) {
		super(client, "getBill.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String paymentType) {
		// The payment type string is put as given, with no check against known values.
		params.put("paymentType", paymentType);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The cast needs the parser to hand back a CreditCardInfo for this tag; null skips the
		// print.
		CreditCardInfo tlv = (CreditCardInfo) parser.getOptionalInstance(Tag.CREDIT_CARD_INFO);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
