package com.draratro.snei.np.nativeclient.tlv;

/**
 * Bonus digital copy info of a voucher SKU. Read only for debug output, so its value stays as bytes.
 */
public class BonusDigitalCopyInfoTLV extends TLV {

	public BonusDigitalCopyInfoTLV(Tag tag) {
		super(tag);
	}
}
