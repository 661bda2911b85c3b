package com.draratro.snei.np.nativeclient.tlv;

/**
 * Opt-in settings. Read only for debug output, so its value stays as bytes.
 */
public class OptInTLV extends TLV {

	public OptInTLV(Tag tag) {
		super(tag);
	}
}
