package com.draratro.snei.np.nativeclient.tlv;

/**
 * Security question. Read only for debug output, so its value stays as bytes.
 */
public class SecurityQuestionTLV extends TLV {

	public SecurityQuestionTLV(Tag tag) {
		super(tag);
	}
}
