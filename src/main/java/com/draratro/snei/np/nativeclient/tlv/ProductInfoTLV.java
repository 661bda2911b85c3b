/*
 * Decodes full product info: pack reads a 4-byte product type after the header, then asks one
 * parser starting at byte 8 for an optional video info TLV and then an optional game info TLV. The
 * class has no getters, so toTlvString is the only reader of these fields; it prints the type and
 * each part found, one level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Full product info: a 4-byte product type, then the info of the one kind the product is.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t productType;
 * 	TLV[VIDEO_PRODUCT_INFO_TLV] videoProductInfo; //optional
 * 	TLV[GAME_PRODUCT_INFO_TLV] gameProductInfo; //optional
 * }
 * </pre>
 */
public class ProductInfoTLV extends TLV {

    public static final int PRODUCT_TYPE_LENGTH = 4;

    private long productType = 0;

    private VideoProductInfoTLV videoProductInfo = null;

    private GameProductInfoTLV gameProductInfo = null;

    public ProductInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {
        int length = super.pack(data);
        productType = BinaryUtil.getUInt32(data, HEADER_LENGTH);
        TLVParser p = new TLVParser(data, HEADER_LENGTH + PRODUCT_TYPE_LENGTH, protocolVersion);
        // Video is asked for first, matching the struct order; productType does not choose which
        // one is read, so both are tried and either may stay null.
        videoProductInfo = (VideoProductInfoTLV) p.getOptionalInstance(Tag.VIDEO_PRODUCT_INFO_TLV);
        gameProductInfo = (GameProductInfoTLV) p.getOptionalInstance(Tag.GAME_PRODUCT_INFO_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {
        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        // productType is printed as its raw number.
        sb.append(getIndentStr(indentDepth)).append("productType: " + productType + "\n");
        if (videoProductInfo != null) {
            sb.append(videoProductInfo.toTlvString(indentDepth + 1));
        }
        if (gameProductInfo != null) {
            sb.append(gameProductInfo.toTlvString(indentDepth + 1));
        }
        return sb.toString();
    }
}
