package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * This is the object which represents the ViewableMediaDrmContentSubInfo TLV.
 */
public class ViewableMediaDrmContentSubInfoTLV extends TLV {

    /**
     * These widths are used both by pack and by getCommonTLVSize. Changing one moves every later
     * offset, and the two methods must stay in step.
     */
    public static final int SALES_TYPE_LENGTH = 4;

    public static final int FIRST_PLAY_EXPIRATION_LENGTH = 4;

    public static final int RUNTIME_LENGTH = 4;

    public static final int STARTED_STREAMING_FLAG_LENGTH = 4;

    private long salesType = 0;

    private long firstPlayExpiration = 0;

    private long runtime = 0;

    private long startedstreamingflag = 0;

    private StringTLV fileIdTLV = null;

    private StringTLV lcid = null;

    private StringTLV productName = null;

    private StringTLV productionCompany = null;

    private TvInfoTLV tvInfo = null;
    
    private ComicsInfoTLV comicInfo = null;

    /**
     * This constructor is called by any sub-objects which extend this
     * object. It is required so we can associate the sub-objects with
     * the correct tag type, which in these cases is encoded in the
     * super ViewableMediaDrmContentSubInfo TLV.
     */
    public ViewableMediaDrmContentSubInfoTLV(Tag desiredType) {
        super(desiredType);
    }

    /**
     * Return the salesType field of this TLV.
     * @return the salesType field of this TLV.
     */
    public long getSalesType(){
        return salesType;
    }
    
    /**
     * Return the firstPlayExpiration field of this TLV.
     * @return the firstPlayExpiration field of this TLV.
     */
    public long getFirstPlayExpiration() {
        return firstPlayExpiration;
    }

    /**
     * Return the runtime field of this TLV.
     * @return the runtime field of this TLV.
     */
    public long getRuntime() {
        return runtime;
    }

    /**
     * Return the startedstreamingflag field of this TLV.
     * @return the startedstreamingflag field of this TLV.
     */
    public long getStartedStreamingFlag() {
        return startedstreamingflag;
    }

    /**
     * Return the fileIdTLV of this TLV.
     * @return the fileIdTLV of this TLV.
     */
    public StringTLV getFileIdTLV() {
        return fileIdTLV;
    }

    /**
     * Return the lcid of this TLV.
     * @return the lcid of this TLV.
     */
    public StringTLV getLcid() {
        return lcid;
    }

    /**
     * Return the productName of this TLV.
     * @return the productName of this TLV.
     */
    public StringTLV getProductName() {
        return productName;
    }

    /**
     * Return the tvInfo of this TLV.
     * @return the tvInfo of this TLV.
     */
    public TvInfoTLV getTvInfo() {
        return tvInfo;
    }
    
    /**
     * Return the comicsInfo of this TLV.
     * @return the comicsInfo of this TLV.
     */
    public ComicsInfoTLV getComicInfo() {
        return comicInfo;
    }

    /**
     * Return the productionCompany of this TLV.
     * @return the productionCompany of this TLV.
     */
    public StringTLV getProductionCompany() {
        return productionCompany;
    }
    
    /**
     * Sets the sales type.
     * @param salesType 
     */
    public void setSalesType(long salesType) {
    	this.salesType = salesType;
    }
    
    /**
     * Sets the first play expiration
     * @param firstPlayExpiration
     */
    public void setFirstPlayExpiration(long firstPlayExpiration) {
    	this.firstPlayExpiration = firstPlayExpiration;
    }

    /**
     * Sets the runtime
     * @param runtime
     */
    public void setRuntime(long runtime) {
    	this.runtime = runtime;
    }
       
    /**
     * Sets the startedStreamingFlag
     * @param startedstreamingflag
     */
    
    public void setStartedStreamingFlag(long startedstreamingflag) {
    	this.startedstreamingflag = startedstreamingflag;
    }
    /**
     * Sets the file id
     * @param fileIdTLV
     */
    public void setFileIdTLV(StringTLV fileIdTLV) {
    	this.fileIdTLV = fileIdTLV;
    }
    /**
     * Sets the lcid
     * @param lcid
     */
    public void setLcid(StringTLV lcid) {
    	this.lcid = lcid;
    }
    /**
     * Sets the productName
     * @param productName
     */
    public void setProductName(StringTLV productName) {
    	this.productName = productName;
    }
    
    /**
     * Sets the productionCompany
     * @param productionCompany
     */
    public void setProductionCompany(StringTLV productionCompany) {
    	this.productionCompany = productionCompany;
    }
   
    /**
     * Return the size of the fixed fields that precede the nested TLVs.
     * Used by the VideoDrmContentSubInfo object to locate the DrmAssetInfo.
     * @return the offset of the first nested TLV.
     */    
    public int getCommonTLVSize() {
        // Must equal the index pack reaches after the fixed fields. From version 12 this is 4 + 4
        // + 4 + 4 + 4 = 20; before that it is 4 + 4 + 4 = 12.
        int indexOffset = 0;
        if (super.isSupportedVersion(12)) {
            indexOffset = HEADER_LENGTH + SALES_TYPE_LENGTH + 
                FIRST_PLAY_EXPIRATION_LENGTH + RUNTIME_LENGTH +
                STARTED_STREAMING_FLAG_LENGTH;
        }
        else {
            indexOffset = HEADER_LENGTH + SALES_TYPE_LENGTH + 
                FIRST_PLAY_EXPIRATION_LENGTH;
        }
        return indexOffset;
    }

