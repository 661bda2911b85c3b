/*
 * Game variant of the voucher SKU sub-info TLV: the no-argument constructor uses the game sub-info
 * tag and only isGame answers true.
 */
package com.draratro.snei.np.nativeclient.tlv;

public class VoucherSkuGameSubInfoTLV extends VoucherSkuViewableMediaSubInfoTLV {

  public VoucherSkuGameSubInfoTLV(Tag tag) {
    super(tag);
  }

  public VoucherSkuGameSubInfoTLV() {
    this(Tag.VOUCHER_SKU_GAME_SUB_INFO_TLV) ;
  }

  @Override
  public boolean isComics() {
    return false ;
  }

  @Override
  public boolean isVideo() {
    return false ;
  }

  @Override
  public boolean isGame() {
    return true ;
  }  
}
