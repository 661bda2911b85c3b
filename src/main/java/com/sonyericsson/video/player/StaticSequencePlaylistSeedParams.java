/*
 * Holds the seed data for a playlist that plays a fixed list of video URI strings, on top of the
 * base seed fields. There are three ways to build it: from a caller's list, which is copied; from
 * a Parcel, read in the same order writeToParcel writes; or from JSON. In the JSON case the base
 * fields come from the reader and the URI list comes from a separate JSON string, parsed by the
 * nested JsonAdditionalInfoReader. URIs are written as relative strings through the converter and
 * turned back into absolute ones when read. isSameSeedParamsImpl compares two lists entry by
 * entry.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a {@link StaticSequencePlaylist}'s seed params.
 */
public class StaticSequencePlaylistSeedParams extends PlaylistSeedParams {

    private final List<String> mUriList;

    /**
     * Creates a new instance.
     *
     * @param currentUri The current video URI.
     * @param uriList List of video URIs.
     * @param pos The position.
     */
    public StaticSequencePlaylistSeedParams(Uri currentUri, List<String> uriList, int pos) {
        // Only the current URI and the position reach the base class; its other arguments are
        // fixed at null and -1 for this playlist type.
        super(currentUri, null, null, null, pos, -1);
        // The list is copied so later changes to the caller's list do not show up here; a null
        // uriList makes the ArrayList constructor throw NullPointerException.
        mUriList = new ArrayList<String>(uriList);
    }

    /**
     * Constructs a {@link StaticSequencePlaylistSeedParams} given a Parcel
     *
     * @param source The parcel to deserialize.
     */
    public StaticSequencePlaylistSeedParams(Parcel source) {
        super(source);
        // The list is read after the base fields because writeToParcel writes it after them; the
        // two orders must stay matched.
        mUriList = source.createStringArrayList();
    }

    /**
     * Constructs the {@link StaticSequencePlaylistSeedParams} from its Json representation
     *
     * @param in The Json content, should be read from where the values were written.
     * See {@link #writePlaylistSeedParams(JsonWriter, VideoUriConverter)}
     * @param jsonAdditionalInfo Additional Json.
     * See {@link #writePlaylistSeedParams(JsonWriter, VideoUriConverter)}
     * @param converter The converter to absolute URI and relative URIs.
     * @throws IOException if the content is invalid.
     */
    public StaticSequencePlaylistSeedParams(JsonReader in, String jsonAdditionalInfo,
            VideoUriConverter converter) throws IOException {
        super(in, converter);

        // The URI list is not read from in but from jsonAdditionalInfo; parse errors are logged
        // inside the reader and give null info, so the list ends up empty instead of the
        // constructor throwing.
        JsonAdditionalInfoReader.JsonAdditionalInfo info =
                new JsonAdditionalInfoReader(jsonAdditionalInfo, converter)
                .getInfo();
        mUriList = info != null ? info.getUriList() : new ArrayList<String>();
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new StaticSequencePlaylist(context, this);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_STATIC_SEQUENCE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super.writeToParcel so the Parcel constructor reads the base fields
        // first, then the list.
        dest.writeStringList(mUriList);
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter out, VideoUriConverter converter)
            throws IOException {
        super.writePlaylistSeedParams(out, converter);
        // This key must match the one readFromJson looks for inside the "PlaylistSeed" object.
        out.name("mStaticUriList");
        out.beginArray();
        for (String uriStr : mUriList) {
            // Empty entries are written without conversion, but addToList drops empty strings on
            // reading, so they do not survive a round trip.
            if (!TextUtils.isEmpty(uriStr)) {
                String relativeUri = converter.getRelativeUri(uriStr);
                out.value(relativeUri);
            } else {
                out.value(uriStr);
            }
        }
        out.endArray();
    }

    @Override
    public boolean isOnlineContent() {
        return false;
    }

    @Override
    public boolean isAllowRotation() {
        return true;
    }

    @Override
    public boolean isScreenCaptureAllowed(Context context) {
        return true;
    }

