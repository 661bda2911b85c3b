/*
 * Decodes a flow-control record body into longs and renders it as indented text. pack lets the
 * base class handle the buffer first. It then reads ten unsigned 32-bit values in order, starting
 * right after the tag-and-length header. Later fields are read only when the protocol version
 * allows, so the byte layout grows with the version. toTlvString applies the same version checks,
 * so the text shows exactly the fields pack could have filled. Fields that pack skips keep the
 * zero the constructor gave them.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Flow control TLV.
 * 
 */
public class FlowControlInfoTLV extends TLV {

	private long dateFormat;

	private long addressFormat;

	private long nameFormat;

	private long accountType;

	private long regionCustomizeFlag;

	private long ageGroupUpperBound;

	private long group3LowerBound;

	private long storeSupport;

	private long paymentSupport;

	private long postalCodeFormat;
    
    /**
     * Read only from version 3 on; below that it stays 0.
     */
    private long region;

	/**
	 * The one signed field. pack reads it with getSignedInt32, so negative offsets keep their
	 * sign.
	 */
	private long gmtOffset;
	
	/**
	 * These three are read together from version 10 on, in this order, and stay 0 below it.
	 */
	private long gamemetadataformat;
	
	private long videometadataformat;
	
	private long comicmetadataformat;

	/**
	 * Uses the flow-control tag; the other constructor lets a caller pick the tag.
	 */
	public FlowControlInfoTLV() {
		this(Tag.FLOW_CONTROL_INFO_TLV);
	}

	/**
	 * Zeroing every field means any version-gated field that pack skips reads back as 0, not as
	 * data from an earlier pack.
	 */
	public FlowControlInfoTLV(Tag tag) {
		super(tag);
		this.dateFormat = 0;
		this.addressFormat = 0;
		this.nameFormat = 0;
		this.accountType = 0;
		this.regionCustomizeFlag = 0;
		this.ageGroupUpperBound = 0;
		this.group3LowerBound = 0;
		this.storeSupport = 0;
		this.paymentSupport = 0;
		this.postalCodeFormat = 0;
		this.region = 0;
		this.gmtOffset = 0;
		this.gamemetadataformat = 0;
		this.videometadataformat = 0;
		this.comicmetadataformat = 0;
	}

	public long getDateFormat() {
		return this.dateFormat;
	}

	public long getAddressFormat() {
		return this.addressFormat;
	}

	public long getNameFormat() {
		return this.nameFormat;
	}

	public long getAccountType() {
		return this.accountType;
	}

	public long getRegionCustomizeFlag() {
		return this.regionCustomizeFlag;
	}

	/**
	 * Alias that delegates to getUpperLimitOfThisAgeGroup; both return the same field.
	 */
	public long getAgeGroupUpperBound() {
		return getUpperLimitOfThisAgeGroup();
	}

	public long getUpperLimitOfThisAgeGroup() {
		return this.ageGroupUpperBound;
	}

	/**
	 * Alias that delegates to getLowerLimitOfAgeGroup3, which returns the same field.
	 */
	public long getGroup3LowerBound() {
		return getLowerLimitOfAgeGroup3();
	}

	public long getLowerLimitOfAgeGroup3() {
		return this.group3LowerBound;
	}

	public long getStoreSupport() {
		return this.storeSupport;
	}

	/**
	 * Alias of getPaymentType; both return paymentSupport.
	 */
	public long getPaymentSupport() {
		return getPaymentType();
	}

	public long getPaymentType() {
		return this.paymentSupport;
	}

	/**
	 * Alias of getPostalCodeInput; both return postalCodeFormat.
	 */
	public long getPostalCodeFormat() {
		return getPostalCodeInput();
	}

	public long getPostalCodeInput() {
		return this.postalCodeFormat;
	}

    public long getRegion() {
        return this.region;
    }

	/**
	 * Alias of getTimezone; both return the signed gmtOffset.
	 */
	public long getGmtOffset() {
		return getTimezone();
	}

	public long getTimezone() {
		return this.gmtOffset;
	}
	public long getGameMetadataFormat() {
		return this.gamemetadataformat;
	}
	public long getVideoMetadataFormat() {
		return this.videometadataformat;
	}
	public long getComicMetadataFormat() {
		return this.comicmetadataformat;
	}
	
