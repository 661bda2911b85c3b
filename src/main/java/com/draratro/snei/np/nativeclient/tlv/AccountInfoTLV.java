package com.draratro.snei.np.nativeclient.tlv;

/**
 * Account info of the signed-in user. Read only for debug output, so its value stays as bytes.
 */
public class AccountInfoTLV extends TLV {

	public AccountInfoTLV(Tag tag) {
		super(tag);
	}
}
