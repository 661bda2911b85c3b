package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * This is the object which represents the VideoDrmContentSubInfo TLV.
 */
public class VideoDrmContentSubInfoTLV extends ViewableMediaDrmContentSubInfoTLV {
    
    private ListTLV drmAssetInfoTLV = null;
    
    /**
     * Constructor.
     */
    public VideoDrmContentSubInfoTLV() {
        super(Tag.VIDEO_DRM_CONTENT_SUB_INFO_TLV);
    }

    /**
     * This constructor is called by any sub-objects which extend this 
     * object. It is required so we can associate the sub-objects with
     * the correct tag type, which in these cases is encoded in the
     * super VideoDrmContentSubInfo TLV. 
     */
    public VideoDrmContentSubInfoTLV(Tag desiredType) {
        super(desiredType);
    }
    
    /**
     * Return the DrmAssetInfo Tlv value.
     * @return ListTLV object or null if not present
     */
    public ListTLV getDrmAssetInfo() {
        return this.drmAssetInfoTLV;
    }

    /**
     * Return info about whether this object contains info about a video.
     * @return true if this object contains info about a video, otherwise
     * false.
     */
    @Override
    public boolean isVideo() {
        // Returning true makes the inherited pack read runtime and the streaming flag from version
        // 16 on. It also makes pack parse tvInfo instead of comicInfo.
        return true;
    }
    
    /**
     * Return info about whether this object contains info about a comic
     * book.
     * @return true if this object contains info about a comic book,
     * otherwise false.
     */
    @Override
    public boolean isComics() {
        return false;
    }

    /**
     * Unpack the bytes contained in the provided byte array and use 
     * them to populate the fields in this TLV object. Note that the 
     * bytes are copied and only the values are retained with this object. 
     * @return the index into the array that represents the next byte 
     * following the last byte of this TLV 
     */
    @Override
    public int pack(byte[] data) throws NativeClientException {

        int startIndex = super.pack(data);
        // Asset info is only looked for from protocol version 12. On older versions
        // drmAssetInfoTLV stays null.
        if (super.isSupportedVersion(12)) {
            TLVParser parser = null;
            // Inside this branch the offset is always 20: the 4-byte header plus four 4-byte fixed
            // fields.
            int index = super.getCommonTLVSize();
            parser = new TLVParser(data, index, this.protocolVersion);
            // Requested as a LIST whose inner tag is DRM_ASSET_INFO_TLV, with getOptionalInstance,
            // so it may be null.
            this.drmAssetInfoTLV = (ListTLV) parser.
                getOptionalInstance(Tag.LIST, Tag.DRM_ASSET_INFO_TLV); 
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
        StringBuilder sb = super.toTlvHeaderString(indentationLevel);
        if(super.isSupportedVersion(12)) {
            String indentStr = getIndentStr(indentationLevel);
            sb.append(indentStr);
            sb.append("drmAssetInfoTLV:         " + 
                (this.drmAssetInfoTLV == null ? "null"
                    : this.drmAssetInfoTLV.toTlvString(indentationLevel)) + "\n");
        }
        return sb.toString();
    }

}
