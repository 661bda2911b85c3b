package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * DRM ASSET INFO TLV
 * 
 * <pre>
 * struct 
 * { 
 *     Type                 type;
 *     int                  length; //32bit,unsignedint
 *     uint8_t              ContentID[49];
 *     uint8_t              EntitlementId[49];
 *     uint_32t             download_type;
 *     uint_32t             platform_ids;
 *     uint_32t             bitrate; 
 *     uint_32t             drm_type[ver >= 15];
 *     TLV[STRING_TLV]      ContentURL; 
 *     TLV[STRING_TLV]      FileID; 
 * }   
 * </pre>
 */
public class DrmAssetInfoTLV extends TLV {
	/**
	 * contentId length
	 */
	public static final int CONTENT_ID_LENGTH = 49;

	/**
	 * entitlement_id length
	 */
	public static final int ENTITLEMENT_ID_LENGTH = 49;

	/**
	 * download type length
	 */
	public static final int DOWNLOAD_TYPE_LENGTH = 4;

	/**
	 * platform id length
	 */
	public static final int PLATFORM_IDS_LENGTH = 4;

	/**
	 * bit rate length
	 */
	public static final int BITRATE_LENGTH = 4;

	/**
	 * drm type length
	 */
	public static final int DRM_TYPE_LENGTH = 4;

	/**
	 * アセットのコンテンツIDを表す.
	 */
	private String contentId = null;

	/**
	 * アセットのEntitlementIDを表す.
	 */
	private String entitlementId = null;

	/**
	 * ダウンロードの種別
	 */
	private long downloadType = 0;

	/**
	 * プラットフォームID
	 */
	private long platformIds = 0;

	/**
	 * ダウンロードしたコンテンツに適用されるBITRATE
	 */
	private long bitRate = 0;

	/**
	 * DRM種別
	 */
	private long drmType = 0;

	/**
	 * ファイルダウンロードのための情報を含んでいるTLV
	 */
	private StringTLV contentUrlTLV = null;

	/**
	 * ファイルのID
	 */
	private StringTLV fileIdTLV = null;

	/**
	 * Constructor
	 * 
	 * @param tag
	 *            type of the tag.
	 */
	public DrmAssetInfoTLV(Tag tag) {
		super(tag);
	}

	/**
	 * return Contents ID.
	 * 
	 * @return contentId String.
	 */
	public String getContentId() {
		return contentId;
	}

	/**
	 * return EntitlementId.
	 * 
	 * @return entitlementId String.
	 */
	public String getEntitlementId() {
		return entitlementId;
	}

	/**
	 * ダウンロード種別を返す.
	 * 
	 * @return ダウンロード種別(long値)
	 */
	public long getDownloadType() {
		return downloadType;
	}

	/**
	 * return PlatformId.
	 * 
	 * @return platformIds.
	 */
	public long getPlatformIds() {
		return platformIds;
	}

	/**
	 * return BitRate.
	 * 
	 * @return bitRate.
	 */
	public long getBitRate() {
		return bitRate;
	}

	/**
	 * return DRM_TYPE.
	 * 
	 * @return drmType(long).
	 */
	public long getDrmType() {
		// Stays 0 below protocol version 15, because pack then leaves the field unread.
		return drmType;
	}

	/**
	 * return Content URL TLV.
	 * 
	 * @return contentUrlTLV
	 */
	public StringTLV getContentUrlTLV() {
		return contentUrlTLV;
	}

	/**
	 * return FILE ID TLV
	 * 
	 * @return fieldTLV (StringTLV)
	 * 
	 * @deprecated typo made; use {@link #getFileIdTLV()}.
	 */
	@Deprecated
	public StringTLV getFieldTLV() {
		// Returns the same object as getFileIdTLV.
		return fileIdTLV;
	}

	/**
	 * return FILE ID TLV
	 * 
	 * @return fileIdTLV (StringTLV)
	 */
	public StringTLV getFileIdTLV() {
		return fileIdTLV;
	}

	/**
	 * Default constructor.
	 */
	public DrmAssetInfoTLV() {
		this(Tag.DRM_ASSET_INFO_TLV);
	}

	/**
	 * parse byte array.
	 */
	@Override
	public int pack(byte[] data) throws NativeClientException {
		// The value from super.pack is returned unchanged at the end. The fields below are read at
		// absolute offsets in data, starting at byte 4, and each one advances offset by its fixed
		// width.
		int length = super.pack(data);
		// skip the header
		int offset = HEADER_LENGTH;

		// contentId
		this.contentId = super.createString(data, offset, CONTENT_ID_LENGTH);
		// ContentID is a fixed 49-byte field. Offset advances by the full width whatever text
		// createString returns, so later fields stay aligned.
		offset += CONTENT_ID_LENGTH;

		// entitlementId
		this.entitlementId = super
				.createString(data, offset, ENTITLEMENT_ID_LENGTH);
		offset += ENTITLEMENT_ID_LENGTH;

		// downLoadType
		this.downloadType = BinaryUtil.getUInt32(data, offset);
		offset += DOWNLOAD_TYPE_LENGTH;

		// platformIds
		this.platformIds = BinaryUtil.getUInt32(data, offset);
		offset += PLATFORM_IDS_LENGTH;

		// bitRate
		this.bitRate = BinaryUtil.getUInt32(data, offset);
		offset += BITRATE_LENGTH;

		// drmType(Version 15)
		if (super.isSupportedVersion(15)) {
			this.drmType = BinaryUtil.getUInt32(data, offset);
			offset += DRM_TYPE_LENGTH;
		}

		// Both nested TLVs are required and are requested in struct order: content URL, then file
		// ID.
		TLVParser parser = new TLVParser(data, offset, protocolVersion);
		// getContentUrlTLV
		this.contentUrlTLV = (StringTLV) parser
				.getInstance(Tag.CONTENT_URL_TLV);

		// getFileIdTLV
		this.fileIdTLV = (StringTLV) parser.getInstance(Tag.FILE_ID_TLV);

		return length;
	}

	/**
	 * Convert TLV to String.
	 */
	@Override
	public String toTlvString(int indent) {
		StringBuilder sb = super.toTlvHeaderString(indent);
		// i keeps the caller's indent. Indent is incremented after the read, so nested TLVs print
		// one level deeper.
		String i = super.getIndentStr(indent++);
		sb.append(i);
		sb.append("contentId:          " + this.contentId + "\n");
		sb.append(i);
		sb.append("entitilementId:          " + this.entitlementId + "\n");
		sb.append(i);
		sb.append("downloadType:          " + this.downloadType + "\n");
		sb.append(i);
		sb.append("platformIds:          " + this.platformIds + "\n");
		sb.append(i);
		sb.append("bitRate:          " + this.bitRate + "\n");
		sb.append(i);
		sb.append("drmType:" + "\t\t\t" + this.drmType + "\n");
		sb.append(i);
		sb.append("contentUrlTLV:        "
				+ this.contentUrlTLV.toTlvString(indent) + "\n");
		sb.append(i);
		sb.append("fieldTLV: " + this.fileIdTLV.toTlvString(indent) + "\n");
		sb.append(i);
		return sb.toString();
	}
}
