/*
 * Describes a sequence playlist as a content query: the base seed params plus a projection of ID
 * and URI columns, a selection with its arguments, and a sort order. It can be built from explicit
 * values, from a Parcel, or from JSON, and it creates a SequencePlaylist from itself. On the JSON
 * path, the base part comes from the shared reader, while the query parts come from a separate
 * additional-info string under the "PlaylistSeed" key. writeToParcel must write fields in the
 * order the Parcel constructor reads them. Two seeds match only if they have the same type and all
 * four query parts are equal.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementation of {@link PlaylistSeedParams} for a sequence of contents
 * given by a content query.
 */
public class SequencePlaylistSeedParams extends PlaylistSeedParams {

    /**
     * CursorIndex of Video ID column.
     */
    public static final int COLUMN_INDEX_ID = 0;

    /**
     * CursorIndex of Video URI column.
     */
    public static final int COLUMN_INDEX_URI = 1;

    /**
     * The explicit-value constructor sets this to exactly two names, ID at COLUMN_INDEX_ID and URI
     * at COLUMN_INDEX_URI, or to null; getIdColumnName and getUriColumnName index it with that
     * layout.
     */
    protected String[] mProjection;

    private final String mSelection;

    private final String[] mSelectionArgs;

    private final String mSortOrder;

    /**
     * Parses the additional-info string once in its constructor and keeps the result; getInfo is
     * null when no "PlaylistSeed" object was read.
     */
    private static class JsonAdditionalInfoReader {
        private final JsonAdditionalInfo mInfo;

        static class JsonAdditionalInfo {
            private final String[] mProjection;
            private final String mSelection;
            private final String[] mSelectionArgs;
            private final String mSortOrder;

            JsonAdditionalInfo(
                    String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                this.mProjection = projection;
                this.mSelection = selection;
                this.mSelectionArgs = selectionArgs;
                this.mSortOrder = sortOrder;
            }

            public String[] getProjection() {
                return this.mProjection;
            }

            public String getSelection() {
                return this.mSelection;
            }

            public String[] getSelectionArgs() {
                return this.mSelectionArgs;
            }

            public String getSortOrder() {
                return this.mSortOrder;
            }
        }

        /**
         * Only the top-level "PlaylistSeed" key is parsed and other keys are skipped; if the key
         * appears twice, the last object wins. Any exception is logged, not rethrown, so info
         * keeps whatever object was fully read before the failure, or null.
         */
        public JsonAdditionalInfoReader(String jsonAdditionalInfo) throws IOException {
            JsonAdditionalInfo info = null;
            JsonReader jsonReader = null;
            try {
                jsonReader = new JsonReader(new StringReader(jsonAdditionalInfo));
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if ("PlaylistSeed".equals(JsonKey.nextName(jsonReader))) {
                        info = readFromJson(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            } catch (IOException e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } catch (Exception e) {
                Logger.e("Cannot convert Json to Intent." + e.toString());
            } finally {
                // Closing happens in finally so the reader is released on failure as well; a close
                // error is ignored because the result is already decided.
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                    }
                }
            }
            this.mInfo = info;
        }

        /**
         * Reads one nested object and leaves any absent key as null, so a missing "mSelectionArgs"
         * gives null rather than an empty array. Array entries pass through addToList, so a null
         * entry is dropped: ["_id", null, "uri"] becomes a two-element projection.
         */
        private JsonAdditionalInfo readFromJson(JsonReader jsonReader) throws IOException {
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = JsonKey.nextName(jsonReader);
                ArrayList<String> list;
                if ("mProjection".equals(nextName)) {
                    list = new ArrayList<>();
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        SequencePlaylistSeedParams.addToList(list, jsonReader);
                    }
                    jsonReader.endArray();
                    projection = list.toArray(new String[0]);
                } else if ("mSelection".equals(nextName)) {
                    selection = JsonKey.nextString(jsonReader);
                } else if ("mSelectionArgs".equals(nextName)) {
                    list = new ArrayList<>();
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        SequencePlaylistSeedParams.addToList(list, jsonReader);
                    }
                    jsonReader.endArray();
                    selectionArgs = list.toArray(new String[0]);
                } else if ("mSortOrder".equals(nextName)) {
                    sortOrder = JsonKey.nextString(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return new JsonAdditionalInfo(projection, selection, selectionArgs, sortOrder);
        }

        public JsonAdditionalInfo getInfo() {
            return this.mInfo;
        }
    }

    /**
     * A null string from JsonKey.nextString is not added, so the list holds only non-null values.
     */
    private static void addToList(ArrayList<String> list, JsonReader jsonReader) throws IOException {
        String nextString = JsonKey.nextString(jsonReader);
        if (nextString != null) {
            list.add(nextString);
        }
    }

    public SequencePlaylistSeedParams(Uri uri, String mimeType, String idColumnName, String uriColumnName,
            String selection, String[] selectionArgs, String sortOrder, int position, int databaseId) {
        this(uri, mimeType, idColumnName, uriColumnName, selection, selectionArgs, sortOrder,
                position, databaseId, null);
    }

