package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * This is the object which represents the TV Info TLV.
 */
public class TvInfoTLV extends TLV {
    
    /**
     * Byte widths of the two fixed fields after the 4-byte header. pack advances by these, so the
     * first nested TLV begins at 4 + 4 + 4 = 12.
     */
    public static final int SEASON_ORDER_LENGTH = 4;

    public static final int EPISODE_NUMBER_LENGTH = 4;
    
    private long seasonOrder = 0;
    
    private long episodeNumber = 0;
    
    private StringTLV tvSeasonNameTLV = null;
    
    private StringTLV tvNetworkTLV = null;
    
    private StringTLV tvSeriesNameTLV = null;
    
    private OriginalAirDateTLV originalAirDate = null;
    
    /**
     * The default constructor.
     */
    public TvInfoTLV() {
        super(Tag.TV_INFO_TLV);
    }
    
    /**
     * This constructor is called by any sub-objects which extend this 
     * object. It is required so we can associate the sub-objects with
     * the correct tag type, which in these cases is encoded in the
     * super TV Info TLV. 
     */
    public TvInfoTLV(Tag desiredType) {
        super(desiredType);
    }
    
    /**
     * Return the seasonOrder field of the TLV.
     * @return the seasonOrder field of this TLV.
     */
    public long getSeasonOrder() {
        return seasonOrder;
    }
    
    /**
     * Return the episodeNumber field of the TLV.
     * @return the episodeNumber field of this TLV.
     */
    public long getEpisodeNumber() {
        return episodeNumber;
    }
    
    /**
     * Return the tvSeasonNameTLV of this TLV.
     * @return the tvSeasonNameTLV of this TLV or null if not present.
     */
    public StringTLV getTvSeasonNameTLV() {
        return tvSeasonNameTLV;
    }
    
    /**
     * Return the tvNetworkTLV of this TLV.
     * @return the tvNetworkTLV of this TLV or null if not present.
     */
    public StringTLV getTvNetworkTLV() {
        return tvNetworkTLV;
    }
    
    /**
     * Return the tvSeriesNameTLV of this TLV.
     * @return the tvSeriesNameTLV of this TLV or null if not present.
     */
    public StringTLV getTvSeriesNameTLV() {
        return tvSeriesNameTLV;
    }

    /**
     * Return the originalAirDate of this TLV.
     * @return the originalAirDate of this TLV or null if not present.
     */
    public OriginalAirDateTLV getOriginalAirDate() {
        return originalAirDate;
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
        // The base class pack runs first, and its return value is passed back unchanged. The
        // fields read below do not alter it.
        int startIndex = super.pack(data);
        
        // Skip the 4-byte TLV header
        int index = HEADER_LENGTH;
        
        // Season order: signed 32-bit int
        this.seasonOrder = BinaryUtil.getSignedInt32(data, index);
        // Season order occupies bytes 4..7 and is read as signed, so it can come back negative.
        index += SEASON_ORDER_LENGTH;
        
        // Episode number: unsigned 32-bit int
        this.episodeNumber = BinaryUtil.getUInt32(data, index);
        // Episode number occupies bytes 8..11. An unsigned 32-bit value ranges up to 4294967295,
        // so it is held in a long.
        index += EPISODE_NUMBER_LENGTH;

        // The parser starts at offset 12, right after the fixed fields, and uses the protocol
        // version held by this object.
        TLVParser parser = new TLVParser(data, index, protocolVersion);
        // All four nested TLVs are requested with getOptionalInstance, so any of them may stay
        // null and callers must check before use.
        this.tvSeasonNameTLV = (StringTLV) parser.
            getOptionalInstance(Tag.TV_SEASON_NAME_TLV);

        this.tvNetworkTLV = (StringTLV) parser.
            getOptionalInstance(Tag.TV_NETWORK_TLV);
        
        this.tvSeriesNameTLV = (StringTLV) parser.
            getOptionalInstance(Tag.TV_SERIES_NAME_TLV);
        
        this.originalAirDate = (OriginalAirDateTLV) parser.
            getOptionalInstance(Tag.ORIGINAL_AIR_DATE_TLV);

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
        StringBuilder sb =  super.toTlvHeaderString(indentationLevel);
        String indentStr = getIndentStr(indentationLevel);
        // Incremented only after indentStr is taken, so this TLV's own lines use the caller's
        // level and nested TLVs render one level deeper.
        indentationLevel++;
        sb.append(indentStr);
        sb.append("seasonOrder:     " + this.seasonOrder + "\n");
        sb.append(indentStr);
        sb.append("episodeNumber:   " + this.episodeNumber + "\n");
        // Absent optional TLVs are left out of the output rather than printed as null.
        if (this.tvSeasonNameTLV != null) {
            sb.append(indentStr);
            sb.append("seasonNameTLV:   " + 
                this.tvSeasonNameTLV.toTlvString(indentationLevel) + "\n");
        }
        if (this.tvNetworkTLV != null) {
            sb.append(indentStr);
            sb.append("networkTLV:      " + 
                this.tvNetworkTLV.toTlvString(indentationLevel) + "\n");
        }
        if (this.tvSeriesNameTLV != null) {
            sb.append(indentStr);
            sb.append("seriesNameTLV:   " + 
                this.tvSeriesNameTLV.toTlvString(indentationLevel) + "\n");
        }
        if (this.originalAirDate != null) {
            sb.append(indentStr);
            sb.append("originalAirDate: " + 
                this.originalAirDate.toTlvString(indentationLevel) + "\n");
        }
        return sb.toString();
    }

}
