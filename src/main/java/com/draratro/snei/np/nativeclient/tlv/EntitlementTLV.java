package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

/**
 * Entitlement TLV
 * 
 * <pre>
 * struct 
 * { 
 *     Type         type;
 *     int          length; 
 *     uint8_t      skuId[57]; 
 *     uint8_t      entitlementId[49]; 
 *     uint32_t     is_active; 
 *     Timestamp    activeDate; 
 *     Timestamp    inactiveDate; 
 *     uint32_t     use_limit; 
 *     uint32_t     total_use_count;
 *     TLV[PRODUCT_ID_TLV] product_id; //optional
 *     TLV[DRM_CONTENT_TYPE] DRM_CONTENT_INFO; //optional
 * 
 * }
 * </pre>
 * 
 */

public class EntitlementTLV extends TLV {

	/**
	 * Sku Id length
	 */
	public static final int SKU_ID_LENGTH = 57;

	/**
	 * Entitlement id length
	 */
	public static final int ENTITLEMENT_ID_LENGTH = 49;

	/**
	 * isActive length
	 */
	public static final int ISACTIVE_LENGTH = 4;

	/**
	 * active date length
	 */
	public static final int ACTIVE_DATE_LENGTH = 8;

	/**
	 * inactive date length
	 */
	public static final int INACTIVE_DATE_LENGTH = 8;

	/**
	 * use limit length
	 */
	public static final int USE_LIMIT_LENGTH = 4;

	/**
	 * total use count length
	 */
	public static final int TOTAL_USE_COUNT_LENGTH = 4;

	/**
	 * SkuId.
	 */
	private String skuId = null;

	/**
	 * SkuIdに対応するEntitlementId.
	 */
	private String entitlementId = null;

	/**
	 * is_activeはユーザがエンタイトルを持っているかを示す.
	 */
	private long isActive = 0;

	/**
	 * ユーザのエンタイトルの有効期間の開始日付け.
	 */
	private Date activeDate = null;

	/**
	 * ユーザのエンタイトルの有効期間の終了日付け.
	 */
	private Date inactiveDate = null;

	/**
	 * 使用制限回数.
	 */
	private long useLimit = 0;

	/**
	 * 合計使用回数.
	 */
	private long totalUseCount = 0;

	/**
	 * プロダクトId.
	 */
	private StringTLV productIdTlv = null;

	/**
	 * DRMコンテンツ情報.
	 */
	private DrmContentInfoTLV drmContentInfoTlv = null;

	/**
	 * Constructor
	 * 
	 * @param tag
	 *            type of the tag.
	 */
	public EntitlementTLV(Tag tag) {
		super(tag);
	}

	/**
	 * return skuId
	 * 
	 * @return skuId
	 */
	public String getSkuId() {
		return skuId;
	}

	/**
	 * return Entitlement Id.
	 * 
	 * @return entitlementId
	 */
	public String getEntitlementId() {
		return entitlementId;
	}

	/**
	 * is_Activeを返す.
	 * 
	 * @return isActive
	 */
	public long getIsActive() {
		return isActive;
	}

	/**
	 * エンタイトルの有効期限の開始値を返す
	 * 
	 * @return activeDate
	 */
	public Date getActiveDate() {
		return activeDate;
	}

	/**
	 * エンタイトルの有効期限の終了値を返す
	 * 
	 * @return inactiveDate
	 */
	public Date getInActiveDate() {
		return inactiveDate;
	}

	/**
	 * 使用制限回数を返す
	 * 
	 * @return useLimit
	 */
	public long getUseLimit() {
		return useLimit;
	}

	/**
	 * 合計使用回数を返す.
	 * 
	 * @return totalUseCount
	 */
	public long getTotalUseCount() {
		return totalUseCount;
	}

	/**
	 * return Product ID TLV
	 * 
	 * @return productIdTlv
	 */
	public StringTLV getProductIdTLV() {
		// null when the optional product ID TLV was absent.
		return productIdTlv;
	}

	/**
	 * return DRM Content Info TLV
	 * 
	 * @return drmContentInfoTlv
	 */
	public DrmContentInfoTLV getDrmContentInfoTLV() {
		// null when the optional DRM content info TLV was absent.
		return drmContentInfoTlv;
	}

