package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.util.List;

/**
 * This is the object which represents the ViewableMediaProductInfo TLV.
 */
public class ViewableMediaProductInfoTLV extends ViewableMediaProductThinInfoTLV {

    private StringTLV productLongDescription = null;

    private StringTLV copyRightNotice = null;

    private StringTLV legalDescription = null;

    private ListTLV videoSkuInfoTLVList = null;
    
    private ListTLV comicSkuInfoTLVList = null;

    private ListTLV genreList = null;

    private ListTLV castList = null;

    private ListTLV crewList = null;

    /**
     * This constructor is called by any sub-objects which extend this 
     * object. It is required so we can associate the sub-objects with
     * the correct tag type, which in these cases is encoded in the
     * super ViewableMediaProductInfo TLV. 
     */
    public ViewableMediaProductInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    /**
     * Return the ProductLongDescription TLV contained in this TLV.
     * @return the ProductLongDescription TLV contained in this TLV.
     */
    public StringTLV getProductLongDescription() {
        return productLongDescription;
    }

    /**
     * Return the videoSkuInfo TLV contained in this TLV.
     * @return the videoSkuInfo TLV contained in this TLV, or null if not
     * present.
     */
    public ListTLV getVideoSkuInfoTLVList() {
        return videoSkuInfoTLVList;
    }

    /**
     * Return the genreList TLV contained in this TLV.
     * @return the genreList TLV contained in this TLV.
     */
    public ListTLV getGenreTLVList() {
        return genreList;
    }

    /**
     * Return the castList TLV contained in this TLV.
     * @return the castList TLV contained in this TLV.
     */
    public ListTLV getCastTLVList() {
        return castList;
    }

    /**
     * Return the crewList TLV contained in this TLV.
     * @return the crewList TLV contained in this TLV.
     */
    public ListTLV getCrewTLVList() {
        return crewList;
    }
    
    /**
     * Return the copyRightNotice TLV contained in this TLV.
     * @return the copyRightNotice TLV contained in this TLV.
     */
    public StringTLV getCopyRightNotice() {
        return copyRightNotice;
    }
    
    /**
     * Return the legalDescription TLV contained in this TLV.
     * @return the legalDescription TLV contained in this TLV.
     */
    public StringTLV getLegalDescription() {
        return legalDescription;
    }

    /**
     * Return the comicsSkuInfo TLV contained in this TLV.
     * @return the comicsSkuInfo TLV contained in this TLV, or null if not
     * present.
     */
    public ListTLV getComicSkuInfoTLVList() {
        return comicSkuInfoTLVList;
    }
    
    /**
     * Sets the copyRightNotice.
     * @param copyRightNotice
     */
    public void setCopyRightNotice(StringTLV copyRightNotice) {
    	this.copyRightNotice = copyRightNotice;
    }
    
    /**
     * Sets the legalDescription
     * @param legalDescription
     */
    public void setLegalDescription(StringTLV legalDescription) {
    	this.legalDescription = legalDescription;
    }

    /**
     * Unpack the bytes contained in the provided byte array and use 
     * them to populate the fields in this TLV object. Note that the 
     * bytes are copied and only the values are retained with this object. 
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {
        int startIndex = super.pack(data);

        // Nested TLVs begin right after the fixed fields of the thin-info superclass, at the
        // offset its getCommonTLVSize reports.
        int indexOffset = super.getCommonTLVSize();
        TLVParser parser = new TLVParser(data, indexOffset, protocolVersion);
        
        this.productLongDescription = (StringTLV) parser.
            getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV);
        
        this.legalDescription = (StringTLV) parser
                .getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV);
        
        // copyRightNotice is optional from protocol version 12 on
		if (super.isSupportedVersion(12)) {
			this.copyRightNotice = (StringTLV) parser
					.getOptionalInstance(Tag.COPY_RIGHT_NOTICE_TLV);
		} else {
			this.copyRightNotice = (StringTLV) parser
					.getInstance(Tag.COPY_RIGHT_NOTICE_TLV);
		}
		
        // Every LIST TLV is collected and then sorted by inner tag below. The double cast through
        // the raw List changes the element type without a check.
        List<ListTLV> listOfListTLVs = 
            (List<ListTLV>) (List) parser.getInstances(Tag.LIST);
        // If two lists carry the same inner tag, the later one overwrites the earlier. Lists with
        // any other inner tag are ignored, and a list that is not found leaves its field null.
        for (int i = 0; i < listOfListTLVs.size(); i++) {
            ListTLV listTLV = (ListTLV) listOfListTLVs.get(i);
            if (listTLV.getInnerTag() == Tag.VIDEO_SKU_INFO_TLV) {
                this.videoSkuInfoTLVList = listTLV;
            }
            else if (listTLV.getInnerTag() == Tag.GENRE_TLV) {
                this.genreList = listTLV;
            }
            else if (listTLV.getInnerTag() == Tag.CAST_TLV) {
                this.castList = listTLV;
            }
            else if (listTLV.getInnerTag() == Tag.CREW_TLV) {
                this.crewList = listTLV;
            }
            else if (listTLV.getInnerTag() == Tag.COMIC_SKU_INFO_TLV) {
                this.comicSkuInfoTLVList = listTLV;
            }
        }

        return startIndex;
    }

    /**
     * Return a string which is a presentation of all values of 
     * this TLV.
     * @return a formatted string which contains all of the values held
     * in this TLV.
     */
    @Override
    public String toTlvString(int indentationLevel) {
        StringBuilder sb = new StringBuilder();
        String indentStr;
        sb.append(super.toTlvString(indentationLevel));
        indentStr = getIndentStr(indentationLevel);
        // Incremented after indentStr is taken, so nested TLVs render one level deeper than this
        // TLV's lines.
        indentationLevel++;
        sb.append(indentStr);
        sb.append("productLongDescription:" + 
            this.productLongDescription.toTlvString(indentationLevel)+"\n");
        sb.append(indentStr);
        if(this.copyRightNotice != null){
        	 sb.append("copyRightNotice:    " + 
             this.copyRightNotice.toTlvString(indentationLevel)+"\n");
             sb.append(indentStr);
        }
        if(this.legalDescription != null){
       	 sb.append("legalDescription:   " + 
            this.legalDescription.toTlvString(indentationLevel)+"\n");
            sb.append(indentStr);
       }     
        // Only the SKU list matching isVideo is printed. The other is never shown, even if it was
        // parsed.
        if (isVideo()) {
            sb.append("videoSkuInfoTLVList:" + 
                (this.videoSkuInfoTLVList == null ? null :
                this.videoSkuInfoTLVList.toTlvString(indentationLevel))+"\n");
        }
        else {
            sb.append("comicSkuInfoTLVList:" + 
                (this.comicSkuInfoTLVList == null ? null :
                this.comicSkuInfoTLVList.toTlvString(indentationLevel))+"\n");
        }
        sb.append(indentStr);
        sb.append("genreList:          " + 
            this.genreList.toTlvString(indentationLevel)+"\n");
        sb.append(indentStr);
        sb.append("castList:           " + 
            this.castList.toTlvString(indentationLevel)+"\n");
        sb.append(indentStr);
        sb.append("crewList:           " + 
            this.crewList.toTlvString(indentationLevel)+"\n");
        return sb.toString();
    }
}
