/*
 * Decodes a game product summary. A fixed-width part comes first: a product id string, a SKU
 * count, a release timestamp and version-gated flag fields. Nested TLVs follow for the name, short
 * description, image URL, provider name, content rating and an optional SKU summary.
 * getCommonTLVSize computes where the fixed part ends without reading bytes, so subclasses can
 * start their own TLV parsing there. It must match pack's advances at every version.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * GAME_PRODUCT_THIN_INFO_TLV.
 * 
 */
public class GameProductThinInfoTLV extends TLV {

	// (1) productId
	private String productId; // len(49)

	// (2) countOfSku
	private long countOfSku;

	// (3) releaseDate
	private long releaseDate;

	// (3.2) applicableRewardFlag
	private long applicableRewardFlag;
	
	// (3.5) preorderFlag
	private long preorderFlag;

	// (4) PRODUCT_NAME_TLV
	private StringTLV productName;

	// (5) PRODUCT_SHORT_DESCRIPTION_TLV
	private StringTLV productShortDescription;

	// (6) IMAGE_URL_TLV
	private StringTLV imageUrlTLV;

	// (7) SP_NAME_TLV
	private StringTLV spNameTLV;

	// (A) CONTENT_RATING_INFO_TLV
	private ContentRatingInfoTLV contentRatingInfo;

	// (B) GAME_SKU_THIN_INFO_TLV
	private GameSkuThinInfoTLV gameSkuThinInfo;

	/**
	 * preorderFlag starts at -1, so below version 15 it reads back as -1. applicableRewardFlag is
	 * not set here and keeps Java's default 0.
	 */
	public GameProductThinInfoTLV(Tag tag) {
		super(tag);
		this.productId = null;
		this.countOfSku = 0;
		this.releaseDate = 0;
		this.preorderFlag = -1;
		
		this.productName = null;
		this.productShortDescription = null;
		this.imageUrlTLV = null;
		this.spNameTLV = null;
		this.contentRatingInfo = null;
		this.gameSkuThinInfo = null;
	}

	public String getProductId() {
		return this.productId;
	}
	public long getCountOfSku() {
		return this.countOfSku;
	}
	public long getReleaseDate() {
		return this.releaseDate;
	}
	public long getApplicableRewardFlag() {
		return this.applicableRewardFlag;
	}
	public long getPreorderFlag() {
		return this.preorderFlag;
	}
	public StringTLV getProductName() {
		return this.productName;
	}
	public StringTLV getProductShortDescription() {
		return this.productShortDescription;
	}
	public StringTLV getImageUrlTLV() {
		return this.imageUrlTLV;
	}
	public StringTLV getSpNameTLV() {
		return this.spNameTLV;
	}
	public ContentRatingInfoTLV getContentRatingInfo() {
		return this.contentRatingInfo;
	}
	public GameSkuThinInfoTLV getGameSkuThinInfo() {
		return this.gameSkuThinInfo;
	}

	/**
	 * Fixed-field widths in bytes. getCommonTLVSize and pack must add the same widths.
	 */
	public static final int PRODUCT_ID_LENGTH = 49;

	public static final int COUNT_OF_SKU_LENGTH = 4;

	public static final int RELEASE_DATE_LENGTH = 8;
	
	public static final int APPLICABLE_REWARD_FLAG_LENGTH = 4;

	public static final int PREORDER_FLAG_LENGTH = 4;
	

	/**
	 * Worked sizes: below version 8 the fixed part ends at HEADER_LENGTH + 49 + 4 + 8 =
	 * HEADER_LENGTH + 61. Version 8 adds 16, for HEADER_LENGTH + 77. Version 15 adds 4 more, for
	 * HEADER_LENGTH + 81.
	 */
	public int getCommonTLVSize() {
		int currentIndex = 0;

		// (1) productId: out (after the tag and length header)
		currentIndex = HEADER_LENGTH + PRODUCT_ID_LENGTH;

		// (2) countOfSku: out
		currentIndex += COUNT_OF_SKU_LENGTH;

		// (3) releaseDate: out
		currentIndex += RELEASE_DATE_LENGTH;

		// (3.2) applicableRewardFlag: out
		if (super.isSupportedVersion(8)){
			
			// Three 4-byte slots before the reward flag are counted, matching pack, which skips
			// them without reading.
			currentIndex += APPLICABLE_REWARD_FLAG_LENGTH * 3;
			currentIndex += APPLICABLE_REWARD_FLAG_LENGTH;
		}

		// version >= 15
		if (super.isSupportedVersion(15)){
	
			currentIndex += PREORDER_FLAG_LENGTH;
		}
		return currentIndex;
	}

	public GameProductThinInfoTLV() {
		this(Tag.GAME_PRODUCT_THIN_INFO_TLV);
	}

