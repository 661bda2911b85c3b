/*
 * Comic variant of the voucher SKU sub-info TLV: the no-argument constructor uses the comic
 * sub-info tag, only isComics answers true, and the page count comes from the media length.
 */
package com.draratro.snei.np.nativeclient.tlv;

public class VoucherSkuComicSubInfoTLV extends VoucherSkuViewableMediaSubInfoTLV {

  public long getNumberOfPages(){return getMediaLength();}

  
  public VoucherSkuComicSubInfoTLV(Tag tag) {
    super(tag);
  }

  public VoucherSkuComicSubInfoTLV() {
    this(Tag.VOUCHER_SKU_COMIC_SUB_INFO_TLV) ;
  }

  @Override
  public boolean isComics() {
    return true ;
  }

  @Override
  public boolean isVideo() {
    return false;
  }

  @Override
  public boolean isGame() {
    return false ;
  }  
}
