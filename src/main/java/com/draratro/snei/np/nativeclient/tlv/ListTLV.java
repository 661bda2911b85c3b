/*
 * Decodes a LIST TLV: after the 4-byte header, two 16-bit fields give the item tag and the item
 * count, and pack then reads that many items of that tag in sequence with one TLVParser starting
 * at byte 8. The items are kept in tlvList, which is replaced on each pack. getCommonTLVSize
 * reports the 8 fixed bytes, and toTlvString prints the item tag and count, then each item one
 * level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * LIST TLV.
 *
 * <pre>
 * struct {
 * 	Type type;          // LIST
 * 	uint16_t length;
 * 	uint16_t innerType; // Tag of the items
 * 	uint16_t count;
 * 	TLV[innerType] items[count];
 * }
 * </pre>
 */
public class ListTLV extends TLV {

	/** header, innerType and count */
	public static final int LIST_HEADER_LENGTH = 8;

	private Tag innerTag = null;

	private final List<TLV> tlvList = new ArrayList<TLV>();

	public ListTLV() {
		this(Tag.LIST);
	}

	public ListTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// length includes the header, so a length field below 4 leaves no room for innerType and
		// count; e.g. a field of 2 gives 6 and is refused.
		if (length < LIST_HEADER_LENGTH) {
			throw new NativeClientException("Invalid LIST length: " + length);
		}
		innerTag = Tag.fromValue(BinaryUtil.getUInt16(data, 4));
		// An item tag with no matching Tag stops the parse here, before any item is read.
		if (innerTag == null) {
			throw new NativeClientException("Unknown LIST item tag: " + BinaryUtil.getUInt16(data, 4));
		}
		int count = BinaryUtil.getUInt16(data, 6);
		TLVParser parser = new TLVParser(data, LIST_HEADER_LENGTH, protocolVersion);
		// Cleared so a second pack on the same object does not append to the items of the first.
		tlvList.clear();
		// count comes straight from the data; exactly that many items are read, and a count of 0
		// leaves the list empty.
		for (int i = 0; i < count; i++) {
			tlvList.add(parser.getInstance(innerTag));
		}
		return length;
	}

	@Override
	public int getCommonTLVSize() {
		return LIST_HEADER_LENGTH;
	}

	public Tag getInnerTag() {
		return innerTag;
	}

	public List<TLV> getTlvList() {
		// Returns the field itself, so changes made through it change this TLV's items.
		return tlvList;
	}

	@Override
	public String toTlvString(int indentDepth) {
		StringBuilder sb = super.toTlvHeaderString(indentDepth);
		sb.append(getIndentStr(indentDepth)).append("innerTag: " + innerTag + " count: "
				+ tlvList.size() + "\n");
		for (TLV tlv : tlvList) {
			sb.append(tlv.toTlvString(indentDepth + 1));
		}
		return sb.toString();
	}
}