	/**
	 * Only three fields have setters. A later pack always overwrites values set through
	 * setAgeGroupUpperBound and setGroup3LowerBound. A value from setGmtOffset survives pack only
	 * when the version is below 4.
	 */
	public void setAgeGroupUpperBound(long ageGroupUpperBound) {
		this.ageGroupUpperBound = ageGroupUpperBound;
	}

	public void setGroup3LowerBound(long group3LowerBound) {
		this.group3LowerBound = group3LowerBound;
	}

	public void setGmtOffset(long gmtOffset) {
		this.gmtOffset = gmtOffset;
	}

	/**
	 * Byte offsets here are absolute, so bytes must begin with this record's header. The returned
	 * length comes from the base pack, not from how far this method read. At every version the
	 * body holds ten 4-byte fields, 40 bytes after the header. Version 3 adds 4, version 4 adds 4
	 * more and version 10 adds 12, so a version-10 body spans 60 bytes.
	 */
	public int pack(byte[] bytes) throws NativeClientException {
		int length = super.pack(bytes);
		// skip tag and length header
		int currentIndex = HEADER_LENGTH;

		// Statement order is the wire order. Moving any read shifts every later field by 4 bytes.
		this.dateFormat = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.addressFormat = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.nameFormat = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.accountType = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.regionCustomizeFlag = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.ageGroupUpperBound = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.group3LowerBound = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.storeSupport = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.paymentSupport = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;

		this.postalCodeFormat = BinaryUtil.getUInt32(bytes, currentIndex);
		currentIndex += 4;
        
		// version >= 3
		if (super.isSupportedVersion(3)) {
			this.region = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += 4;
		}
		// version >= 4
		if (super.isSupportedVersion(4)) {
			// Signed read, so stored bytes 0xFFFFFFC4 give -60 instead of 4294967236.
			this.gmtOffset = BinaryUtil.getSignedInt32(bytes, currentIndex);
			currentIndex += 4;
		}
		
		// version >= 10
		if (super.isSupportedVersion(10))
		{
			// The three metadata formats share one version gate and must be read in this order.
			this.gamemetadataformat = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += 4;
			
			this.videometadataformat = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += 4;
			
			this.comicmetadataformat = BinaryUtil.getUInt32(bytes, currentIndex);
			currentIndex += 4;
		}

		// The result is independent of currentIndex, so extra trailing bytes do not change it.
		return length;
	}

	/**
	 * Starts from the base header text and adds one indented "name:value" line per field. The
	 * fixed fields are always printed, and the version-gated ones use the same checks as pack.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = super.toTlvHeaderString(indentCount);

		String indentString = super.getIndentStr(indentCount);

		result.append(indentString);
		result.append("dateFormat:     " + this.dateFormat + "\n");
		result.append(indentString);
		result.append("addressFormat:  " + this.addressFormat + "\n");
		result.append(indentString);
		result.append("nameFormat:     " + this.nameFormat + "\n");
		result.append(indentString);
		result.append("accountType:    " + this.accountType + "\n");
		result.append(indentString);
		result.append("regionCustomize:" + this.regionCustomizeFlag + "\n");
		result.append(indentString);
		result.append("ageGroupUpperBound:" + this.ageGroupUpperBound + "\n");
		result.append(indentString);
		result.append("group3LowerBound:" + this.group3LowerBound + "\n");
		result.append(indentString);
		result.append("storeSupport:    " + this.storeSupport + "\n");
		result.append(indentString);
		result.append("paymentSupport:  " + this.paymentSupport + "\n");
		result.append(indentString);
		result.append("postalCodeFormat:" + this.postalCodeFormat + "\n");

        // version >= 3
        if (super.isSupportedVersion(3)) {
            // Printed under the same version-3 gate as the read, so unread fields never show as 0
            // in the text.
            result.append(indentString);
            result.append("region:          " + this.region + "\n");
        }
        
        // version >= 4
		if (super.isSupportedVersion(4)) {
			result.append(indentString);
			result.append("gmtOffset:       " + this.gmtOffset + "\n");
		}
		
		if(super.isSupportedVersion(10))
		{
			result.append(indentString);
			result.append("gamemetadataformat:" + this.gamemetadataformat + "\n");
			result.append(indentString);
			result.append("videometadataformat:" + this.videometadataformat + "\n");
			result.append(indentString);
			result.append("comivmetadataformat:" + this.comicmetadataformat + "\n");
		}

		return result.toString();
	}
}
