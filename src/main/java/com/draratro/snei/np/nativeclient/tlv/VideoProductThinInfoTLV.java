/*
 * Video product summary. isVideo returning true makes ViewableMediaProductThinInfoTLV.pack look
 * for an optional TV_INFO_TLV.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Summary of a video product.
 */
public class VideoProductThinInfoTLV extends ViewableMediaProductThinInfoTLV {

    public VideoProductThinInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    @Override
    public boolean isVideo() {
        return true;
    }
}
