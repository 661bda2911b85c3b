/*
 * Decodes a product summary from a TLV buffer. pack reads a 4-byte product type and then asks a
 * TLVParser for optional video, game and comic thin-info children. From version 12 it also asks
 * for an optional search score. toTlvString prints the type and then each child that is not null.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class ProductThinInfoTLV extends TLV {

    public static final int PRODUCT_TYPE_LENGTH = 4;

    /**
     * Read as an unsigned 32-bit value. It is stored as given; pack does not use it to decide
     * which child to look for.
     */
    private long productType = 0;

    private VideoProductThinInfoTLV videoProductThinInfo = null;

    private GameProductThinInfoTLV gameProductThinInfo = null;
    
    private ComicProductThinInfoTLV comicProductThinInfo = null;
    
    private UInt32TLV searchScore = null;

    // ---------------------------------------------------------------------------------------------
    // getter

    public long getProductType() {
        return productType;
    }

    public GameProductThinInfoTLV getGameProductThinInfo() {
        return gameProductThinInfo;
    }

    public VideoProductThinInfoTLV getVideoProductThinInfo() {
        return videoProductThinInfo;
    }
    
    public ComicProductThinInfoTLV getComicProductThinInfo() {
        return comicProductThinInfo;
    }
    
    public UInt32TLV getSearchScore() {
        return searchScore;
    }
    // ---------------------------------------------------------------------------------------------
    // TLV

    public ProductThinInfoTLV() {
        this(Tag.PRODUCT_THIN_INFO_TLV);
    }

    public ProductThinInfoTLV(Tag tag) {
        super(tag);
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {

        int length = super.pack(data);
        // skip the TLV header
        int offset = HEADER_LENGTH;

        // The type occupies the first 4 bytes after the header, so the nested parser starts at
        // HEADER_LENGTH + 4.
        productType = BinaryUtil.getUInt32(data, offset);
        offset += PRODUCT_TYPE_LENGTH;

        TLVParser p = new TLVParser(data, offset, protocolVersion);

        // All three kinds of thin info are asked for in the order video, game, comic. Each field
        // is left null when getOptionalInstance finds no match.
        videoProductThinInfo = (VideoProductThinInfoTLV) p
                .getOptionalInstance(Tag.VIDEO_PRODUCT_THIN_INFO_TLV);
        gameProductThinInfo = (GameProductThinInfoTLV) p
                .getOptionalInstance(Tag.GAME_PRODUCT_THIN_INFO_TLV);
        comicProductThinInfo = (ComicProductThinInfoTLV) p
                .getOptionalInstance(Tag.COMIC_PRODUCT_THIN_INFO_TLV);
        // Below version 12 searchScore is never looked for and stays null, so toTlvString prints
        // no score line.
        if(super.isSupportedVersion(12))
        {
            searchScore = (UInt32TLV) p
                    .getOptionalInstance(Tag.SEARCH_SCORE_TLV);
        }
        
        return length;
    }

    @Override
    public String toTlvString(int indentDepth) {

        StringBuilder sb = super.toTlvHeaderString(indentDepth);
        final String indent = super.getIndentStr(indentDepth);
        indentDepth++;
        sb.append(indent).append("productType:         " + productType + "\n");
        // One indent precedes the whole run of children, and each child is printed one level
        // deeper than productType.
        sb.append(indent);
        if (videoProductThinInfo != null) {

            sb.append("videoProductThinInfo ");
            sb.append(videoProductThinInfo.toTlvString(indentDepth) + "\n");

        }
        if (gameProductThinInfo != null) {

            sb.append("gameProductThinInfo ");
            sb.append(gameProductThinInfo.toTlvString(indentDepth) + "\n");

        }
        if (comicProductThinInfo != null) {

            sb.append("comicProductThinInfo ");
            sb.append(comicProductThinInfo.toTlvString(indentDepth) + "\n");

        }
        if(searchScore != null)
        {
            sb.append("searchScore ");
            sb.append(searchScore.toTlvString(indentDepth) + "\n");
        }
        return sb.toString();
    }

}
