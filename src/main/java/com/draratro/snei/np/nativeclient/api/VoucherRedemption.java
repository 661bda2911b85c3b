/*
 * Sends a voucher redemption request: setParams puts the three voucher code parts and the
 * auto-deposit flag into params, and these must be set before execute(), which sends them to the
 * action name given to APIBase here. printResult dumps the raw response in hex, then prints the
 * optional list of voucher SKU info TLVs it parses from that response.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Redeems a voucher code.
 */
public class VoucherRedemption extends APIBase {

	public VoucherRedemption(NativeClient client) {
		super(client, "redeemVoucher.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String voucherCd1, String voucherCd2, String voucherCd3, String autoDepositFlag) {
		params.put("voucherCd1", voucherCd1);
		params.put("voucherCd2", voucherCd2);
		params.put("voucherCd3", voucherCd3);
		// The flag is stored as the given string; nothing here checks its value.
		params.put("autoDepositFlag", autoDepositFlag);
	}

	@Override
	public void printResult() throws NativeClientException {
		// The raw bytes are printed before any parsing, so they still appear when getParser or the
		// list parse below throws.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The parser is asked for a LIST whose items are VOUCHER_SKU_INFO_TLV; the null check
		// covers the case where it returns no list, and then nothing more is printed.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.VOUCHER_SKU_INFO_TLV);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
