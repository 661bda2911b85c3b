/*
 * Decodes a promotional SKU reference from a TLV buffer. It holds only two fixed-width ids, a
 * 57-byte SKU id followed by a 49-byte product id, and has no nested children. toTlvString prints
 * both ids.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

public class PromoSkuTLV extends TLV {

    private static final int PROMO_PRODUCT_ID_LENGTH = 49;

    private static final int PROMO_SKU_ID_LENGTH = 57;

    private String skuId;
    
    private String productId;

    public PromoSkuTLV(Tag tag) {
        super(tag);
    }

    public PromoSkuTLV(){
        super(Tag.PROMO_SKU_TLV);
    }

    

    @Override
    public int pack(byte[] bytes) throws NativeClientException {

        // Unlike the other TLVs here, this does not call super.pack. It stores the buffer itself
        // and returns the length from checkTagAndLength instead.
        this.bytes = bytes;
		// skip the TLV header
		int offset = HEADER_LENGTH;
		int length = super.checkTagAndLength(bytes);

        // The SKU id comes before the product id in the buffer, although the constants are
        // declared the other way round.
        skuId = createString(bytes, offset, PROMO_SKU_ID_LENGTH);
        offset += PROMO_SKU_ID_LENGTH;
        productId = createString(bytes, offset, PROMO_PRODUCT_ID_LENGTH);
        offset += PROMO_PRODUCT_ID_LENGTH;


        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {

        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        final String indent = super.getIndentStr(indentDepth);
        sb.append(indent).append("skuId:        " + skuId + "\n");
        sb.append(indent).append("productId:        " + productId + "\n");
  
        return sb.toString();
    }
    
    public String getSkuId()
    {
        return skuId;
    }
    
    public String getProductId()
    {
        return productId;
    }
}
