package com.velnenor.video.aggregation.feedclient;

import android.text.TextUtils;
import android.util.JsonReader;

import com.velnenor.video.aggregation.model.CopyrightHolder;

import java.io.IOException;

public class CopyrightHolderResponse {

    private static class Name {
        private static final String NAME = "name";
    }

    /**
     * Reads one JSON object and keeps only "name". Returns null when the name is missing or empty,
     * so callers must handle null.
     */
    static CopyrightHolder parse(JsonReader reader) throws IOException {
        String name = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String parameterName = reader.nextName();
            if (Name.NAME.equals(parameterName)) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (!TextUtils.isEmpty(name)) {
            return new CopyrightHolder.Builder(name).build();
        }
        return null;
    }
}
