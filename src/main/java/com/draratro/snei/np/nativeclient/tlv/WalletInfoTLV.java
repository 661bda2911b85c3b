package com.draratro.snei.np.nativeclient.tlv;

/**
 * Wallet balance info. Read only for debug output, so its value stays as bytes.
 */
public class WalletInfoTLV extends TLV {

	public WalletInfoTLV(Tag tag) {
		super(tag);
	}
}
