/*
 * Parses the summary fields shared by video and comic products. pack reads two unsigned 32-bit
 * fields at fixed offsets. It then uses one TLVParser, whose position moves past each TLV it
 * returns, so the lookups must stay in struct order. isVideo, overridden by video subclasses,
 * decides whether a TV info TLV is looked for. getCommonTLVSize gives subclasses the offset at
 * which to start their own parser. toTlvString prints the fields, requiring pack to have run
 * first.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Summary of a video or comic product.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t originalReleaseYear;
 * 	uint32_t videoType;
 * 	TLV[PRODUCT_ID_TLV] productId;
 * 	TLV[PRODUCT_NAME_TLV] productName;
 * 	TLV[IMAGE_URL_TLV] imageUrl; //optional
 * 	TLV[PRODUCT_SHORT_DESCRIPTION_TLV] productShortDescription; //optional
 * 	TLV[PREVIEW_URL_TLV] previewUrl; //optional
 * 	TLV[SP_NAME_TLV] spName; //optional
 * 	TLV[PRODUCTION_COMPANY_TLV] productionCompany; //optional
 * 	TLV[TV_INFO_TLV] tvInfo; //optional, video only
 * 	TLV[LIST] contentRatingInfoList; //optional, of CONTENT_RATING_INFO_TLV
 * }
 * </pre>
 *
 * The full product info (subclass) carries its own TLVs after these, parsed from the same
 * getCommonTLVSize offset.
 */
public class ViewableMediaProductThinInfoTLV extends TLV {

    public static final int ORIGINAL_RELEASE_YEAR_LENGTH = 4;

    public static final int VIDEO_TYPE_LENGTH = 4;

    private long originalReleaseYear = 0;

    private long videoType = 0;

    private StringTLV productIdTLV = null;

    private StringTLV productName = null;

    private StringTLV imageUrlTLV = null;

    private StringTLV productShortDescription = null;

    private StringTLV previewUrlTLV = null;

    private StringTLV spNameTLV = null;

    private StringTLV productionCompanyTLV = null;

    private TvInfoTLV tvInfoTLV = null;

    private ListTLV contentRatingInfoList = null;

    public ViewableMediaProductThinInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    public long getOriginalReleaseYear() {
        return originalReleaseYear;
    }

    public long getVideoType() {
        return videoType;
    }

    public StringTLV getProductIdTLV() {
        return productIdTLV;
    }

    public StringTLV getProductName() {
        return productName;
    }

    public StringTLV getImageUrlTLV() {
        return imageUrlTLV;
    }

    public StringTLV getProductShortDescription() {
        return productShortDescription;
    }

    public StringTLV getPreviewUrlTLV() {
        return previewUrlTLV;
    }

    public StringTLV getSpNameTLV() {
        return spNameTLV;
    }

    public StringTLV getProductionCompanyTLV() {
        return productionCompanyTLV;
    }

    public TvInfoTLV getTvInfoTLV() {
        return tvInfoTLV;
    }

    public ListTLV getContentRatingInfoList() {
        return contentRatingInfoList;
    }

    public boolean isVideo() {
        return false;
    }

    public boolean isComics() {
        return false;
    }

    /**
     * HEADER_LENGTH + 4 + 4: the end of the fixed fields. A subclass parser starting here searches
     * forward by tag, so it skips the TLVs read below.
     */
    @Override
    public int getCommonTLVSize() {
        return HEADER_LENGTH + ORIGINAL_RELEASE_YEAR_LENGTH + VIDEO_TYPE_LENGTH;
    }

    @Override
    public int pack(byte[] data) throws NativeClientException {
        int length = super.pack(data);
        // Fixed fields sit right after the header in struct order, each advancing the offset by
        // its width.
        int offset = HEADER_LENGTH;
        originalReleaseYear = BinaryUtil.getUInt32(data, offset);
        offset += ORIGINAL_RELEASE_YEAR_LENGTH;
        videoType = BinaryUtil.getUInt32(data, offset);
        offset += VIDEO_TYPE_LENGTH;

        TLVParser parser = new TLVParser(data, offset, protocolVersion);
        // Required: getInstance throws NativeClientException when no PRODUCT_ID_TLV or
        // PRODUCT_NAME_TLV follows. Each later lookup starts after the end of the last TLV found.
        productIdTLV = (StringTLV) parser.getInstance(Tag.PRODUCT_ID_TLV);
        productName = (StringTLV) parser.getInstance(Tag.PRODUCT_NAME_TLV);
        // When an optional TLV is absent, the scan runs to the end of data, consumes nothing and
        // yields null. The next lookup then starts again right after the product name. A TLV whose
        // length runs past the data still throws during that scan.
        imageUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.IMAGE_URL_TLV);
        productShortDescription = (StringTLV) parser
                .getOptionalInstance(Tag.PRODUCT_SHORT_DESCRIPTION_TLV);
        previewUrlTLV = (StringTLV) parser.getOptionalInstance(Tag.PREVIEW_URL_TLV);
        spNameTLV = (StringTLV) parser.getOptionalInstance(Tag.SP_NAME_TLV);
        productionCompanyTLV = (StringTLV) parser.getOptionalInstance(Tag.PRODUCTION_COMPANY_TLV);
        // Only video subclasses look for TV info; for others tvInfoTLV stays null, even if a
        // TV_INFO_TLV is present.
        if (isVideo()) {
            tvInfoTLV = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
        }
        // Takes a LIST only when the uint16 after its header is CONTENT_RATING_INFO_TLV. A LIST of
        // other items is skipped, and the scan goes on past it.
        contentRatingInfoList = (ListTLV) parser.getOptionalInstance(Tag.LIST,
                Tag.CONTENT_RATING_INFO_TLV);
        return length;
    }

    @Override
    public String toTlvString(int indentationLevel) {
        StringBuilder sb = super.toTlvHeaderString(indentationLevel);
        String indentStr = getIndentStr(indentationLevel);
        int sub = indentationLevel + 1;
        sb.append(indentStr).append("originalReleaseYear: " + originalReleaseYear + "\n");
        sb.append(indentStr).append("videoType:           " + videoType + "\n");
        // productId and productName are printed without a null check, since pack either sets them
        // or throws.
        sb.append(indentStr).append("productId:" + productIdTLV.toTlvString(sub) + "\n");
        sb.append(indentStr).append("productName:" + productName.toTlvString(sub) + "\n");
        // Optional TLVs are printed only when present.
        for (TLV tlv : new TLV[] {imageUrlTLV, productShortDescription, previewUrlTLV,
                spNameTLV, productionCompanyTLV, tvInfoTLV, contentRatingInfoList}) {
            if (tlv != null) {
                sb.append(tlv.toTlvString(sub));
            }
        }
        return sb.toString();
    }
}
