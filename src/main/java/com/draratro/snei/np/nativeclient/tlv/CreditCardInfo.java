package com.draratro.snei.np.nativeclient.tlv;

/**
 * Registered credit card info. Read only for debug output, so its value stays as bytes.
 */
public class CreditCardInfo extends TLV {

	public CreditCardInfo(Tag tag) {
		super(tag);
	}
}
