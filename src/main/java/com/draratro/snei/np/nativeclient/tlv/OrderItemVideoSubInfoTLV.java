package com.draratro.snei.np.nativeclient.tlv;

/**
 * Video part of an order item. Read only for debug output, so its value stays as bytes.
 */
public class OrderItemVideoSubInfoTLV extends TLV {

	public OrderItemVideoSubInfoTLV(Tag tag) {
		super(tag);
	}
}
