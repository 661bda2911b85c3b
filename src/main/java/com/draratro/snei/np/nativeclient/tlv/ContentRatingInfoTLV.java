/*
 * Decodes a rating in one rating system: pack reads a 33-byte fixed text field after the header,
 * then parses, in order, an optional image URL and an optional LIST of descriptor TLVs from byte
 * 37 on. toTlvString prints the system name, then each nested part found, one level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Content rating of a product in one rating system.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint8_t  ratingSystem[33];
 * 	TLV[IMAGE_URL_TLV] imageUrl; //optional
 * 	TLV[LIST] contentRatingDescList; //optional, of CONTENT_RATING_DESCRIPTOR_TLV
 * }
 * </pre>
 */
public class ContentRatingInfoTLV extends TLV {

	public static final int RATING_SYSTEM_LENGTH = 33;

	private String ratingSystem = null;

	private StringTLV imageUrlTLV = null;

	private ListTLV contentRatingDescList = null;

	public ContentRatingInfoTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// The field is always 33 bytes wide; createString stops at the first NUL, so a shorter
		// name padded with zeros comes out without the padding.
		ratingSystem = createString(data, HEADER_LENGTH, RATING_SYSTEM_LENGTH);
		// 4 header bytes plus 33 rating-system bytes put the nested TLVs at byte 37.
		TLVParser parser = new TLVParser(data, HEADER_LENGTH + RATING_SYSTEM_LENGTH, protocolVersion);
		imageUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.IMAGE_URL_TLV);
		// Read after the image URL to match the wire order; the parser is asked for a LIST whose
		// items are CONTENT_RATING_DESCRIPTOR_TLV.
		contentRatingDescList = (ListTLV) parser.getOptionalInstance(Tag.LIST,
				Tag.CONTENT_RATING_DESCRIPTOR_TLV);
		return length;
	}

	public String getRatingSystem() {
		return ratingSystem;
	}

	public StringTLV getImageUrlTLV() {
		return imageUrlTLV;
	}

	public ListTLV getContentRatingDescList() {
		return contentRatingDescList;
	}

	@Override
	public String toTlvString(int indentDepth) {
		StringBuilder sb = super.toTlvHeaderString(indentDepth);
		sb.append(getIndentStr(indentDepth)).append("ratingSystem: " + ratingSystem + "\n");
		if (imageUrlTLV != null) {
			sb.append(imageUrlTLV.toTlvString(indentDepth + 1));
		}
		if (contentRatingDescList != null) {
			sb.append(contentRatingDescList.toTlvString(indentDepth + 1));
		}
		return sb.toString();
	}
}
