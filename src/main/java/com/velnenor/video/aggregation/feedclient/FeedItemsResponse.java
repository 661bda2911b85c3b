package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.Item;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads feed items form the stream.
 */
class FeedItemsResponse {

    private static class Name {
        private static final String ITEMS = "items";
    }

    private final InputStream mResponse;

    FeedItemsResponse(InputStream response) {
        mResponse = response;
    }

    /**
     * Parse the content of the input stream.
     * @return A list of items.
     */
    List<Item> parse() {
        // Stays null if anything below throws, so callers get null on a failed parse and an empty
        // list only when the feed had no items.
        List<Item> items = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));

            items = readItems(reader);
        } catch (UnsupportedEncodingException e) {
            Logger.e("parse() " + e.toString());
        } catch (IOException e) {
            Logger.e("parse() " + e.toString());
        } catch (Exception e) {
            Logger.e("parse() " + e.toString());
        } finally {
            // The reader is null only if building it failed. Closing it also closes the wrapped
            // stream, and a close failure is ignored so it cannot replace the parsed result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }

        return items;
    }

    /**
     * Expects a top-level object. A missing "items" key gives an empty list, and a repeated one
     * appends the items of each array.
     */
    private static List<Item> readItems(JsonReader reader) throws IOException {
        List<Item> items = new ArrayList<Item>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.ITEMS.equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    Item item = null;
                    // An IllegalStateException from one item is logged and the value at the failure
                    // is skipped, so an element that is not an object is left out alone. An item
                    // that fails partway leaves the reader inside it, and the parse then ends in an
                    // error instead of a hang. An IOException still ends the whole parse.
                    try {
                        item = FeedItemResponse.readItem(reader);
                    }
                    catch (IllegalStateException e) {
                        Logger.e("Couldn't read item from FeedItemResponse.", e);
                        reader.skipValue();
                    }

                    if (item != null) {
                        items.add(item);
                    }
                }
                reader.endArray();
            } else {
                // Other top-level keys are skipped whole, so unknown fields don't break parsing.
                reader.skipValue();
            }

        }
        reader.endObject();
        return items;
    }
}
