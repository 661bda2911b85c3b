/*
 * Reads a Link from JSON whose link object holds href, headers and params. parse expects a wrapper
 * object and uses its link member, while readLink starts at the link object itself and is also
 * called from VideoResponse. headers and params each go through readParameters, which turns their
 * required and optional string arrays into a Parameters. Unknown members are skipped at every
 * level.
 */
package com.velnenor.video.aggregation.feedclient;

import android.text.TextUtils;
import android.util.JsonReader;

import com.velnenor.video.aggregation.model.Link;
import com.velnenor.video.aggregation.model.Parameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the link element from a JSON stream.
 */
class LinkResponse {

    private static class Name {
        static final String LINK = "link";
        static final String HREF = "href";
        static final String HEADERS = "headers";
        static final String PARAMS = "params";
        static final String REQUIRED = "required";
        static final String OPTIONAL = "optional";
    }

    /**
     * Parse the JsonReader for a link item.
     *
     * @param reader Input to read a {@link Link} from.
     * @return A {@link Link} object constructed from the input.
     * @throws IOException
     */
    static Link parse(JsonReader reader) throws IOException {
        Link link = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.LINK.equals(name)) {
                // If link appears more than once, the last one wins; if it is absent or has no
                // href, the result is null.
                link = readLink(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return link;
    }

    static Link readLink(JsonReader reader) throws IOException {
        String href = null;
        // headers and params stay null when their members are absent and are handed to the builder
        // as null.
        Parameters headers = null;
        Parameters params = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.HREF.equals(name)) {
                href = reader.nextString();
            } else if (Name.HEADERS.equals(name)) {
                headers = readParameters(reader);
            } else if (Name.PARAMS.equals(name)) {
                params = readParameters(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        Link link;
        // Without a non-empty href no Link is built, and any headers and params already read are
        // dropped.
        if (!TextUtils.isEmpty(href)) {
            link = new Link.Builder(href)
                    .setHeaders(headers)
                    .setParams(params)
                    .build();
        } else {
            link = null;
        }
        return link;
    }

    private static Parameters readParameters(JsonReader reader) throws IOException {
        // Both lists start empty, so a missing required or optional member yields an empty list
        // rather than null.
        List<String> requires = new ArrayList<String>();
        List<String> options = new ArrayList<String>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.REQUIRED.equals(name)) {
                requires = readParameterValues(reader);
            } else if (Name.OPTIONAL.equals(name)) {
                options = readParameterValues(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new Parameters(requires, options);
    }

    private static List<String> readParameterValues(JsonReader reader) throws IOException {
        List<String> params = new ArrayList<String>();
        reader.beginArray();
        while (reader.hasNext()) {
            // Each element is read as a string; a nested array or object makes nextString throw
            // IllegalStateException.
            params.add(reader.nextString());
        }
        reader.endArray();
        return params;
    }
}
