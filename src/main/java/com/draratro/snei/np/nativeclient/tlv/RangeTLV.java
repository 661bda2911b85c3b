package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * RANGE TLV: which part of a longer result a list answer holds.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t startPosition;
 * 	uint32_t count;
 * 	uint32_t totalCount;
 * }
 * </pre>
 */
public class RangeTLV extends TLV {

	private long startPosition = 0;

	private long count = 0;

	private long totalCount = 0;

	public RangeTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		startPosition = BinaryUtil.getUInt32(data, HEADER_LENGTH);
		count = BinaryUtil.getUInt32(data, 8);
		totalCount = BinaryUtil.getUInt32(data, 12);
		return length;
	}

	@Override
	public String toTlvString(int indentDepth) {
		String indent = getIndentStr(indentDepth);
		return super.toTlvHeaderString(indentDepth)
				.append(indent).append("startPosition: " + startPosition + "\n")
				.append(indent).append("count:         " + count + "\n")
				.append(indent).append("totalCount:    " + totalCount + "\n").toString();
	}
}
