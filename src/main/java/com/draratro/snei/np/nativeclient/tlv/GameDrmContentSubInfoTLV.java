/*
 * Decodes a small DRM sub-record and prints it as indented text. The record holds a sales type and
 * a first-play expiration, plus an entitlement flag from version 12 on. Unlike the other records
 * here, pack stores the buffer itself and takes its length from checkTagAndLength instead of the
 * base pack. Every field defaults to 0 and has a setter, so a caller can also fill the record by
 * hand.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * GAME_DRM_CONTENT_SUB_INFO_TLV.
 * 
 */
public class GameDrmContentSubInfoTLV extends TLV {

	private long salesType;

	private long firstPlayExpiration;

	private long skuEntitlementFlag;
	
	/**
	 * Uses the DRM-content-sub-info tag by default.
	 */
	public GameDrmContentSubInfoTLV() {
		this(Tag.GAME_DRM_CONTENT_SUB_INFO_TLV);
	}

	/**
	 * Zeroed fields make the version-12 flag read as 0 when pack does not reach it.
	 */
	public GameDrmContentSubInfoTLV(Tag tag) {
		super(tag);
		this.salesType = 0;
		this.firstPlayExpiration = 0;
		this.skuEntitlementFlag = 0;
	}
	
	public long getFirstPlayExpiration() {
		return this.firstPlayExpiration;
	}

	/**
	 * Only sets the field; a later pack overwrites it from the buffer.
	 */
	public void setFirstPlayExpiration(long value) {
		this.firstPlayExpiration = value;
	}
	
	public long getSalesType() {
		return this.salesType;
	}

	public void setSalesType(long value) {
		this.salesType = value;
	}

	public long getSkuEntitlementFlag() {
		return this.skuEntitlementFlag;
	}
	
	public void setSkuEntitlementFlag(long value) {
		this.skuEntitlementFlag = value;
	}
	
	/**
	 * Byte widths of the two fixed fields, 8 bytes in total after the header.
	 */
	public static final int SALES_TYPE_LENGTH = 4;

	public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;

	private static final int SKU_ENTITLEMENT_FLAG_LENGTH = 8;
	
	/**
	 * The read offset is set to the header end before checkTagAndLength runs. Only the returned
	 * length comes from that check.
	 */
	public int pack(byte[] bytes) throws NativeClientException {
		this.bytes = bytes;
		// skip tag and length header
		int currentIndex = HEADER_LENGTH;
		// Called before any field read, so its outcome is known before the body is touched.
		int length = super.checkTagAndLength(bytes);

		// (1) salestype
		this.salesType = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += SALES_TYPE_LENGTH;

		// (2) firstPlayExpiration
		this.firstPlayExpiration = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += FIRST_PLAY_EXPIRATION_LENGTH;

		// version >= 12
		if(super.isSupportedVersion(12)) {
			
			this.skuEntitlementFlag = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += SKU_ENTITLEMENT_FLAG_LENGTH;
		}
		
		// Returns the checked length, not the read offset.
		return length;
	}

	/**
	 * Prints the two fixed fields, and the entitlement flag only under the same version-12 gate as
	 * pack.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = super.toTlvHeaderString(indentCount);

		String indentString = super.getIndentStr(indentCount);

		result.append(indentString);
		result.append("salesType:          " + this.salesType + "\n");
		result.append(indentString);
		result.append("firstPlayExpiration:" + this.firstPlayExpiration + "\n");
	
		if(super.isSupportedVersion(12)) {
			
			result.append(indentString);
			result.append("skuEntitlementFlag:  " + this.skuEntitlementFlag + "\n");
			
		}
		
		// A bare indent follows the last line, so the text ends in indentation rather than a
		// newline.
		result.append(indentString);

		return result.toString();
	}

}
