package com.draratro.snei.np.nativeclient.tlv;

/**
 * Comic info of a viewable-media item. Read only for debug output, so its value stays as bytes.
 */
public class ComicsInfoTLV extends TLV {

	public ComicsInfoTLV(Tag tag) {
		super(tag);
	}
}
