/*
 * Reads one banner from a JSON object. parse reads a whole UTF-8 stream, while readBanner reads
 * from a reader already positioned at the object, which the banner list parser also uses.
 * readBanner collects known members, hands images, actions and category to their own parsers, and
 * skips unknown members. It builds a Banner only when an id is present. parse turns any failure
 * into a log line and a null result, and closes the reader once it was created.
 */
package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.ValueUtils;
import com.velnenor.video.aggregation.model.Banner;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.IntentList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

class FeedBannerResponse {

    private static class Name {
        private static final String LANG = "lang";
        private static final String ID = "id";
        private static final String CATEGORY = "category";
        private static final String AGE_LIMIT = "age_limit";
        private static final String RATING_STRING = "rating_string";
        private static final String LAST_UPDATED = "last_updated";
        private static final String IMAGES = "images";
        private static final String ACTIONS = "actions";
    }

    private final InputStream mResponse;

    /**
     * parse closes this stream along with its reader, so one instance can be parsed only once.
     */
    FeedBannerResponse(InputStream response) {
        mResponse = response;
    }

    Banner parse() {
        JsonReader reader = null;
        Banner result = null;
        try {
            reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
            result = readBanner(reader);
        } catch (UnsupportedEncodingException e) {
            Logger.e("parse() " + e.toString());
        } catch (IOException e) {
            Logger.e("parse() " + e.toString());
        } catch (Exception e) {
            Logger.e("parse() " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    // A close failure is ignored, so any banner already parsed is still returned.
                    reader.close();
                } catch (IOException ie) {
                }
            }
        }
        return result;
    }

    static Banner readBanner(JsonReader reader) throws IOException {
        String lang = null;
        String id = null;
        // -1 marks an absent age limit, so a feed value of -1 is treated as if the member were
        // missing.
        int ageLimit = -1;
        String ratingString = null;
        String lastUpdated = null;
        ImageList images = null;
        IntentList actions = null;
        Category category = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String parameterName = reader.nextName();
            if (Name.LANG.equals(parameterName)) {
                lang = JsonValueReader.nextString(reader);
            } else if (Name.ID.equals(parameterName)) {
                id = JsonValueReader.nextString(reader);
            } else if (Name.AGE_LIMIT.equals(parameterName)) {
                ageLimit = reader.nextInt();
            } else if (Name.RATING_STRING.equals(parameterName)) {
                ratingString = reader.nextString();
            } else if (Name.LAST_UPDATED.equals(parameterName)) {
                lastUpdated = reader.nextString();
            } else if (Name.IMAGES.equals(parameterName)) {
                // Only the first image list is kept; later lists are ignored, and an empty result
                // leaves images unset.
                List<ImageList> imagesList = ImageResponse.parse(reader);
                if (imagesList != null && !imagesList.isEmpty()) {
                    images = imagesList.get(0);
                }
            } else if (Name.ACTIONS.equals(parameterName)) {
                actions = FeedActionResponse.parse(reader);
            } else if (Name.CATEGORY.equals(parameterName)) {
                // A null category leaves any earlier one in place, so the last non-null category
                // member wins.
                Category parsedCategory = FeedCategoryResponse.readCategory(reader);
                if (parsedCategory != null) {
                    category = parsedCategory;
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        Banner banner = null;
        // Without an id no banner is built and null is returned, even when other members were
        // read.
        if (id != null) {
            Banner.Builder builder = new Banner.Builder(id);
            if (lang != null) {
                builder.setLang(lang);
            }
            if (ageLimit != -1) {
                builder.setAgeLimit(ageLimit);
            }
            if (ratingString != null) {
                builder.setRatingString(ratingString);
            }
            if (lastUpdated != null) {
                builder.setLastUpdated(ValueUtils.parseDate(lastUpdated));
            }
            // Empty image and action lists are left off the builder, just like absent ones.
            if (images != null && images.getImageList().size() > 0) {
                builder.setImages(images);
            }
            if (actions != null && actions.getIntentList().size() > 0) {
                builder.setActions(actions);
            }
            if (category != null) {
                builder.setCategory(category);
            }
            banner = builder.build();
        }
        return banner;
    }

}
