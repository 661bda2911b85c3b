package com.draratro.snei.np.nativeclient.tlv;

/**
 * A field the server requires before an upgrade. Read only for debug output, so its value stays as bytes.
 */
public class RequiredFieldTLV extends TLV {

	public RequiredFieldTLV(Tag tag) {
		super(tag);
	}
}