	/**
	 * DEFAULT CONSTRUCTOR
	 */
	public EntitlementTLV() {
		this(Tag.ENTITLEMENT_TLV);
	}

	/**
	 * Parse bytes array.
	 */
	@Override
	public int pack(byte[] data) throws NativeClientException {
		// Fixed fields start at byte 4: skuId at 4..60, entitlementId at 61..109, isActive 110,
		// activeDate 114, inactiveDate 122, useLimit 130 and totalUseCount 134. The nested TLVs
		// start at 138.
		int length = super.pack(data);
		// skip the header
		int offset = HEADER_LENGTH;

		// skuId
		this.skuId = super.createString(data, offset, SKU_ID_LENGTH);
		// skuId and entitlementId are fixed-width (57 and 49 bytes). Offset advances by the full
		// width so the following fields stay aligned.
		offset += SKU_ID_LENGTH;

		// entitlementId
		this.entitlementId = super
				.createString(data, offset, ENTITLEMENT_ID_LENGTH);
		offset += ENTITLEMENT_ID_LENGTH;

		// isActive
		this.isActive = BinaryUtil.getUInt32(data, offset);
		offset += ISACTIVE_LENGTH;

		// activeDate
		this.activeDate = new Date(BinaryUtil.getTimestamp(data, offset));
		offset += ACTIVE_DATE_LENGTH;

		// inactiveDate
		this.inactiveDate = new Date(BinaryUtil.getTimestamp(data, offset));
		offset += INACTIVE_DATE_LENGTH;

		// useLimit
		this.useLimit = BinaryUtil.getUInt32(data, offset);
		offset += USE_LIMIT_LENGTH;

		// totalUseCount
		this.totalUseCount = BinaryUtil.getUInt32(data, offset);
		offset += TOTAL_USE_COUNT_LENGTH;

		// Both nested TLVs are optional and may remain null. Product ID is looked for before DRM
		// content info, matching the struct order. DRM content info is found by
		// Tag.DRM_CONTENT_TYPE, the same tag that DrmContentInfoTLV's default constructor uses.
		TLVParser parser = new TLVParser(data, offset, protocolVersion);

		// grammar analysis of product ID.
		this.productIdTlv = (StringTLV) parser
				.getOptionalInstance(Tag.PRODUCT_ID_TLV);

		// grammar analysis of drm content information.
		this.drmContentInfoTlv = (DrmContentInfoTLV) parser
				.getOptionalInstance(Tag.DRM_CONTENT_TYPE);

		return length;
	}

	/**
	 * Convert String.
	 */
	@Override
	public String toTlvString(int indent) {
		StringBuilder sb = super.toTlvHeaderString(indent);
		// i keeps the caller's indent. Indent then becomes one level deeper for the nested TLVs.
		String i = this.getIndentStr(indent++);
		sb.append(i);
		sb.append("skuId:          " + this.skuId + "\n");
		sb.append(i);
		sb.append("entitilementId:          " + this.entitlementId + "\n");
		sb.append(i);
		sb.append("isActive:          " + this.isActive + "\n");
		sb.append(i);
		sb.append("activeDate:          " + this.activeDate + "\n");
		sb.append(i);
		sb.append("inactiveDate:          "
				+ this.inactiveDate + "\n");
		sb.append(i);
		sb.append("useLimit:" + "\t\t\t" + this.useLimit + "\n");
		sb.append(i);
		sb.append("totalUseCount:" + "\t\t\t"
				+ this.totalUseCount + "\n");
		// The optional TLVs are printed only when present, since pack may leave them null.
		if (this.productIdTlv != null) {
			sb.append(i);
			sb.append("productIdTlv:        "
					+ this.productIdTlv.toTlvString(indent) + "\n");
		}
		if (this.drmContentInfoTlv != null) {
			sb.append(i);
			sb.append("drmContentInfoTlv: "
					+ this.drmContentInfoTlv.toTlvString(indent) + "\n");
		}
		sb.append(i);
		return sb.toString();
	}
}
