/*
 * Parses a TLV whose value is one unsigned 32-bit integer and prints it in the debug dump.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * A TLV whose value is one uint32_t.
 */
public class UInt32TLV extends TLV {

	private long value = 0;

	public UInt32TLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// Reads the four bytes right after the header. A long holds the full unsigned range, so ff
		// ff ff ff reads as 4294967295, not -1.
		value = BinaryUtil.getUInt32(data, HEADER_LENGTH);
		return length;
	}

	public long getValue() {
		return value;
	}

	@Override
	public String toTlvString(int indentDepth) {
		return super.toTlvHeaderString(indentDepth).append(getIndentStr(indentDepth))
				.append("value: " + value + "\n").toString();
	}
}
