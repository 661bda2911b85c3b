/*
 * Static helpers that take the next JSON value only when its token has the expected type;
 * otherwise they skip it and return a sentinel, so the reader always moves past the value.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Wrapper around a JsonReader to move on and read items from the input.
 */
class JsonValueReader {

    private static final int INVAL_INT = -1;

    private JsonValueReader() {
    }

    static int nextInt(JsonReader reader) throws IOException {
        int ret;
        JsonToken valueToken = reader.peek();
        // Only a NUMBER token counts: a quoted "720" is skipped and yields -1, as does null.
        if (JsonToken.NUMBER.equals(valueToken)) {
            ret = reader.nextInt();
        } else {
            reader.skipValue();
            ret = INVAL_INT;
        }
        return ret;
    }

    static String nextString(JsonReader reader) throws IOException {
        String ret;
        JsonToken valueToken = reader.peek();
        if (JsonToken.STRING.equals(valueToken)) {
            ret = reader.nextString();
        } else {
            reader.skipValue();
            ret = null;
        }
        return ret;
    }
}
