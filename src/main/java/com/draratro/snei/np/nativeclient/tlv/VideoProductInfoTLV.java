/*
 * Full video product info. isVideo returning true marks the product as video for code that checks
 * it.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Full info of a video product.
 */
public class VideoProductInfoTLV extends ViewableMediaProductInfoTLV {

    /**
     * The no-argument form fixes the tag to VIDEO_PRODUCT_INFO_TLV.
     */
    public VideoProductInfoTLV() {
        this(Tag.VIDEO_PRODUCT_INFO_TLV);
    }

    public VideoProductInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
