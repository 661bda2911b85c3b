package com.sonyericsson.video.dlna;

/**
 * TV download video play states.
 */
public enum DtcpIpItemState {
    /** Not downloaded. */
    NOT_DOWNLOAD,
    /** Downloaded. */
    DOWNLOADED,
    /** On going download. */
    ONGOING,
    /** Suspended. */
    SUSPENDED;

    /**
     * Get DTCP-IP download status.
     * @param state the DTCP-IP download controller status.
     * @return DTCP-IP item state
     */
    public static DtcpIpItemState getItemState(int state) {
        DtcpIpItemState returnState;
        // Maps the download controller status values to item states
        switch (state) {
            case 0:
            case 1:
                returnState = NOT_DOWNLOAD;
                break;
            case 2:
            case 3:
            case 4:
                returnState = ONGOING;
                break;
            case 6:
            case 7:
                returnState = SUSPENDED;
                break;
            // Every value not listed, including 5, negatives and unknown values, becomes
            // DOWNLOADED.
            default:
                returnState = DOWNLOADED;
                break;
        }
        return returnState;
    }
}
