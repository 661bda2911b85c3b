package com.draratro.snei.np.nativeclient.tlv;

/**
 * Wallet payment options. Read only for debug output, so its value stays as bytes.
 */
public class WalletOptionTLV extends TLV {

	public WalletOptionTLV(Tag tag) {
		super(tag);
	}
}
