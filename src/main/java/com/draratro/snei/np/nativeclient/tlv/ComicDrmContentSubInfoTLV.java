package com.draratro.snei.np.nativeclient.tlv;

/**
 * The ComicDrmContentSubInfo TLV: the viewable-media sub info of a comic.
 */
public class ComicDrmContentSubInfoTLV extends ViewableMediaDrmContentSubInfoTLV {

    public ComicDrmContentSubInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    @Override
    public boolean isComics() {
        return true;
    }
}
