package com.draratro.snei.np.nativeclient.tlv;

/**
 * Store category info. Read only for debug output, so its value stays as bytes.
 */
public class CategoryInfoTLV extends TLV {

	public CategoryInfoTLV(Tag tag) {
		super(tag);
	}
}
