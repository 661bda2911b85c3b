// Stand-in for the vendor media metadata library's factory: null when the file can't be read.
package com.velnenor.android.media;

import android.media.MediaExtractor;

import java.io.File;
import java.io.IOException;

public final class MetaDataParserFactory {

    private MetaDataParserFactory() {
    }

    public static MetaDataParser create(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            extractor.release();
            return null;
        }
        return new MetaDataParser(extractor);
    }
}
