/*
 * Marks a ViewableMediaProductThinInfoTLV as a comic by answering true from isComics; decoding is
 * left to the superclass.
 */
package com.draratro.snei.np.nativeclient.tlv;

/**
 * Summary of a comic product.
 */
public class ComicProductThinInfoTLV extends ViewableMediaProductThinInfoTLV {

    public ComicProductThinInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    @Override
    public boolean isComics() {
        return true;
    }
}
