/*
 * Decodes a thin SKU-info record for viewable media from a byte array and renders it as indented
 * text. pack reads a run of fixed-width fields, moving its offset by the *_LENGTH constants and
 * skipping version-gated fields when the protocol version check fails. It then passes the
 * remaining bytes to a TLVParser for the nested SKU name, the reward lists and the augmented
 * description. getCommonTLVSize recomputes the same end offset for the fixed fields without
 * reading anything, so the two methods must stay in step. toTlvString prints what pack stored,
 * with labels chosen by isVideo and isDetailedInfo, which are both false here.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class ViewableMediaSkuThinInfoTLV extends TLV {

   /**
    * Byte widths of the fixed fields in wire order. pack and getCommonTLVSize both advance their
    * offset by these, so changing one width shifts every later field. The 8-byte widths belong to
    * the timestamps and to the 64-bit package size.
    */
   public final static int SKU_ID_LENGTH                    = 57 ;
   public final static int SKU_TYPE_LENGTH                  = 4 ;
   public final static int COUNT_UNTIL_EXPIRATION_LENGTH    = 4 ;
   public final static int TIME_UNTIL_EXPIRATION_LENGTH     = 4 ;
   public final static int PURCHASABILITY_FLAG_LENGTH       = 4 ;
   public final static int ANNOTATIONS_LENGTH               = 4 ;
   public final static int DOWNLOADABLE_LENGTH              = 4 ;
   public final static int SUBSCRIBABLE_LENGTH              = 4 ;
   public final static int PRICE_LENGTH                     = 4 ;
   public final static int RUNTIME_LENGTH                   = 4 ;
   public final static int VIDEO_FORMAT_TYPE_LENGTH         = 4 ;
   public final static int SALES_TYPE_LENGTH                = 4 ;
   public final static int FIRST_PLAY_EXPIRATION_LENGTH     = 4 ;
   public final static int CHARGE_MODEL_LENGTH              = 4 ;
   public final static int PLAYABLE_DATE_LENGTH             = 8 ;
   public final static int CHARGE_DATE_LENGTH               = 8 ;
   public final static int EXPIRATION_ABSOLUTE_LENGTH       = 8 ;
   public final static int AVAILABILITY_START_DATA_LENGTH   = 8 ;
   public final static int AVAILABILITY_END_DATA_LENGTH     = 8 ;
   public final static int ASPECT_RATIO_LENGTH              = 4 ;
   public final static int DRM_CONTENT_PACKAGE_SIZE_LENGTH  = 8 ;
   
   
   private String    skuId                    = null ;
   private long      skuType                  = 0 ;
   private long      countUntilExpiration     = 0 ;
   private long      timeUntilExpiration      = 0 ;
   private long      purchasabilityFlag       = 0 ;
   private long      annotations              = 0 ;
   private long      downloadable             = 0 ;
   private long      subscribable             = 0 ;
   private long      price                    = 0 ;
   /**
    * Holds one value that is read both as runtime and as page count; toTlvString labels it runtime
    * or numOfPages according to isVideo.
    */
   private long      mediaLength              = 0 ;
   
   private long      videoFormatType          = 0 ;
   private long      salesType                = 0 ;
   private long      firstPlayExpiration      = 0 ;
   /**
    * Starts at -1 rather than 0, so it keeps -1 whenever the version check for 15 fails and pack
    * never reads a charge model.
    */
   private long      chargeModel              = -1 ;
   private long      playableDate             = 0 ;
   private long      chargeDate               = 0 ;
   private long      expirationAbsolute       = 0 ;
   private long      availabilityStartDate    = 0 ;
   private long      availabilityEndDate      = 0 ;
   private long      aspectRatio              = 0 ;
   private long      drmContentPackageSize    = 0 ;
   
   /**
    * Nested TLVs parsed after the fixed fields. The augmented description is only requested under
    * version 15, and toTlvString null-checks it and both reward lists before printing them.
    */
   private StringTLV skuNameTLV               = null ;

   //list
   protected ListTLV rewardInfoList           = null ;

   //list
   protected ListTLV applicableRewardList      = null ;
	
   private StringTLV augmentedDescriptionTLV   = null; 
   
   public ViewableMediaSkuThinInfoTLV(Tag tag) {
    super(tag);
  }
   
   public String getSkuId()                  {return skuId ;}
   public long   getSkuType()                {return skuType ;}
   public long   getCountUntilExpiration()   {return countUntilExpiration ;}
   public long   getTimeUntilExpiration()    {return timeUntilExpiration ;}
   public long   getSubscribable()           {return subscribable ;}

   public long   getPurchasabilityFlag()     {return purchasabilityFlag ;}
   public long   getAnnotations()            {return annotations ;}
   public long   getDownloadable()           {return downloadable ;}
   public long   getPrice()                  {return price ;}
   public long   getRuntime()                {return mediaLength ;}
   public long   getMediaLength()            {return getRuntime();}
   public long   getVideoType()              {return getVideoFormatType();}
   public long   getVideoFormatType()        {return videoFormatType ;}
   public long   getSalesType()              {return salesType ;}
   public long   getFirstPlayExpiration()    {return firstPlayExpiration ;}
   public long   getChargeModel()            {return chargeModel ;}
   public long   getPlayableDate()           {return playableDate ;}
   public long   getChargeDate()             {return chargeDate ;}
   public long   getExpirationAbsolute()     {return expirationAbsolute ;}
   public long   getAvailabilityStartDate()  {return availabilityStartDate ;}
   public long   getAvailabilityEndDate()    {return availabilityEndDate ;}
   public long   getAspectRatio()            {return aspectRatio ;}
   public long   getDrmContentPackageSize()  {return drmContentPackageSize ;}

   
   public StringTLV getSkuNameTLV()                       {return skuNameTLV ;}
   
   
   /**
    * @return the rewardInfoList
    */
   public ListTLV getRewardInfoList() {
     return rewardInfoList;
   }

   /**
    * @return the applicableRewardList
    */
   public ListTLV getApplicableRewardList() {
     return applicableRewardList;
   }

   
  /**
   * @return the augmentedDescriptionTLV
   */
  public StringTLV getAugmentedDescriptionTLV() {
    return augmentedDescriptionTLV;
  }
 
  /**
   * Returns the offset at which the nested TLVs begin, summing the same widths that pack steps
   * over, under the same version checks. With neither version 8 nor version 15 supported, the
   * fixed fields add 137 bytes to HEADER_LENGTH. Version 8 adds 4 for subscribable and version 15
   * adds 20 for the charge model and two dates, so with both the result is HEADER_LENGTH + 161.
   */
  public int getCommonTLVSize() {
    // starts after the 4-byte total size field
    int offset = HEADER_LENGTH ;

    offset += SKU_ID_LENGTH ;
    offset += SKU_TYPE_LENGTH ;
    offset += COUNT_UNTIL_EXPIRATION_LENGTH ;
    offset += TIME_UNTIL_EXPIRATION_LENGTH ;
    offset += PURCHASABILITY_FLAG_LENGTH ;
    offset += ANNOTATIONS_LENGTH ;
    offset += DOWNLOADABLE_LENGTH ;
    // Must mirror the gate in pack, or this size drifts 4 bytes from the parsed layout.
    if (super.isSupportedVersion(8)) {
      offset += SUBSCRIBABLE_LENGTH ;
    }
    offset += PRICE_LENGTH ;
    offset += RUNTIME_LENGTH ;
    offset += VIDEO_FORMAT_TYPE_LENGTH ;
    offset += SALES_TYPE_LENGTH ;
    offset += FIRST_PLAY_EXPIRATION_LENGTH ;
    
    if (super.isSupportedVersion(15)) {
      offset += CHARGE_MODEL_LENGTH ;
      offset += PLAYABLE_DATE_LENGTH ;
      offset += CHARGE_DATE_LENGTH ;
    }
    
    offset += EXPIRATION_ABSOLUTE_LENGTH ;
    offset += AVAILABILITY_START_DATA_LENGTH ;
    offset += AVAILABILITY_END_DATA_LENGTH ;
    offset += ASPECT_RATIO_LENGTH ;
    offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH ;
    
    return offset  ;
  }
 

  @Override
  public int pack(byte[] source) throws NativeClientException {
    
    // tlvSize comes from the superclass pack and is returned unchanged; the reads below only fill
    // this object's fields.
    int tlvSize = super.pack(source) ;
    
    // skip the 4-byte total size field
    int offset = HEADER_LENGTH ;

    // Exactly 57 bytes are taken for the SKU ID, so the fields after it sit at fixed positions
    // whatever the ID text is.
    skuId                = createString(source, offset, SKU_ID_LENGTH) ;
    offset += SKU_ID_LENGTH ;
    
    // Each read is followed by an offset step of that field's width, in strict wire order;
    // reordering any pair shifts every field after it.
    skuType           = BinaryUtil.getUInt32(source, offset) ;
    offset += SKU_TYPE_LENGTH ;
    
    countUntilExpiration   = BinaryUtil.getUInt32(source, offset) ;
    offset += COUNT_UNTIL_EXPIRATION_LENGTH ;
    
    timeUntilExpiration    = BinaryUtil.getUInt32(source, offset) ;
    offset += TIME_UNTIL_EXPIRATION_LENGTH ;
    
    purchasabilityFlag     = BinaryUtil.getUInt32(source, offset) ;
    offset += PURCHASABILITY_FLAG_LENGTH ;
    
    annotations            = BinaryUtil.getUInt32(source, offset) ;
    offset += ANNOTATIONS_LENGTH ;
    
    downloadable           = BinaryUtil.getUInt32(source, offset) ;
    offset += DOWNLOADABLE_LENGTH ;
    
    // subscribable is present only when the version check for 8 passes; otherwise it keeps 0 and
    // price is read from this position instead.
    if (super.isSupportedVersion(8)) {
      subscribable         = BinaryUtil.getUInt32(source, offset) ;
      offset += SUBSCRIBABLE_LENGTH ;
    }
    
    price                  = BinaryUtil.getUInt32(source, offset) ;
    offset += PRICE_LENGTH ;
    
    mediaLength            = BinaryUtil.getUInt32(source, offset) ;
    offset += RUNTIME_LENGTH ;
    
    videoFormatType        = BinaryUtil.getUInt32(source, offset) ;
    offset += VIDEO_FORMAT_TYPE_LENGTH ;
    
    salesType              = BinaryUtil.getUInt32(source, offset) ;
    offset += SALES_TYPE_LENGTH ;
    
    firstPlayExpiration   = BinaryUtil.getUInt32(source, offset) ;
    offset += FIRST_PLAY_EXPIRATION_LENGTH ;
    
    // The charge model and the playable and charge timestamps take 20 bytes only under version 15.
    // Without it, chargeModel stays -1 and the two dates stay 0.
    if (super.isSupportedVersion(15)) {
      chargeModel         = BinaryUtil.getUInt32(source, offset) ;
      offset += CHARGE_MODEL_LENGTH ;

      playableDate        = BinaryUtil.getTimestamp(source, offset) ;
      offset += PLAYABLE_DATE_LENGTH ;
      
      chargeDate          = BinaryUtil.getTimestamp(source, offset) ;
      offset += CHARGE_DATE_LENGTH ;

    }
    
    expirationAbsolute     = BinaryUtil.getTimestamp(source, offset) ;
    offset += EXPIRATION_ABSOLUTE_LENGTH ;
    
    availabilityStartDate  = BinaryUtil.getTimestamp(source, offset) ;
    offset += AVAILABILITY_START_DATA_LENGTH ;
    
    availabilityEndDate    = BinaryUtil.getTimestamp(source, offset) ;
    offset += AVAILABILITY_END_DATA_LENGTH ;
    
    aspectRatio            = BinaryUtil.getUInt32(source, offset) ;
    offset += ASPECT_RATIO_LENGTH ;
    
    // The one 64-bit field, read with getLong64 over its 8 bytes.
    drmContentPackageSize  = BinaryUtil.getLong64(source, offset) ;
    offset += DRM_CONTENT_PACKAGE_SIZE_LENGTH ;
    
    // The parser starts exactly where the fixed fields end, which is the value getCommonTLVSize
    // computes for the same version, and it receives protocolVersion.
    TLVParser parser = new TLVParser(source, offset, protocolVersion) ;

    // Nested TLVs are requested in this order: SKU name, reward info list, applicable reward list,
    // then the augmented description under version 15. The name uses getInstance and the rest use
    // getOptionalInstance.
    skuNameTLV          = (StringTLV)parser.getInstance(Tag.SKU_NAME_TLV) ;
    rewardInfoList        = (ListTLV)parser.getOptionalInstance(
                                  Tag.LIST
                                 ,Tag.REWARD_INFO_TLV) ;

    applicableRewardList = (ListTLV)parser.getOptionalInstance(
            Tag.LIST, Tag.APPLICABLE_REWARD_INFO_TLV) ;
    
    if (super.isSupportedVersion(15)) {
      augmentedDescriptionTLV = (StringTLV)
              parser.getOptionalInstance(Tag.AUGMENTED_DESCRIPTION_TLV) ;
    }
    
   return tlvSize ;
  }

  @Override
  public String toTlvString(int indent) {
    // Prints one line per field, each prefixed by indentStr. The version checks mirror pack, so
    // fields that pack skips are not printed.
    StringBuilder sb = super.toTlvHeaderString(indent) ;
    String indentStr = super.getIndentStr(indent) ;
    
    sb.append(indentStr) ;
    sb.append("skuId:               " + skuId + "\n") ;

    sb.append(indentStr) ;
    sb.append("skuType:             " + skuType + "\n") ;

    sb.append(indentStr) ;
    sb.append("countUntilExpiration:" + countUntilExpiration + "\n") ;

    sb.append(indentStr) ;
    sb.append("timeUntilExpiration: " + timeUntilExpiration + "\n") ;

    // When isDetailedInfo is true, purchasabilityFlag and annotations print as reserved zero lines
    // instead of their values; it is false in this class, so the values appear.
    if (isDetailedInfo()) {
      sb.append(indentStr) ;
      sb.append("reserved(0):         0\n") ;

      sb.append(indentStr) ;
      sb.append("reserved(0):         0\n") ;
    }
    else {
      sb.append(indentStr) ;
      sb.append("purchasabilityFlag:  " + purchasabilityFlag + "\n") ;

      sb.append(indentStr) ;
      // The int cast keeps the low 32 bits, which are shown in binary: annotations 5 prints as
      // 101.
      sb.append("annotations:         " + Integer.toBinaryString((int)annotations) + "\n") ;
    }
    
    sb.append(indentStr) ;
    sb.append("downloadable:        " + downloadable + "\n") ;
    
    if (super.isSupportedVersion(8)) {
      sb.append(indentStr) ;
      sb.append("subscribable:        " + subscribable + "\n") ;
    }
    
    if (isDetailedInfo()) {
    	sb.append(indentStr) ;
    	sb.append("reserved(0):         0\n") ;    	
    }
    else{
    	sb.append(indentStr) ;
    	sb.append("price:               " + price + "\n") ;
    }
    
    
    // isVideo only picks the label; the same mediaLength value prints as runtime or numOfPages,
    // and false here gives numOfPages.
    if (isVideo()) {
      sb.append(indentStr) ;
      sb.append("runtime:             " + mediaLength + "\n") ;
    }
    else {
      sb.append(indentStr) ;
      sb.append("numOfPages:          " + mediaLength + "\n") ;
    }
    
    if (isVideo()) {
      sb.append(indentStr) ;
      // Printed in hex as a bitmask, so videoFormatType 17 prints as 11.
      sb.append("videoFormatType(bitmask)   " + Long.toHexString(videoFormatType) + "\n") ;
    }
    else {
      sb.append(indentStr) ;
      sb.append("reserved(0):         0\n") ;
    }
    
    sb.append(indentStr) ;
    sb.append("salesType:           " + salesType + "\n") ;

    sb.append(indentStr) ;
    sb.append("firstPlayExpiration: " + firstPlayExpiration + "\n") ;
    
    // Under version 15, non-video records print three reserved lines in place of the charge model
    // and the two dates, so they have as many lines as video records.
    if (super.isSupportedVersion(15)) {
      if (isVideo()) {
        sb.append(indentStr) ;
        sb.append("chargeModel:\t" + chargeModel + "\n") ;
        sb.append(indentStr) ;
        sb.append("chargeDate:\t" + new Date(chargeDate) + "\n") ;
        sb.append(indentStr) ;
        sb.append("playableDate:\t" + new Date(playableDate) + "\n") ;
      }
      else {
        sb.append(indentStr) ;
        sb.append("reserved(0):         0\n") ;
        
        sb.append(indentStr) ;
        sb.append("reserved(0):         0\n") ;
        
        sb.append(indentStr) ;
        sb.append("reserved(0):         0\n") ;
      }
    }

    sb.append(indentStr) ;
    // Each timestamp is wrapped in java.util.Date, which treats the long as milliseconds since the
    // epoch.
    sb.append("expirationAbsolute:  " + new Date(expirationAbsolute) + "\n") ;

    sb.append(indentStr) ;
    sb.append("availabilityStartDate:" + new Date(availabilityStartDate) + "\n") ;

    sb.append(indentStr) ;
    sb.append("availabilityEndDate: " + new Date(availabilityEndDate) + "\n") ;

    if (isVideo()) {
      sb.append(indentStr) ;
      sb.append("aspectRatio:         " + aspectRatio + "\n") ;
    }
    else {
      sb.append(indentStr) ;
      sb.append("reserved(0):         0\n") ;
    }

    sb.append(indentStr) ;
    sb.append("drmContentPackageSize:" + drmContentPackageSize + "\n") ;

    sb.append(indentStr) ;
    // The SKU name renders one indent level deeper than this record's fields.
    sb.append("skuNameTLV:          " + skuNameTLV.toTlvString(indent+1) + "\n") ;
    
    // The reward lists render two levels deeper and the augmented description three, because
    // indent is raised before each group; indentStr keeps the original depth.
    indent += 2 ;
    sb.append(indentStr) ;
    if (rewardInfoList != null) {
      sb.append("rewardInfoList: " + rewardInfoList.toTlvString(indent) + "\n") ;
    }

    if (applicableRewardList != null) {
      sb.append("applicableRewardList: " + applicableRewardList.toTlvString(indent) + "\n") ;
    }
    
    indent++ ;
    if (augmentedDescriptionTLV != null) {
      sb.append("augmentedDescriptionTLV: " + augmentedDescriptionTLV.toTlvString(indent)) ;
    }
    return sb.toString() ;
  }
  
  /**
   * isVideo, isComics and isDetailedInfo all answer false here and only steer the labels in
   * toTlvString; pack reads the same bytes whatever they return.
   */
  public boolean isVideo() {
    return false ;
  }
  
  public boolean isComics() {
    return false ;
  }

  public boolean isDetailedInfo() {
    return false;
  }
  
}
