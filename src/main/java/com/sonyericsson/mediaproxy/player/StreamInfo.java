/*
 * Holds a stream's language, normalized from an ISO 639-2/B code to its T form, so "fre" is stored
 * as "fra".
 */
package com.sonyericsson.mediaproxy.player;

/**
 * Class containing stream information.
 */
public class StreamInfo {

    private final String mLanguage;

    public StreamInfo(String language) {
        if (language == null) {
            throw new IllegalArgumentException("language cannot be null!");
        }
        mLanguage = ISO639Converter.get2TFrom2B(language);
    }

    public String getLanguage() {
        return mLanguage;
    }

}
