// Stand-in for the outside DTCP player library's resource description (one DLNA res element).
package com.sonyericsson.dlna.dtcpplayer;

import java.io.Serializable;

public class ResourceInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mContentUri;
    private final String mMimeType;
    private final String mDuration;
    private final String mProtocolInfo;

    public ResourceInformation(String contentUri, String mimeType, String duration,
            String protocolInfo) {
        mContentUri = contentUri;
        mMimeType = mimeType;
        mDuration = duration;
        mProtocolInfo = protocolInfo;
    }

    public String getContentUri() {
        return mContentUri;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getProtocolInfo() {
        return mProtocolInfo;
    }
}
