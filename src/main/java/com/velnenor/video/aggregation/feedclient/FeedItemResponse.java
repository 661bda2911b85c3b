package com.velnenor.video.aggregation.feedclient;

import android.util.JsonReader;
import android.util.JsonToken;

import com.sonyericsson.video.common.Logger;
import com.velnenor.video.aggregation.ValueUtils;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.CopyrightHolder;
import com.velnenor.video.aggregation.model.GenreList;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.IntentList;
import com.velnenor.video.aggregation.model.Item;
import com.velnenor.video.aggregation.model.VideoList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Parse REST response into object model for Item.
 */
/* package */class FeedItemResponse {

    /**
     * Read through the reader created in parse, and closed along with it when parse finishes.
     */
    private final InputStream mResponse;

    /**
     * Keys of the item object are matched exactly against these names; any other key has its value
     * skipped.
     */
    private static class Name {
        private static final String LANG = "lang";
        private static final String ID = "id";
        private static final String TITLE = "title";
        private static final String DESCRIPTION = "description";
        private static final String AGE_LIMIT = "age_limit";
        private static final String RATING_STRING = "rating_string";
        private static final String LAST_UPDATED = "last_updated";
        private static final String IMAGES = "images";
        private static final String VIDEOS = "videos";
        private static final String LOGOS = "logos";
        private static final String ACTIONS = "actions";
        private static final String PLAY_ACTIONS = "play_actions";
        private static final String CATEGORY = "category";
        private static final String COPYRIGHT_HOLDER = "copyright_holder";
        private static final String GENRES = "genres";
    }

    /* package */FeedItemResponse(InputStream response) {
        mResponse = response;
    }

    /* package */Item parse() {
        Item ret = null;
        JsonReader reader = null;
        // Every exception, including malformed or truncated JSON and failures in the nested
        // parsers, is logged and turned into a null result, so callers only ever get an Item or
        // null.
        try {
            reader = new JsonReader(new InputStreamReader(mResponse, "UTF-8"));
            ret = readItem(reader);
        } catch (UnsupportedEncodingException e) {
            Logger.e("parse() " + e.toString());
        } catch (IOException e) {
            Logger.e("parse() " + e.toString());
        } catch (Exception e) {
            Logger.e("parse() " + e.toString());
        } finally {
            // Closing in finally releases the stream on error paths as well; a failing close is
            // ignored because the result is already decided.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // Ignored
                }
            }
        }
        return ret;
    }

    /**
     * Read the item from a {@code JsonReader}.
     *
     * @param reader The {@code JsonReader} from which to read the item.
     * @return The {@code Item} object generated from the JSON data. {@code null} will be
     *         returned if the required data is missing or if the item object couldn't be built.
     * @throws IOException
     */
    static Item readItem(JsonReader reader) throws IOException {
        String lang = null;
        String id = null;
        String title = null;
        String description = null;
        // -1 means "not given"; an age_limit of -1 in the JSON is therefore treated as missing,
        // and the builder's own value is kept.
        int ageLimit = -1;
        String ratingString = null;
        String lastUpdated = null;
        ImageList imageList = null;
        VideoList videoList = null;
        ImageList logoList = null;
        IntentList actionList = null;
        IntentList playActionList = null;
        Category category = null;
        CopyrightHolder copyrightHolder = null;
        GenreList genreList = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (Name.LANG.equals(name)) {
                lang = JsonValueReader.nextString(reader);
            } else if (Name.ID.equals(name)) {
                id = JsonValueReader.nextString(reader);
            } else if (Name.TITLE.equals(name)) {
                title = JsonValueReader.nextString(reader);
            } else if (Name.DESCRIPTION.equals(name)) {
                description = JsonValueReader.nextString(reader);
            } else if (Name.AGE_LIMIT.equals(name)) {
                // nextInt is used directly, so a null or non-numeric age_limit throws; when called
                // through parse, this discards the whole item.
                ageLimit = reader.nextInt();
            } else if (Name.RATING_STRING.equals(name)) {
                ratingString = JsonValueReader.nextString(reader);
            } else if (Name.LAST_UPDATED.equals(name)) {
                lastUpdated = JsonValueReader.nextString(reader);
            } else if (Name.IMAGES.equals(name)) {
                // Only the first image list is kept; a null or empty result leaves imageList null.
                List<ImageList> images = ImageResponse.parse(reader);
                if (images != null && !images.isEmpty()) {
                    imageList = images.get(0);
                }
            } else if (Name.VIDEOS.equals(name)) {
                VideoList videos = VideoResponse.parse(reader);
                // A video list is kept only if it holds at least one video.
                if (videos != null && !videos.getVideoList().isEmpty()) {
                    videoList = videos;
                }
            } else if (Name.LOGOS.equals(name)) {
                List<ImageList> logos = ImageResponse.parse(reader);
                if (logos != null && !logos.isEmpty()) {
                    logoList = logos.get(0);
                }
            } else if (Name.ACTIONS.equals(name)) {
                actionList = FeedActionResponse.parse(reader);
            } else if (Name.PLAY_ACTIONS.equals(name)) {
                playActionList = FeedActionResponse.parse(reader);
            } else if (Name.CATEGORY.equals(name)) {
                // A null result leaves any category read earlier in this object unchanged.
                Category categories = FeedCategoryResponse.readCategory(reader);
                if (categories != null) {
                    category = categories;
                }
            } else if (Name.COPYRIGHT_HOLDER.equals(name) && reader.peek() != JsonToken.NULL) {
                copyrightHolder = CopyrightHolderResponse.parse(reader);
            } else if (Name.GENRES.equals(name) && reader.peek() != JsonToken.NULL) {
                genreList = GenreList.parse(reader);
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object, so a caller
        // reading a sequence of items can continue from there.
        reader.endObject();

        Item ret = null;
        // Without an id nothing is built: for example, {"title":"x"} yields null even though the
        // title was read.
        if (id != null) {
            Item.Builder item = new Item.Builder(id);
            if (lang != null) {
                item.setLang(lang);
            }
            if (title != null) {
                item.setTitle(title);
            }
            if (description != null) {
                item.setDescription(description);
            }
            if (ageLimit != -1) {
                item.setAgeLimit(ageLimit);
            }
            if (ratingString != null) {
                item.setRatingString(ratingString);
            }
            if (lastUpdated != null) {
                // The stored date comes from ValueUtils.parseDate applied to the raw string, not
                // from the string itself.
                item.setLastUpdated(ValueUtils.parseDate(lastUpdated));
            }
            // The earlier check only required a first image list to exist; this one also drops it
            // when that list is empty.
            if (imageList != null && imageList.getImageList().size() > 0) {
                item.setImages(imageList);
            }
            if (videoList != null && videoList.getVideoList().size() > 0) {
                item.setVideos(videoList);
            }
            if (logoList != null && logoList.getImageList().size() > 0) {
                item.setLogos(logoList);
            }
            if (actionList != null && actionList.getIntentList().size() > 0) {
                item.setActions(actionList);
            }
            if (playActionList != null && playActionList.getIntentList().size() > 0) {
                item.setPlayActions(playActionList);
            }
            if (category != null) {
                item.setCategory(category);
            }
            if (copyrightHolder != null) {
                item.setCopyrightHolder(copyrightHolder);
            }
            if (genreList != null) {
                item.setGenres(genreList);
            }
            ret = item.build();
        }
        return ret;
    }
}
