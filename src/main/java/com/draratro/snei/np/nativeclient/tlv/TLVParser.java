package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the TLVs that follow one another from offset to the end of data. Each lookup searches
 * forward from the end of the last TLV taken, skips TLVs of other tags, builds the class its Tag
 * names and packs it from a copy of its own bytes.
 */
public class TLVParser {

	private final byte[] data;

	private int offset;

	private final int version;

	public TLVParser(byte[] data, int offset, int version) {
		this.data = data;
		this.offset = offset;
		this.version = version;
	}

	public TLV getInstance(Tag tag) throws NativeClientException {
		return getInstance(tag, null);
	}

	/**
	 * @param innerTag for a LIST, the tag of its items; null takes any LIST
	 * @throws NativeClientException when no such TLV follows
	 */
	public TLV getInstance(Tag tag, Tag innerTag) throws NativeClientException {
		TLV tlv = getOptionalInstance(tag, innerTag);
		if (tlv == null) {
			throw new NativeClientException("TLV not found: " + tag
					+ (innerTag == null ? "" : "<" + innerTag + ">"));
		}
		return tlv;
	}

	public TLV getOptionalInstance(Tag tag) throws NativeClientException {
		return getOptionalInstance(tag, null);
	}

	/**
	 * @return the next TLV of the tag, or null (nothing consumed) when none follows
	 */
	public TLV getOptionalInstance(Tag tag, Tag innerTag) throws NativeClientException {
		int pos = offset;
		while (pos + TLV.HEADER_LENGTH <= data.length) {
			int end = pos + TLV.HEADER_LENGTH + BinaryUtil.getUInt16(data, pos + 2);
			if (end > data.length) {
				throw new NativeClientException("Invalid TLV length at " + pos);
			}
			if (BinaryUtil.getUInt16(data, pos) == tag.getValue()
					&& (innerTag == null || (end >= pos + ListTLV.LIST_HEADER_LENGTH
							&& BinaryUtil.getUInt16(data, pos + 4) == innerTag.getValue()))) {
				TLV tlv = create(tag);
				tlv.setProtocolVersion(version);
				tlv.pack(Arrays.copyOfRange(data, pos, end));
				offset = end;
				return tlv;
			}
			pos = end;
		}
		return null;
	}

	/**
	 * @return every remaining TLV of the tag, in order
	 */
	public List<TLV> getInstances(Tag tag) throws NativeClientException {
		List<TLV> list = new ArrayList<TLV>();
		TLV tlv;
		while ((tlv = getOptionalInstance(tag)) != null) {
			list.add(tlv);
		}
		return list;
	}

	private static TLV create(Tag tag) throws NativeClientException {
		if (tag.getTlvClass() == null) {
			return new TLV(tag);
		}
		try {
			return tag.getTlvClass().getConstructor(Tag.class).newInstance(tag);
		} catch (ReflectiveOperationException e) {
			throw new NativeClientException(e);
		}
	}
}
