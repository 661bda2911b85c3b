/*
 * Decodes a voucher SKU record from a byte array and renders it as indented text. pack reads a
 * 57-byte SKU ID and an 8-byte release timestamp, then some version-gated 4-byte fields: product
 * type and annotation from version 4, and SKU type from version 5. It then passes the remaining
 * bytes to a TLVParser, which pulls the nested TLVs in a fixed order. For some nested TLVs, the
 * version decides whether getInstance or getOptionalInstance is used, and whether the bonus
 * digital copy is read depends on the SKU type read earlier in the same call. The setters let
 * callers fill some fields directly.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

public class VoucherSkuInfoTLV extends TLV {

  public final static int SKU_ID_LENGTH                = 57 ;
  
  /**
   * These fields are package-private, so other classes in this package can read or set them
   * without the getters.
   */
  String skuId                                  = null ;
  Date   releaseDate                            = null ;
  /**
   * Holds the value exposed as both product type and voucher type; getVoucherType and
   * setVoucherType use this same field.
   */
  private long productType /*voucherType*/      = 0 ;
  private long annotation                       = 0 ;
  private long skuType                          = 0 ;
  StringTLV serviceProviderName                 = null ;
  StringTLV productName                         = null ;
  StringTLV skuName                             = null ;
  StringTLV productImage  /*imageUrl*/          = null ;
  StringTLV productShortDesc /*shortDescription*/     = null ;
  StringTLV productLongDesc /*LongDescription*/       = null ;
  ContentRatingInfoTLV contentRating /*contentRatingInfo*/ = null ;
  StringTLV legalDescription                            = null ;
  private VoucherSkuVideoSubInfoTLV videoSubInfo /*voucherSkuVideoSubInfo*/     = null ;
  private VoucherSkuComicSubInfoTLV comicSubInfo /*voucherSkuComicSubInfo*/     = null ;
  private ListTLV rewardInfoTLV             = null ;
  private BonusDigitalCopyInfoTLV bonusDigitalCopyTLV  = null ;
  
  public String   getSkuId()                             {return skuId ;}
  public Date     getReleaseDate()                       {return releaseDate ;}
  public long     getProductType()                       {return productType ;}
  public long     getVoucherType()                       {return productType ;}
  
  public long     getAnnotation()                        {return annotation ;}
  public long     getSkuType()                           {return skuType ;}
  public StringTLV getServiceProviderName()              {return serviceProviderName ;}
  public StringTLV getProductName()                      {return productName ;}
  public StringTLV getSkuName()                          {return skuName ;}
  /**
   * getProductImage and getImageUrl return the same productImage TLV; likewise getVideoSubInfo
   * forwards to getVoucherSkuVideoSubInfoTLV.
   */
  public StringTLV getProductImage()                    {return getImageUrl() ;}
  public StringTLV getImageUrl()                         {return productImage ;}
  public StringTLV getProductShortDesc()                 {return productShortDesc ;}
  public StringTLV getProductLongDesc()                  {return productLongDesc ;}
  public ContentRatingInfoTLV getContentRating()         {return contentRating ;}
  public StringTLV getLegalDescription()                 {return legalDescription ;}
  
  public VoucherSkuVideoSubInfoTLV getVideoSubInfo() {return getVoucherSkuVideoSubInfoTLV();}
  public VoucherSkuVideoSubInfoTLV getVoucherSkuVideoSubInfoTLV(){return videoSubInfo;}
  public VoucherSkuComicSubInfoTLV getVoucherSkuComicSubInfo() {return comicSubInfo ;}
  public ListTLV    getRewardInfoTLV()                   {return rewardInfoTLV ;}
  public BonusDigitalCopyInfoTLV getBonusDigitalCopyTLV() {return bonusDigitalCopyTLV ;}
  
  
  /**
   * The setters store values without the version checks that pack applies, so toTlvString still
   * prints productType and skuType only when the checks for 4 and 5 pass.
   */
  public void setVoucherType(long voucherType) {
      productType = voucherType ;
  }
  
  public void setAnnotation(long annotation) {
    this.annotation = annotation ;
  }
  
  public void setSkuType(long skuType) {
    this.skuType = skuType ;
  }
  
  public void setVideoSubInfo(VoucherSkuVideoSubInfoTLV videoSubInfo) {
    this.videoSubInfo = videoSubInfo ;
  }
  
  public VoucherSkuInfoTLV(Tag tag) {
    super(tag);
  }
  
  public VoucherSkuInfoTLV() {
    this(Tag.VOUCHER_SKU_INFO_TLV) ;
  }
  
  

  @Override
  public int pack(byte[] source) throws NativeClientException {
    
    int tlvSize = super.pack(source) ;
    
    // skip the 4-byte total size field
    int offset = HEADER_LENGTH ;

    skuId                = createString(source, offset, SKU_ID_LENGTH) ;
    offset += SKU_ID_LENGTH ;
    
    // The timestamp is wrapped in a Date, which reads the long as milliseconds since the epoch;
    // the literal 8 is the timestamp width, since no length constant is declared for it.
    releaseDate          = new Date(
                            BinaryUtil.getTimestamp(source, offset)) ;
    offset += 8 ;
    
    // Product type and annotation are present only from version 4; below it both stay 0 and the
    // nested TLVs start 8 bytes earlier.
    if (super.isSupportedVersion(4)) {
      productType /*voucherType*/      = BinaryUtil.getUInt32(source, offset) ;
      offset                           += 4 ;
      setAnnotation(                      BinaryUtil.getUInt32(source, offset)) ;
      offset                           += 4 ;
    }
    
    // SKU type is read from version 5 onward and must be set before the bonus check below, which
    // tests it.
    if (super.isSupportedVersion(5)) {
      setSkuType(                        BinaryUtil.getUInt32(source, offset)) ;
      offset                           += 4 ;
    }
    
    // The parser starts right after the last fixed field present: HEADER_LENGTH + 65 with no gated
    // fields, + 73 with only the version 4 fields, and + 77 when both gates pass.
    TLVParser parser = new TLVParser(source, offset, protocolVersion) ;
    
    // The nested TLVs from service provider name through content rating are requested in this
    // fixed order, each with getInstance.
    serviceProviderName = (StringTLV)parser.getInstance(Tag.SP_NAME_TLV) ;
    productName         = (StringTLV)parser.getInstance(Tag.PRODUCT_NAME_TLV) ;
    skuName             = (StringTLV)parser.getInstance(Tag.SKU_NAME_TLV) ;
    productImage        = (StringTLV)parser.getInstance(Tag.IMAGE_URL_TLV) ;
    productShortDesc    = (StringTLV)parser.getInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV) ;
    productLongDesc     = (StringTLV)parser.getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV) ;
    contentRating       = (ContentRatingInfoTLV)parser.getInstance(Tag.CONTENT_RATING_INFO_TLV) ;
    
    // From version 12, the legal description and the reward list are fetched with
    // getOptionalInstance; below that version, getInstance is used.
    if (super.isSupportedVersion(12)) {
      legalDescription    = (StringTLV)parser.getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV) ;
    }
    else {
      legalDescription    = (StringTLV)parser.getInstance(Tag.LEGAL_DESCRIPTION_TLV) ;
    }
    
    // Video sub-info is requested before comic sub-info; both use getOptionalInstance, and
    // toTlvString prints each one only if it is non-null.
    videoSubInfo        = (VoucherSkuVideoSubInfoTLV)parser.getOptionalInstance(Tag.VOUCHER_SKU_VIDEO_SUB_INFO_TLV) ;
    comicSubInfo        = (VoucherSkuComicSubInfoTLV)parser.getOptionalInstance(Tag.VOUCHER_SKU_COMIC_SUB_INFO_TLV) ;
        
    if (super.isSupportedVersion(12)) {
      rewardInfoTLV       = (ListTLV)parser.getOptionalInstance(Tag.LIST, Tag.REWARD_INFO_TLV) ;
    }
    else {
      rewardInfoTLV       = (ListTLV)parser.getInstance(Tag.LIST, Tag.REWARD_INFO_TLV) ;
    }
    
    // The bonus digital copy is requested only when version 5 is supported and skuType, read
    // earlier in this call, equals 6; for skuType 5, or under version 4, it is not requested.
    if (super.isSupportedVersion(5) && getSkuType()==6) {
      bonusDigitalCopyTLV = (BonusDigitalCopyInfoTLV)parser.getInstance(Tag.BONUS_DIGITALCOPY_TLV) ;
    }
    
    // Returns the size from the superclass pack, which is not changed by how many bytes the nested
    // TLVs used.
    return tlvSize ;
    
  }

  @Override
  public String toTlvString(int indent) {
    // Prints the fields in the same order as pack, with the version 4 and 5 lines gated the same
    // way as in pack.
    StringBuilder sb = super.toTlvHeaderString(indent) ;
    String indentStr = super.getIndentStr(indent) ;
    
    sb.append(indentStr) ;
    sb.append("skuId:               " + skuId + "\n") ;

    sb.append(indentStr) ;
    sb.append("releaseDate:         " + releaseDate + "\n") ;

    if (isSupportedVersion(4)) {
      sb.append(indentStr) ;
      sb.append("productType:         " + productType + "\n") ;

      sb.append(indentStr) ;
      // The annotation is cast to int and shown in binary, so 6 prints as 110.
      sb.append("annotations:         " + Integer.toBinaryString((int)annotation) + "\n") ;
    }

    if (isSupportedVersion(5)) {
      sb.append(indentStr) ;
      sb.append("skuType:         " + skuType + "\n") ;
    }

    // Nested TLVs render one level deeper than this record's own lines, which keep the indentStr
    // computed for the original indent.
    indent++ ;

    sb.append(indentStr) ;
    sb.append("serviceProviderName: " + serviceProviderName.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("productName:         " + productName.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("skuName:             " + skuName.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("imageUrl:            " + productImage.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("shortDescription:    " + productShortDesc.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("LongDescription:     " + productLongDesc.toTlvString(indent) + "\n") ;

    sb.append(indentStr) ;
    sb.append("contentRatingInfo:   " + contentRating.toTlvString(indent) + "\n") ;

    // The legal description and the sub-infos may be null here, so each is printed only when
    // present.
    if (legalDescription != null) {
      sb.append(indentStr) ;
      sb.append("legalDescription:    " + legalDescription.toTlvString(indent) + "\n") ;
    }

    if (videoSubInfo != null) {
      sb.append(indentStr) ;
      sb.append("voucherSkuVideoSubInfo:" + videoSubInfo.toTlvString(indent) + "\n") ;
    }

    if (comicSubInfo != null) {
      sb.append(indentStr) ;
      sb.append("voucherSkuComicSubInfo:" + comicSubInfo.toTlvString(indent) + "\n") ;
    }
  
    // The reward list and the bonus digital copy render two levels deeper than this record's own
    // lines.
    indent++ ;
    if (rewardInfoTLV != null) {
      sb.append("rewardInfoList: " + rewardInfoTLV.toTlvString(indent) + "\n") ;
    }
    
    if (bonusDigitalCopyTLV != null) {
      sb.append(indentStr) ;
      sb.append("bonusDigitalCopyTLV:" + bonusDigitalCopyTLV.toTlvString(indent) + "\n") ;
    }
      
    return sb.toString() ;
  }
}
