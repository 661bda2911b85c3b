package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic part of an order item. Read only for debug output, so its value stays as bytes.
 */
public class OrderItemComicSubInfoTLV extends TLV {

	public OrderItemComicSubInfoTLV(Tag tag) {
		super(tag);
	}
}
