/*
 * Turns a JSON array of action objects into an IntentList. Each element's "intent" member
 * describes one Intent by action, categories, data URI and MIME type, and other members are
 * skipped. An Intent is added only when it has data and an allowed action. An empty array, or one
 * whose intents are all rejected, gives an empty list rather than null.
 */
package com.velnenor.video.aggregation.feedclient;

import android.content.Intent;
import android.net.Uri;
import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.model.IntentList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FeedActionResponse {

    private static class Name {
        private static final String INTENT = "intent";
        private static final String ACTION = "action";
        private static final String CATEGORIES = "categories";
        private static final String DATA = "data";
        private static final String MIME_TYPE = "mime_type";
    }

    /**
     * Only view and main actions become Intents; any other action is logged and its intent
     * dropped.
     */
    private static final List<String> SAFE_ACTIONS = Arrays.asList(
            Intent.ACTION_VIEW,
            Intent.ACTION_MAIN);

    private FeedActionResponse() { };

    static IntentList parse(JsonReader reader) throws IOException{
        reader.beginArray();
        IntentList intentList = new IntentList();
        while (reader.hasNext()) {
            readAction(intentList, reader);
        }
        reader.endArray();
        return intentList;
    }

    private static void readAction(IntentList intentList, JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String parameterName = reader.nextName();
            // Each "intent" member adds at most one Intent, so an element without one adds
            // nothing.
            if (Name.INTENT.equals(parameterName)) {
                readIntent(intentList, reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
    private static void readIntent(IntentList intentList, JsonReader reader) throws IOException {
        String action = null;
        List<String> categories = null;
        String data = null;
        String mimeType = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String parameterName = reader.nextName();
            if (Name.ACTION.equals(parameterName)) {
                action = JsonValueReader.nextString(reader);
            } else if (Name.CATEGORIES.equals(parameterName)) {
                categories = readCategories(reader);
            } else if (Name.DATA.equals(parameterName)) {
                data = JsonValueReader.nextString(reader);
            } else if (Name.MIME_TYPE.equals(parameterName)) {
                mimeType = JsonValueReader.nextString(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        
        // Data is checked first, so {"action":"android.intent.action.VIEW"} without data is
        // dropped silently. An intent with data and the SEND action reaches isSafeAction and is
        // dropped with a warning.
        if (data != null && action != null && isSafeAction(action)) {
            Intent intent = new Intent(action);
            if (categories != null) {
                for (String category : categories) {
                    intent.addCategory(category);
                }
            }
            // setData clears any type, so a given MIME type has to be set together with the data
            // through setDataAndType.
            if (mimeType != null) {
                intent.setDataAndType(Uri.parse(data), mimeType);
            } else {
                intent.setData(Uri.parse(data));
            }
            intentList.addIntent(intent);
        }
    }

    /**
     * Expects an array of strings and keeps their order; duplicate categories collapse into one
     * when added to the Intent.
     */
    private static List<String> readCategories(JsonReader reader) throws IOException {
        List<String> categories = new ArrayList<String>();
        reader.beginArray();
        while (reader.hasNext()) {
            categories.add(reader.nextString());
        }
        reader.endArray();
        return categories;
    }

    private static boolean isSafeAction(String action) {
        boolean ret = SAFE_ACTIONS.contains(action);
        if (!ret) {
            Logger.w("Action not allowed : " + action);
        }
        return ret;
    }
}
