/*
 * Decodes one entitlement entry of a game SKU and prints it. The entry is a 49-byte content id
 * string followed by fixed-width numeric fields: DRM type, sales type, platform ids, an
 * entitlement flag and a package size. Each field is read at a fixed offset with no version
 * checks, so the layout is the same for every protocol version. Values are set only by pack, since
 * the class has no setters.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * GAME_SKU_ENTITLEMENT_INFO_TLV.
 * 
 */
public class GameSkuEntitlementInfoTLV extends TLV {

	// (1) contentId
	private String contentId; // len(49)

	// (2) drmType
	private long drmType;
	
	// (3) salesType
	private long salesType;
	
	// (4) platformIds
	private long platformIds;
	
	// (5) skuEntitlementFlag
	private long skuEntitlementFlag;
	
	// (6) drmContentPackageSize
	private long drmContentPackageSize;
	
	/**
	 * contentId is null and the numbers are 0 until pack runs.
	 */
	public GameSkuEntitlementInfoTLV(Tag tag) {
		super(tag);
		this.contentId = null;
		this.drmType = 0;
		this.salesType = 0;
		this.platformIds = 0;
		this.skuEntitlementFlag = 0;
		this.drmContentPackageSize = 0;
	}

	public String getContentId() {
		return this.contentId;
	}

	public long getDrmType() {
		return this.drmType;
	}
	
	public long getSalesType() {
		return this.salesType;
	}
	
	public long getPlatformIds() {
		return this.platformIds;
	}
	
	public long getSkuEntitlementFlag() {
		return this.skuEntitlementFlag;
	}
	
	public long getDrmContentPackageSize() {
		return this.drmContentPackageSize;
	}
	
	/**
	 * Field widths in wire order. With the 49-byte id, the offset advances 49 + 4 + 4 + 4 + 8 + 8
	 * = 77 bytes past the header.
	 */
	private static final int CONTENT_ID_LENGTH = 49;
	
	private static final int DRM_TYPE_LENGTH = 4;
	
	private static final int SALES_TYPE_LENGTH = 4;
	
	private static final int PLATFORM_IDS_LENGTH = 4;
	
	private static final int SKU_ENTITLEMENT_FLAG_LENGTH = 8;
	
	private static final int DRM_CONTENT_PACKAGE_SIZE_LENGTH = 8;
	
	/**
	 * Uses the game-SKU-entitlement tag by default.
	 */
	public GameSkuEntitlementInfoTLV() {
		this(Tag.GAME_SKU_ENTITLEMENT_INFO_TLV);
	}

	/**
	 * Offsets are absolute from the start of bytes. Each field is read in wire order and the
	 * offset advances by that field's width constant.
	 */
	public int pack(byte[] bytes) throws NativeClientException {		
		int length = super.pack(bytes);
		// skip tag and length header
		int currentIndex = HEADER_LENGTH;
		
		// (1) contentId
		this.contentId = createString(bytes, currentIndex, CONTENT_ID_LENGTH);
		// Fixed 49-byte slot, so the next field starts at HEADER_LENGTH + 49 regardless of the
		// string's content.
		currentIndex += CONTENT_ID_LENGTH;

		// (2) drmType
		this.drmType = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += DRM_TYPE_LENGTH;
		
		// (3) salesType
		this.salesType = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += SALES_TYPE_LENGTH;
		
		// (4) platformIds
		this.platformIds = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += PLATFORM_IDS_LENGTH;
		
		// (5) skuEntitlementFlag
		this.skuEntitlementFlag = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += SKU_ENTITLEMENT_FLAG_LENGTH;
		
		// (6) drmContentPackageSize
		this.drmContentPackageSize = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += DRM_CONTENT_PACKAGE_SIZE_LENGTH;
		
		// Returns the base pack's length, not the offset reached.
		return length;
	}

	/**
	 * Lines follow wire order. A bare indent is appended after the last one, so the text ends in
	 * indentation.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = super.toTlvHeaderString(indentCount);

		String indentString = super.getIndentStr(indentCount);
			
		result.append(indentString);
		result.append("contentId:               " + this.contentId + "\n");
		
		result.append(indentString);
		result.append("drmType:             " + this.drmType + "\n");
		
		result.append(indentString);
		result.append("salesType:" + this.salesType + "\n");
		
		result.append(indentString);
		// Printed in hex without a 0x prefix; 255 shows as ff.
		result.append("platformIds: " + Long.toHexString(this.platformIds) + "\n");
		
		result.append(indentString);
		result.append("skuEntitlementFlag:  " + this.skuEntitlementFlag + "\n");
		
		result.append(indentString);
		result.append("drmContentPackageSize:  " + this.drmContentPackageSize + "\n");
		
		result.append(indentString);

		return result.toString();
	}

}
