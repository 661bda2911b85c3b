/*
 * Video variant of the voucher SKU sub-info TLV: the no-argument constructor uses the video
 * sub-info tag and only isVideo answers true.
 */
package com.draratro.snei.np.nativeclient.tlv;

public class VoucherSkuVideoSubInfoTLV extends VoucherSkuViewableMediaSubInfoTLV {

  public VoucherSkuVideoSubInfoTLV(Tag tag) {
    super(tag);
  }

  public VoucherSkuVideoSubInfoTLV() {
    this(Tag.VOUCHER_SKU_VIDEO_SUB_INFO_TLV) ;
  }

  @Override
  public boolean isComics() {
    return false ;
  }

  @Override
  public boolean isVideo() {
    return true ;
  }

  @Override
  public boolean isGame() {
    return false ;
  }  
  
}
