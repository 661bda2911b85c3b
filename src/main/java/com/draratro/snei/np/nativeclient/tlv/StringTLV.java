/*
 * Decodes a TLV whose value is a single string: pack checks the header, then turns the whole value
 * into UTF-8 text, cut at the first NUL if one appears.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * A TLV whose whole value is one UTF-8 string.
 */
public class StringTLV extends TLV {

	private String value = null;

	public StringTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// length counts the header, so length - HEADER_LENGTH is the value size; a zero length
		// field gives an empty string.
		value = createString(data, HEADER_LENGTH, length - HEADER_LENGTH);
		return length;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toTlvString(int indentDepth) {
		return super.toTlvHeaderString(indentDepth).append(getIndentStr(indentDepth))
				.append("value: " + value + "\n").toString();
	}
}
