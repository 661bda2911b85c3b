/*
 * Parses one entitlement of a video SKU. pack reads six unsigned 32-bit fields and one 64-bit size
 * at fixed offsets after the header. It then hands the rest of the bytes to a TLVParser for the
 * two required nested string TLVs. toTlvString prints the fixed fields and then the nested TLVs
 * one level deeper, so pack must run before toTlvString.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One downloadable or streamable content of a video SKU.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t contentId;
 * 	uint32_t drmType;
 * 	uint32_t salesType;
 * 	uint32_t platformIds;
 * 	uint32_t runtime;
 * 	uint32_t aspectRatio;
 * 	uint64_t drmContentPackageSize;
 * 	TLV[PREVIEW_URL_TLV] previewUrl;
 * 	TLV[RESOLUTION_TLV] resolution;
 * }
 * </pre>
 */
public class VideoSkuEntitlementInfoTLV extends TLV {

	/**
	 * Six fields of this width follow the header: 6 × 4 = 24 bytes, then the 8-byte size, for 32
	 * fixed bytes in all.
	 */
	public static final int UINT32_LENGTH = 4;

	public static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH = 8;

	private long contentId = 0;

	private long drmType = 0;

	private long salesType = 0;

	private long platformIds = 0;

	private long runtime = 0;

	private long aspectRatio = 0;

	private long drmContentPackageSize = 0;

	private StringTLV previewUrlTLV = null;

	private StringTLV resolutionTLV = null;

	public VideoSkuEntitlementInfoTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// Fields are read in struct order, each read advancing the offset by its width, so the
		// nested TLVs start at HEADER_LENGTH + 32.
		int offset = HEADER_LENGTH;
		contentId = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		drmType = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		salesType = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		platformIds = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		runtime = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		aspectRatio = BinaryUtil.getUInt32(data, offset);
		offset += UINT32_LENGTH;
		// Two big-endian uint32 halves joined into one long. A size with its top bit set comes
		// back negative.
		drmContentPackageSize = BinaryUtil.getLong64(data, offset);
		offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH;
		// The parser scans from the first byte after the fixed fields to the end of data, skipping
		// TLVs of other tags.
		TLVParser parser = new TLVParser(data, offset, protocolVersion);
		// Required: getInstance throws NativeClientException when no PREVIEW_URL_TLV follows. The
		// cast holds because the Tag maps this type to StringTLV.
		previewUrlTLV = (StringTLV) parser.getInstance(Tag.PREVIEW_URL_TLV);
		// Searched only after the end of the preview URL TLV, so a resolution placed before it is
		// not found and pack throws.
		resolutionTLV = (StringTLV) parser.getInstance(Tag.RESOLUTION_TLV);
		return length;
	}

	public long getContentId() {
		return contentId;
	}

	public long getDrmType() {
		return drmType;
	}

	public long getSalesType() {
		return salesType;
	}

	public long getPlatformIds() {
		return platformIds;
	}

	public long getRuntime() {
		return runtime;
	}

	public long getAspectRatio() {
		return aspectRatio;
	}

	public long getDrmContentPackageSize() {
		return drmContentPackageSize;
	}

	public StringTLV getPreviewUrlTLV() {
		return previewUrlTLV;
	}

	public StringTLV getResolutionTLV() {
		return resolutionTLV;
	}

	@Override
	public String toTlvString(int indentDepth) {
		String i = getIndentStr(indentDepth);
		// platformIds is printed in hex, unlike the other fields.
		return super.toTlvHeaderString(indentDepth)
				.append(i).append("contentId:             " + contentId + "\n")
				.append(i).append("drmType:               " + drmType + "\n")
				.append(i).append("salesType:             " + salesType + "\n")
				.append(i).append("platformIds:           " + Long.toHexString(platformIds) + "\n")
				.append(i).append("runtime:               " + runtime + "\n")
				.append(i).append("aspectRatio:           " + aspectRatio + "\n")
				.append(i).append("drmContentPackageSize: " + drmContentPackageSize + "\n")
				.append(previewUrlTLV.toTlvString(indentDepth + 1))
				.append(resolutionTLV.toTlvString(indentDepth + 1)).toString();
	}
}
