/*
 * Decodes a game SKU record from a TLV byte buffer and renders it as indented text. pack reads a
 * fixed run of fields after the header: a 57-byte SKU id, then unsigned 32-bit numbers, with some
 * fields present only for protocol versions 8 and 15. It then hands the rest of the buffer to a
 * TLVParser for nested children: a required SKU name, optional reward lists, and an optional
 * augmented description. getCommonTLVSize adds up the same fixed layout under the same version
 * checks, so the two must change together.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class GameSkuThinInfoTLV extends TLV {

    public static final int PURCHASABILITY_FLAG_LENGTH = 4;

    public static final int ANNOTATIONS_LENGTH = 4;

    public static final int PRICE_LENGTH = 4;

    public static final int CHARGE_MODEL_LENGTH = 4;

    public static final int PLAYABLE_DATE_LENGTH = 8;

    public static final int CHARGE_DATE_LENGTH = 8;

    /**
     * createString reads exactly this many bytes for the SKU id, and every later offset in pack
     * depends on this width.
     */
    public static final int SKU_ID_LENGTH = 57;

    public static final int SKU_TYPE_LENGTH = 4;

    public static final int COUNT_UNTIL_EXPIRATION_LENGTH = 4;

    public static final int TIME_UNTIL_EXPIRATION_LENGTH = 4;

    public static final int DOWNLOADABLE_LENGTH = 4;

    public static final int SUBSCRIBABLE_LENGTH = 4;

    public static final int SALES_TYPE_LENGTH = 4;

    public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;

    private String skuId = null;

    private long skuType = 0;

    private long countUntilExpiration = 0;

    private long timeUntilExpiration = 0;

    private long purchasabilityFlag = 0;

    private long annotations = 0;

    private long downloadable = 0;

    private long subscribable = 0;

    private long price = 0;

    /**
     * Has no explicit initialiser, so it holds 0 until pack reads it inside the version 8 block.
     */
    private long salesType;

    private long firstPlayExpiration;

    /**
     * Starts at -1, not 0, and stays -1 unless pack reaches the version 15 block. A reader can
     * therefore tell "not sent" apart from a charge model of 0.
     */
    private long chargeModel = -1;

    /**
     * Read with BinaryUtil.getTimestamp. toTlvString passes it to new Date(long), which treats it
     * as milliseconds since the epoch. chargeDate is handled the same way.
     */
    private long playableDate = 0;

    private long chargeDate = 0;

    private StringTLV skuNameTLV = null;

    /**
     * Protected, not private, so subclasses can set or replace these lists directly. Both lists
     * stay null when pack finds no matching child.
     */
    protected ListTLV rewardInfoList = null;

    protected ListTLV applicableRewardList = null;

    private StringTLV augmentedDescriptionTLV = null;

    // ---------------------------------------------------------------------------------------------
    // getter

    public String getSkuId() {
        return skuId;
    }

    public long getSkuType() {
        return skuType;
    }

    public long getCountUntilExpiration() {
        return countUntilExpiration;
    }

    public long getTimeUntilExpiration() {
        return timeUntilExpiration;
    }

    public long getPurchasabilityFlag() {
        return purchasabilityFlag;
    }

    public long getAnnotations() {
        return annotations;
    }

    public long getDownloadable() {
        return downloadable;
    }

    public long getSubscribable() {
        return subscribable;
    }

    public long getPrice() {
        return price;
    }

    public long getSalesType() {
        return salesType;
    }

    public long getFirstPlayExpiration() {
        return firstPlayExpiration;
    }

    public long getChargeModel() {
        return chargeModel;
    }

    public long getPlayableDate() {
        return playableDate;
    }

    public long getChargeDate() {
        return chargeDate;
    }

    public StringTLV getSkuNameTLV() {
        return skuNameTLV;
    }

    public ListTLV getRewardInfoList() {
        return rewardInfoList;
    }

    public ListTLV getApplicableRewardList() {
        return applicableRewardList;
    }

    public StringTLV getAugmentedDescriptionTLV() {
        return augmentedDescriptionTLV;
    }

    /**
     * Adds the header and every fixed field that pack reads, using the same version checks. Body
     * sizes without the header: 85 bytes when isSupportedVersion(8) is false; 141 when (8) holds
     * and (15) does not (81, plus 4 subscribable, 4 price, 8 skipped, 4 sales type, 4 first-play
     * expiration, 36 skipped); 161 when both hold.
     */
    public int getCommonTLVSize() {

        // TLV header
        int tlvSize = HEADER_LENGTH;

        tlvSize += SKU_ID_LENGTH;
        tlvSize += SKU_TYPE_LENGTH;
        tlvSize += COUNT_UNTIL_EXPIRATION_LENGTH;
        tlvSize += TIME_UNTIL_EXPIRATION_LENGTH;
        tlvSize += PURCHASABILITY_FLAG_LENGTH;
        tlvSize += ANNOTATIONS_LENGTH;
        tlvSize += DOWNLOADABLE_LENGTH;
        if (super.isSupportedVersion(8)) {
            tlvSize += SUBSCRIBABLE_LENGTH;
        }
        tlvSize += PRICE_LENGTH;

        if (super.isSupportedVersion(8)) {
            // Counts the 8 unnamed bytes that pack skips just after price.
            tlvSize += 8;
            tlvSize += SALES_TYPE_LENGTH;
            tlvSize += FIRST_PLAY_EXPIRATION_LENGTH;
            if (super.isSupportedVersion(15)) {
                tlvSize += CHARGE_MODEL_LENGTH;
                tlvSize += PLAYABLE_DATE_LENGTH;
                tlvSize += CHARGE_DATE_LENGTH;
            }
            // Counts the 36 bytes that pack skips after the version 15 fields. It sits outside
            // that inner check, so these bytes are counted whenever version 8 is supported.
            tlvSize += 36;
        }
        return tlvSize;
    }

    public GameSkuThinInfoTLV() {
        this(Tag.GAME_SKU_THIN_INFO_TLV);
    }

    public GameSkuThinInfoTLV(Tag tag) {
        super(tag);
    }

    // ---------------------------------------------------------------------------------------------
    // TLV

    @Override
    public int pack(byte[] data) throws NativeClientException {

        // The length returned by super.pack is passed straight back to the caller. The fields
        // below are read by hand, starting just past the header.
        int length = super.pack(data);
        // skip the TLV header
        int offset = HEADER_LENGTH;

        skuId = createString(data, offset, SKU_ID_LENGTH);
        offset += SKU_ID_LENGTH;
        skuType = BinaryUtil.getUInt32(data, offset);
        offset += SKU_TYPE_LENGTH;
        countUntilExpiration = BinaryUtil.getUInt32(data, offset);
        offset += COUNT_UNTIL_EXPIRATION_LENGTH;
        timeUntilExpiration = BinaryUtil.getUInt32(data, offset);
        offset += TIME_UNTIL_EXPIRATION_LENGTH;
        purchasabilityFlag = BinaryUtil.getUInt32(data, offset);
        offset += PURCHASABILITY_FLAG_LENGTH;
        annotations = BinaryUtil.getUInt32(data, offset);
        offset += ANNOTATIONS_LENGTH;
        downloadable = BinaryUtil.getUInt32(data, offset);
        offset += DOWNLOADABLE_LENGTH;
        // Below version 8 there is no subscribable field, so price follows downloadable directly.
        // Skipping this check would shift every later offset by 4.
        if (super.isSupportedVersion(8)) {
            subscribable = BinaryUtil.getUInt32(data, offset);
            offset += SUBSCRIBABLE_LENGTH;
        }
        price = BinaryUtil.getUInt32(data, offset);
        offset += PRICE_LENGTH;
        if (super.isSupportedVersion(8)) {
            // Skips 8 bytes that no field keeps, matching the 8 counted in getCommonTLVSize.
            offset += 8;
            salesType = BinaryUtil.getUInt32(data, offset);
            offset += SALES_TYPE_LENGTH;
            firstPlayExpiration = BinaryUtil.getUInt32(data, offset);
            offset += FIRST_PLAY_EXPIRATION_LENGTH;
            if (super.isSupportedVersion(15)) {
                chargeModel = BinaryUtil.getUInt32(data, offset);
                offset += CHARGE_MODEL_LENGTH;
                playableDate = BinaryUtil.getTimestamp(data, offset);
                offset += PLAYABLE_DATE_LENGTH;
                chargeDate = BinaryUtil.getTimestamp(data, offset);
                offset += CHARGE_DATE_LENGTH;
            }
            // Skips 36 bytes after the optional version 15 fields, so the nested parser starts
            // where getCommonTLVSize says the fixed part ends.
            offset += 36;
        }

        // The parser starts right after the last fixed field and is asked for children in a fixed
        // order: name, reward info list, applicable reward list, then the description.
        TLVParser p = new TLVParser(data, offset, protocolVersion);
        skuNameTLV = (StringTLV) p.getInstance(Tag.SKU_NAME_TLV);
        rewardInfoList = (ListTLV) p.getOptionalInstance(Tag.LIST,
                Tag.REWARD_INFO_TLV);
        applicableRewardList = (ListTLV) p.getOptionalInstance(Tag.LIST,
                Tag.APPLICABLE_REWARD_INFO_TLV);
        // The augmented description is looked for only from version 15. Below that the field stays
        // null and toTlvString leaves it out.
        if(super.isSupportedVersion(15))
        {
        	augmentedDescriptionTLV = (StringTLV) p.getOptionalInstance(Tag.AUGMENTED_DESCRIPTION_TLV);
        }
        
        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {

        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        String indent = super.getIndentStr(indentDepth);

        sb.append(indent).append("skuId:               " + skuId + "\n");
        sb.append(indent).append("skuType:             " + skuType + "\n");
        sb.append(indent).append(
                "countUntilExpiration:" + countUntilExpiration + "\n");
        sb.append(indent).append(
                "timeUntilExpiration: " + timeUntilExpiration + "\n");
        sb.append(indent).append(
                "purchasabilityFlag:  " + purchasabilityFlag + "\n");
        sb.append(indent).append(
                "annotations:         " + Long.toHexString(annotations) + "\n");
        sb.append(indent).append("downloadable:        " + downloadable + "\n");
        if (super.isSupportedVersion(8)) {
            sb.append(indent).append(
                    "subscribable:        " + subscribable + "\n");
        }
        // The price line is printed only when isDetailedSkuInfo returns false, so a subclass that
        // returns true hides it.
        if (!isDetailedSkuInfo()) {
            sb.append(indent).append("price:               " + price + "\n");
        }
        if (super.isSupportedVersion(8)) {
            sb.append(indent).append(
                    "salesType:           " + salesType + "\n");
            sb.append(indent).append(
                    "firstPlayExpiration: " + firstPlayExpiration + "\n");
            if (super.isSupportedVersion(15)) {
            	sb.append(indent).append("chargeModel:\t\t\t" + chargeModel + "\n");
            	sb.append(indent).append("playableDate:\t\t\t" + new Date(playableDate) + "\n");
            	sb.append(indent).append("chargeDate:\t\t\t" + new Date(chargeDate) + "\n");	
            }
        }
        // Child TLVs follow this single indent. The name is printed one level deeper than the
        // fields above, and the lists and description two levels deeper.
        sb.append(indent);
        
        indentDepth++;
        sb.append("skuNameTLV:          " + skuNameTLV.toTlvString(indentDepth)
                + "\n");
        indentDepth++;
        if (rewardInfoList != null) {
            sb.append("rewardInfoList: " + rewardInfoList.toTlvString(indentDepth) + "\n");
        }
        if (applicableRewardList != null) {
            sb.append("applicableRewardList: " + applicableRewardList.toTlvString(indentDepth) + "\n");
        }
        
        if(augmentedDescriptionTLV != null) {
        	sb.append("augmentedDescriptionTLV: " + augmentedDescriptionTLV.toTlvString(indentDepth) + "\n");
        }
        return sb.toString();
    }

    /**
     * Returns false here. Within this class its only effect is to keep the price line in
     * toTlvString.
     */
    public boolean isDetailedSkuInfo() {
        return false;
    }

}