    @Override
    public boolean canSequencePlay() {
        return true;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams newSeedParams) {
        boolean result = false;
        // The type code decides whether the cast to this class is made; any other type counts as
        // different.
        if (newSeedParams.getType() == PlaylistSeed.PLAYLIST_TYPE_STATIC_SEQUENCE) {
            StaticSequencePlaylistSeedParams newStaticSeedParams =
                    (StaticSequencePlaylistSeedParams) newSeedParams;
            List<String> newUriList = newStaticSeedParams.getUriList();
            // An empty new list never matches, even when this list is empty too; otherwise sizes
            // must be equal and entries equal in order, e.g. ["a","b"] against ["a","c"] returns
            // false at index 1.
            if (!newUriList.isEmpty() && mUriList.size() == newUriList.size()) {
                for (int i = 0; i < mUriList.size(); i++) {
                    String prevUri = mUriList.get(i);
                    String newUri = newUriList.get(i);
                    // An empty or null entry on either side makes the lists differ, even if both
                    // entries are empty.
                    if (!TextUtils.isEmpty(prevUri) && !TextUtils.isEmpty(newUri)) {
                        if (!prevUri.equals(newUri)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                result = true;
            }
        }

        return result;
    }

    public List<String> getUriList() {
        // Returns a copy so callers cannot change the stored list; the null check covers a Parcel
        // that held a null list, since createStringArrayList returns null then.
        return mUriList == null ? new ArrayList<String>() : new ArrayList<String>(mUriList);
    }

    /**
     * Parses the additional JSON once, in its constructor, and keeps the result for getInfo.
     */
    private static class JsonAdditionalInfoReader {

        private final JsonAdditionalInfo mInfo;

        public JsonAdditionalInfoReader(String jsonAdditionalInfo, VideoUriConverter converter)
                throws IOException {

            JsonAdditionalInfo info = null;

            JsonReader reader = null;
            try {
                // Any failure while parsing, including malformed JSON, is caught and logged; info
                // then stays null instead of the exception reaching the caller.
                reader = new JsonReader(new StringReader(jsonAdditionalInfo));
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = JsonKey.nextName(reader);
                    // Only the "PlaylistSeed" value is parsed and all other keys are skipped; if
                    // the key appears twice, the later value replaces the earlier one.
                    if ("PlaylistSeed".equals(name)) {
                        info = readFromJson(reader, converter);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Cannot handle any further.
                    }
                }
            }
            mInfo = info;
        }

        private static JsonAdditionalInfo readFromJson(
                JsonReader in, VideoUriConverter converter)
                throws IOException {

            ArrayList<String> uriList = new ArrayList<String>();

            in.beginObject();
            while (in.hasNext()) {
                String name = JsonKey.nextName(in);
                // If the object has no "mStaticUriList" key, the returned list is empty.
                if ("mStaticUriList".equals(name)) {
                    in.beginArray();
                    while (in.hasNext()) {
                        addToList(uriList, in, converter);
                    }
                    in.endArray();
                } else {
                    in.skipValue();
                }
            }
            in.endObject();

            return new JsonAdditionalInfo(uriList);
        }

        private static void addToList(ArrayList<String> list,
                JsonReader in,
                VideoUriConverter converter)
                throws IOException {
            String str = JsonKey.nextString(in);
            // Empty strings are dropped; others go through getAbsoluteUri, reversing the
            // getRelativeUri call made when writing.
            if (!TextUtils.isEmpty(str)) {
                String absoluteUri = converter.getAbsoluteUri(str);
                list.add(absoluteUri);
            }
        }

        public JsonAdditionalInfo getInfo() {
            return mInfo;
        }

        /**
         * Immutable holder for the parsed URI list; it keeps the list it is given without copying
         * it.
         */
        static class JsonAdditionalInfo {

            private final List<String> mUriList;

            JsonAdditionalInfo(List<String> uriList) {
                mUriList = uriList;
            }

            public List<String> getUriList() {
                return mUriList;
            }
        }

    }

}