	/**
	 * Offsets are absolute from the start of bytes, so the buffer must begin with this record's
	 * header.
	 */
	public int pack(byte[] bytes) throws NativeClientException {
		int length = super.pack(bytes);
		// skip tag and length header
		int currentIndex = HEADER_LENGTH;

		// (1) productId: out
		this.productId = createString(bytes, currentIndex, PRODUCT_ID_LENGTH);
		// The id occupies a fixed 49-byte slot whatever the decoded string's length.
		currentIndex += PRODUCT_ID_LENGTH;

		// (2) countOfSku: out
		this.countOfSku = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += COUNT_OF_SKU_LENGTH;

		// (3) releaseDate: out
		this.releaseDate = BinaryUtil.getTimestamp(bytes, currentIndex);
		// The timestamp takes 8 bytes, unlike the 4-byte numeric fields.
		currentIndex += RELEASE_DATE_LENGTH;

		// (3.2) applicableRewardFlag: out
		if (super.isSupportedVersion(8)) {
		
			// Skips twelve bytes that no field stores, then reads the reward flag.
			currentIndex += 3 * APPLICABLE_REWARD_FLAG_LENGTH;
			
			this.applicableRewardFlag = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += APPLICABLE_REWARD_FLAG_LENGTH;
			
		}

		if(super.isSupportedVersion(15)) {
			
			this.preorderFlag = BinaryUtil.getUInt32(bytes, currentIndex);
			// Advances by APPLICABLE_REWARD_FLAG_LENGTH, which equals PREORDER_FLAG_LENGTH (both
			// 4), so the offset still matches getCommonTLVSize.
			currentIndex += APPLICABLE_REWARD_FLAG_LENGTH;
		}
		
		// ---------------------TLV region---------
		TLVParser tlvParser = new TLVParser(bytes, currentIndex, this.protocolVersion);

		// (4) PRODUCT_NAME_TLV
		this.productName = (StringTLV) tlvParser.getInstance(Tag.PRODUCT_NAME_TLV);

		// (5) PRODUCT_SHORT_DESCRIPTION_TLV
		this.productShortDescription = (StringTLV) tlvParser.getInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV);

		// (6) imageUrlTLV
		this.imageUrlTLV = (StringTLV) tlvParser.getInstance(Tag.IMAGE_URL_TLV);

		// (7) spNameTLV
		this.spNameTLV = (StringTLV) tlvParser.getInstance(Tag.SP_NAME_TLV);

		// (A) contentRatingInfo
		this.contentRatingInfo = (ContentRatingInfoTLV) tlvParser.getInstance(Tag.CONTENT_RATING_INFO_TLV);

		// (B)GAME_SKU_THIN_INFO_TLV
		this.gameSkuThinInfo = (GameSkuThinInfoTLV) tlvParser.getOptionalInstance(Tag.GAME_SKU_THIN_INFO_TLV);

		// Returns the base pack's length, not the offset reached after the nested TLVs.
		return length;
	}

	/**
	 * Every nested record except gameSkuThinInfo is dereferenced unguarded, so call this only
	 * after pack.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = super.toTlvHeaderString(indentCount);

		String indentString = super.getIndentStr(indentCount);

		int nextCount = indentCount + 1;
		result.append(indentString);
		result.append("productId:           " + this.productId + "\n");

		result.append(indentString);
		result.append("countOfSku:          " + this.countOfSku + "\n");

		result.append(indentString);
		result.append("releaseDate:         " + this.releaseDate + "\n");

		// The indent comes before the gated block. Each gated line then appends the indent for the
		// next line, so each line gets exactly one indent at any version.
		result.append(indentString);
		if (super.isSupportedVersion(8)) {
			
			// Printed in hex with a 0x prefix; a value of 10 shows as 0xa.
			result.append("applicableRewardFlag:0x" + Long.toHexString(this.applicableRewardFlag) + "\n");
			result.append(indentString);
			
		}
		if(super.isSupportedVersion(15)) {
			
			result.append("preorderFlag: "+this.preorderFlag+"\n");
			result.append(indentString);
		}
		result.append("productName:         " + this.productName.toTlvString(nextCount) + "\n");
		result.append(indentString);
		result.append("productShortDescription:" + this.productShortDescription.toTlvString(nextCount) + "\n");
		result.append(indentString);
		result.append("imageUrlTLV:         " + this.imageUrlTLV.toTlvString(nextCount) + "\n");
		result.append(indentString);
		result.append("spNameTLV:           " + this.spNameTLV.toTlvString(nextCount) + "\n");
		result.append(indentString);
		result.append("contentRatingInfo:   " + this.contentRatingInfo.toTlvString(nextCount) + "\n");
		// The SKU summary was fetched as optional, so it is printed only when present.
		if (this.gameSkuThinInfo != null) {
			result.append(indentString);
			result.append("gameSkuThinInfo:     " + this.gameSkuThinInfo.toTlvString(nextCount) + "\n");
		}

		return result.toString();
	}
}
