package com.draratro.snei.np.nativeclient.tlv;

/**
 * Detail of one transaction. Read only for debug output, so its value stays as bytes.
 */
public class TransactionDetailInfoTLV extends TLV {

	public TransactionDetailInfoTLV(Tag tag) {
		super(tag);
	}
}