    /**
     * Either column name being null or empty makes the projection null; for example ("_id", "")
     * gives null and not a one-element array.
     */
    public SequencePlaylistSeedParams(Uri uri, String mimeType, String idColumnName, String uriColumnName,
            String selection, String[] selectionArgs, String sortOrder, int position, int databaseId,
            String data) {
        super(uri, mimeType, null, data, position, databaseId);
        if (TextUtils.isEmpty(idColumnName) || TextUtils.isEmpty(uriColumnName)) {
            this.mProjection = null;
        } else {
            this.mProjection = new String[]{idColumnName, uriColumnName};
        }
        this.mSelection = selection;
        // Copies the arguments so later changes to the caller's array do not alter this seed.
        if (selectionArgs != null) {
            this.mSelectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
        } else {
            this.mSelectionArgs = null;
        }
        this.mSortOrder = sortOrder;
    }

    /**
     * Reads the four query fields after the base part, in the exact order writeToParcel writes
     * them; reordering either side breaks unparceling.
     */
    public SequencePlaylistSeedParams(Parcel in) {
        super(in);
        this.mProjection = in.createStringArray();
        this.mSelection = in.readString();
        this.mSelectionArgs = in.createStringArray();
        this.mSortOrder = in.readString();
    }

    /**
     * Reads the base fields from reader and the query parts from jsonAdditionalInfo. A malformed
     * string does not throw here; it is logged by the parser.
     */
    public SequencePlaylistSeedParams(JsonReader reader, String jsonAdditionalInfo, VideoUriConverter converter)
            throws IOException {
        super(reader, converter);
        JsonAdditionalInfoReader.JsonAdditionalInfo info =
                new JsonAdditionalInfoReader(jsonAdditionalInfo).getInfo();
        if (info != null) {
            this.mProjection = info.getProjection();
            this.mSelection = info.getSelection();
            this.mSelectionArgs = info.getSelectionArgs();
            this.mSortOrder = info.getSortOrder();
        } else {
            // No readable additional info: keep the query parts empty.
            this.mProjection = null;
            this.mSelection = null;
            this.mSelectionArgs = null;
            this.mSortOrder = null;
        }
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new SequencePlaylist(context, this);
    }

    @Override
    public int getType() {
        return PlaylistSeed.PLAYLIST_TYPE_SEQUENCE_CONTENT;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the base fields first, then the query fields in the order the Parcel constructor
        // expects.
        super.writeToParcel(dest, flags);
        dest.writeStringArray(this.mProjection);
        dest.writeString(this.mSelection);
        dest.writeStringArray(this.mSelectionArgs);
        dest.writeString(this.mSortOrder);
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter jsonWriter, VideoUriConverter converter) throws IOException {
        // The arrays are written only when non-null, while selection and sort order are always
        // written, as JSON null when unset. readFromJson turns an absent array back into null, so
        // null survives a round trip.
        super.writePlaylistSeedParams(jsonWriter, converter);
        if (this.mProjection != null) {
            jsonWriter.name("mProjection");
            jsonWriter.beginArray();
            for (String value : this.mProjection) {
                jsonWriter.value(value);
            }
            jsonWriter.endArray();
        }
        jsonWriter.name("mSelection").value(this.mSelection);
        if (this.mSelectionArgs != null) {
            jsonWriter.name("mSelectionArgs");
            jsonWriter.beginArray();
            for (String arg : this.mSelectionArgs) {
                jsonWriter.value(arg);
            }
            jsonWriter.endArray();
        }
        jsonWriter.name("mSortOrder").value(this.mSortOrder);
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
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams compareTo) {
        // The casts run only after the type check passes, because && short-circuits. Arrays.equals
        // treats two null arrays as equal.
        return compareTo.getType() == getType()
                && Arrays.equals(this.mProjection, ((SequencePlaylistSeedParams) compareTo).getProjection())
                && isSameString(this.mSelection, ((SequencePlaylistSeedParams) compareTo).getSelection())
                && Arrays.equals(this.mSelectionArgs, ((SequencePlaylistSeedParams) compareTo).getSelectionArgs())
                && isSameString(this.mSortOrder, ((SequencePlaylistSeedParams) compareTo).getSortOrder());
    }

    /**
     * Returns a copy so callers cannot change the stored projection; null stays null.
     */
    String[] getProjection() {
        return this.mProjection == null ? null : Arrays.copyOf(this.mProjection, this.mProjection.length);
    }

    String getSelection() {
        return this.mSelection;
    }

    String[] getSelectionArgs() {
        return this.mSelectionArgs == null ? null : Arrays.copyOf(this.mSelectionArgs, this.mSelectionArgs.length);
    }

    String getSortOrder() {
        return this.mSortOrder;
    }

    /**
     * Returns null for any cursor, so callers get no channel info from a sequence seed.
     */
    ChannelInfoMetadata getCurrentChannelInfo(Context context, Cursor cursor) {
        return null;
    }

    /**
     * Likewise returns null, so no chapter positions are offered.
     */
    int[] getChapterInfo(Context context, Cursor cursor) {
        return null;
    }

    /**
     * Index 0 matches COLUMN_INDEX_ID and index 1 matches COLUMN_INDEX_URI; both getters return
     * null when the projection was not set.
     */
    String getIdColumnName() {
        return this.mProjection == null ? null : this.mProjection[0];
    }

    String getUriColumnName() {
        return this.mProjection == null ? null : this.mProjection[1];
    }
}