    /**
     * Return info about whether this object contains info about a video.
     * @return true if this object contains info about a video, otherwise
     * false.
     */
    public boolean isVideo() {
        // Defaults to false and is overridden by subclasses. pack uses it to decide whether
        // runtime and startedstreamingflag are read, and whether tvInfo or comicInfo is parsed.
        return false;
    }
    
    /**
     * Return info about whether this object contains info about a comic
     * book.
     * @return true if this object contains info about a comic book,
     * otherwise false.
     */
    public boolean isComics() {
        return false;
    }

    /**
     * Unpack the bytes contained in the provided byte array and use them to
     * populate the fields in this TLV object. Note that the bytes are copied
     * and only the values are retained with this object.
     * @return the index into the array that represents the next byte following
     *         the last byte of this TLV
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {
        // The base pack runs first, and its return value is handed back unchanged.
        int startIndex = super.pack(data);
 
        // Skip the 4-byte TLV header
        int index = HEADER_LENGTH;

        // Sales Type: unsigned 32-bit int
        this.salesType = BinaryUtil.getUInt32(data, index);
        index += SALES_TYPE_LENGTH;

        // firstPlayExpiration: unsigned 32-bit int
        this.firstPlayExpiration = BinaryUtil.getUInt32(data, index);
        // Sales type sits at bytes 4..7 and firstPlayExpiration at bytes 8..11, so index is 12
        // here.
        index += FIRST_PLAY_EXPIRATION_LENGTH;

        // runtime and startedstreamingflag are only read for video from
        // protocol version 16 on; from version 12 on they are otherwise skipped
        	if(super.isSupportedVersion(16) && isVideo()) {
        		this.runtime = BinaryUtil.getUInt32(data, index);
        		index += RUNTIME_LENGTH;
        		this.startedstreamingflag = BinaryUtil.getUInt32(data, index);
        		index += STARTED_STREAMING_FLAG_LENGTH;
        	}else if (super.isSupportedVersion(12)) {
        	    index += RUNTIME_LENGTH + STARTED_STREAMING_FLAG_LENGTH;
        	    // Zeroed rather than left alone, so an object packed more than once does not keep
        	    // values from an earlier buffer.
        	    this.runtime = 0;
            	this.startedstreamingflag = 0;
        	}else {
        		this.runtime = 0;
        		this.startedstreamingflag = 0;
        	}

        // Nested TLVs start where the fixed fields end: offset 20 from version 12, or 12 before
        // it.
        TLVParser parser = new TLVParser(data, index, protocolVersion);

        // File id, product name and production company use getInstance. lcid, tvInfo and comicInfo
        // use getOptionalInstance and may be null.
        this.fileIdTLV = (StringTLV) parser.getInstance(Tag.FILE_ID_TLV);

        this.lcid = (StringTLV) parser.getOptionalInstance(Tag.LCID_TLV);
        
        // Only one of tvInfo and comicInfo is assigned per call. The other keeps its previous
        // value, which is null on a fresh object.
        if (isVideo()) {
            this.tvInfo = (TvInfoTLV) parser.getOptionalInstance(Tag.TV_INFO_TLV);
        }
        else {
            this.comicInfo = (ComicsInfoTLV) parser.getOptionalInstance(Tag.COMIC_INFO_TLV);
        }

        this.productName = (StringTLV) parser.
            getInstance(Tag.PRODUCT_NAME_TLV);
        
        this.productionCompany = (StringTLV) parser.
            getInstance(Tag.PRODUCTION_COMPANY_TLV);
        
        return startIndex;
    }

    /**
     * Return a string which is a presentation of all values of this TLV.
     * @return a formatted string which contains all of the values held in this
     *         TLV.
     */
    @Override
    public String toTlvString(int indentationLevel) {
        StringBuilder sb =  super.toTlvHeaderString(indentationLevel);
        String indentStr = getIndentStr(indentationLevel);
        sb.append(indentStr);
        sb.append("salesType:          " + this.salesType + "\n");
        sb.append(indentStr);
        sb.append("firstPlayExpiration:" + this.firstPlayExpiration + "\n");
        // runtime and startedstreamingflag are printed from version 16 whatever isVideo returns,
        // so non-video objects show their zeroed values.
        if (super.isSupportedVersion(16)){
        
        	sb.append(indentStr);
            sb.append("runtime:          " + this.runtime + "\n");
            sb.append(indentStr);
            sb.append("startedstreamingflag:          " + this.startedstreamingflag + "\n");
        }
        
    
        sb.append(indentStr);
        // Nested TLVs here are rendered at the caller's indentation level, which this method does
        // not increment.
        sb.append("fileId:             " + 
            this.fileIdTLV.toTlvString(indentationLevel)+"\n");
        sb.append(indentStr);
        if(this.lcid != null) {
            sb.append("lcId:               " + 
                this.lcid.toTlvString(indentationLevel) + "\n");
        }
        sb.append(indentStr);
        sb.append("productName:        " + 
            this.productName.toTlvString(indentationLevel) + "\n");
        sb.append(indentStr);
        sb.append("productionCompany:  " + 
            this.productionCompany.toTlvString(indentationLevel) + "\n");
        sb.append(indentStr);
        if(this.tvInfo != null) {
            sb.append("tvInfo:             " + 
                this.tvInfo.toTlvString(indentationLevel)+"\n");
        }
        if(this.comicInfo != null) {
            sb.append("comicInfo:             " + 
                this.comicInfo.toTlvString(indentationLevel)+"\n");
        }
        return sb.toString();
    }

}
