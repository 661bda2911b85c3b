/*
 * Decodes one rating descriptor: pack reads a 4-byte descriptor type right after the header, then
 * parses an optional image URL string TLV from the following bytes. toTlvString prints the type
 * and, when present, the URL nested one level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One descriptor of a content rating.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t descriptorType;
 * 	TLV[IMAGE_URL_TLV] imageUrl; //optional
 * }
 * </pre>
 */
public class ContentRatingDescriptorTLV extends TLV {

	public static final int DESCRIPTOR_TYPE_LENGTH = 4;

	private long descriptorType = 0;

	private StringTLV imageUrlTLV = null;

	public ContentRatingDescriptorTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		descriptorType = BinaryUtil.getUInt32(data, HEADER_LENGTH);
		// The nested parser starts at byte 8: 4 bytes of header plus the 4-byte descriptor type.
		TLVParser parser = new TLVParser(data, HEADER_LENGTH + DESCRIPTOR_TYPE_LENGTH, protocolVersion);
		// Optional, so imageUrlTLV may stay null after pack; its getter and toTlvString both allow
		// for that.
		imageUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.IMAGE_URL_TLV);
		return length;
	}

	public long getDescriptorType() {
		return descriptorType;
	}

	public StringTLV getImageUrlTLV() {
		return imageUrlTLV;
	}

	@Override
	public String toTlvString(int indentDepth) {
		StringBuilder sb = super.toTlvHeaderString(indentDepth);
		sb.append(getIndentStr(indentDepth)).append("descriptorType: " + descriptorType + "\n");
		if (imageUrlTLV != null) {
			sb.append(imageUrlTLV.toTlvString(indentDepth + 1));
		}
		return sb.toString();
	}
}
