// Stand-in for the vendor media metadata library's parser. Tracks are read with the platform's
// MediaExtractor (mime of each track); the vendor's file-level entries are not read, so
// getMetaData() gives null.
package com.velnenor.android.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MetaDataParser {

    private final MediaExtractor mExtractor;

    MetaDataParser(MediaExtractor extractor) {
        mExtractor = extractor;
    }

    public MetaData getMetaData() {
        return null;
    }

    public int getTrackCount() {
        return mExtractor.getTrackCount();
    }

    public MetaData getTrackMetaData(int index) {
        MediaFormat format = mExtractor.getTrackFormat(index);
        MetaData data = new MetaData();
        if (format.containsKey(MediaFormat.KEY_MIME)) {
            data.put("mime", format.getString(MediaFormat.KEY_MIME));
        }
        return data;
    }

    public void release() {
        mExtractor.release();
    }
}
