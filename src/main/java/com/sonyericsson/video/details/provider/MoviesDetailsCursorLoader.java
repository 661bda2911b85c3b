/*
 * Builds the detail screen rows for one movie video. The constructor turns the incoming detail Uri
 * into a metadata-provider query Uri and a contributor Uri. queryImp reads the movie row, keeps a
 * snapshot of title, poster, summary and the has-metadata flag, and lays out the item list. The
 * open...CursorImp methods then turn that shared snapshot and the original cursor into small
 * per-row cursors. isDataChanged re-queries and compares against the snapshot, so queryImp must
 * run before it and before the open methods read those fields.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.details.LookupStartInfo;
import com.sonyericsson.video.details.PropertyBuilder;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of the details cursor loader.
 * Retrieve metadata of movies,
 * and requests loading of genre and staff information.
 */
class MoviesDetailsCursorLoader extends DetailsCursorLoader {

    /**
     * Description: movie metadata
     */
    private static final String[] PROJECTION = {
            "_id",
            "title",
            "poster",
            "synopsis",
            "year",
            "duration",
            "file_size",
            "has_metadata"
    };

    /**
     * Projection for the main title cursor.
     */
    private static final String[] MAIN_TITLE_PROJECTION = {
        "_id",
        "title1",
        "thumbnail",
        "sub_text",
        "background_color"
    };

    /**
     * Button cursor projection.
     */
    private static final String[] BUTTON_PROJECTION = {
        "_id",
        "icon",
        "title",
        "sub_text",
        "action_intent",
        "background_color"
    };

    /**
     * Row layout rebuilt by every queryImp call; getItems hands out this same list instance, so
     * holders of it see the new layout after the next query.
     */
    private final List<ItemInformation> mItems = new ArrayList<ItemInformation>();
    private final int mVideoId;
    private final Uri mUri;
    private final Context mContext;
    private final ContributorLoader mContributorLoader;
    /**
     * Index in mItems of the cast and crew grid row, or -1 when the current query produced no
     * metadata; openGridCursorImp serves contributors only for this id.
     */
    private long mContributorItemId = -1;
    private final int mBgColorShadow;
    private final int mBgColorTransparent;

    // variables to detect data update
    private String mTitle;
    private String mThumbnailUri;
    private String mMainMetadata;
    /**
     * Besides change detection, this flag picks the row layout and decides whether the button and
     * lookup hint are produced.
     */
    private boolean mHasMetadata;

    MoviesDetailsCursorLoader(final Context context,
            final Uri uri, final OnClosedListener closeListener) {
        super(uri, closeListener);
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Parameter should not be null.");
        }
        mContext = context;
        // The id comes from the incoming Uri's path, but the query Uri is rebuilt under the fixed
        // metadata provider authority; for example, id "42" gives the path video/42.
        String videoId = DetailsUri.retrieveItemId(uri.getPathSegments());
        mUri = getQueryUri(uri, videoId);
        // getQueryUri returns null only for an empty id, so a missing id fails here; a non-numeric
        // id passes this check and instead throws NumberFormatException from parseInt below.
        if (mUri == null) {
            throw new IllegalArgumentException("Video ID is invalid");
        }
        mVideoId = Integer.parseInt(videoId);
        mBgColorShadow = ResourceUtils.getColor(context, R.color.detail_background_shadow);
        mBgColorTransparent = Color.TRANSPARENT;

        ContributorLoader.QueryProjection projection = new ContributorLoader.QueryProjection(
                "contributor_id", "contributor_name", "contributor_thumbnail");
        // Keeps the query Uri's scheme and authority and appends contributor to its path, e.g.
        // video/42/contributor.
        Uri contributorUri = new Uri.Builder()
                .scheme(mUri.getScheme())
                .authority(mUri.getAuthority())
                .path(mUri.getEncodedPath())
                .appendEncodedPath("contributor")
                .build();
        mContributorLoader = new ContributorLoader(context, contributorUri, projection, true);
    }

    @Override
    Cursor queryImp() {
        // The fetched cursor is either null or on its first row; the snapshot fields and the item
        // list are reset first, so a failed query leaves no values from an earlier load.
        Cursor result = queryOriginalData();
        mContributorItemId = -1;
        mHasMetadata = false;
        mTitle = null;
        mThumbnailUri = null;
        mMainMetadata = null;
        mItems.clear();

        if (null != result) {
            // Values are read from the first row, which queryOriginalData already moved to.
            mHasMetadata = MetadataCursorUtils.hasMetadata(result);
            mTitle = result.getString(result.getColumnIndex("title"));
            mThumbnailUri = result.getString(result.getColumnIndex("poster"));
            mMainMetadata = createMainMetadata(result);
        }

        // With metadata, five rows are laid out and the grid comes fourth, so mContributorItemId
        // becomes 3; without metadata, or when the query failed, three rows offering the lookup
        // path are used instead.
        if (mHasMetadata) {
            mItems.add(new ItemInformation("main_title", null, 0));
            mItems.add(new ItemInformation("small_information",
                    mContext.getString(R.string.mv_detailview_information_txt), 0));
            mItems.add(new ItemInformation("large_information", null, 0));
            mItems.add(new ItemInformation("expandable_grid",
                    mContext.getString(R.string.mv_detailview_cast_crew_header_txt), 0));
            mContributorItemId = mItems.size() - 1;
            mItems.add(new ItemInformation("copyright", null, 0));
        } else {
            mItems.add(new ItemInformation("main_title", null, 0));
            mItems.add(new ItemInformation("small_information", null, 0));
            mItems.add(new ItemInformation("button", null, 0));
        }

        // An analytics event is sent on every query, labelled by whether metadata exists.
        trackDetailsEvent(mContext, mHasMetadata);

        // This becomes the original cursor passed to the open methods; it is null when loading
        // failed.
        return result;
    }

    @Override
    boolean isDataChanged() {

        // Starts true so that a failed re-query counts as a change.
        boolean result = true;

        Cursor cursor = queryOriginalData();
        if (null != cursor) {

            boolean hasMetadata = MetadataCursorUtils.hasMetadata(cursor);
            // The checks run in order: has-metadata flag, title, poster, then summary string. The
            // first mismatch stops and reports a change; the cursor is only used for comparison,
            // so every branch closes it.
            if (hasMetadata != mHasMetadata) {
                // Metadata AVILABLE(NONE) -> changed to metadata NONE(AVILABLE)
                cursor.close();

            } else {

                int columnIndex = cursor.getColumnIndex("title");
                String title = cursor.getString(columnIndex);
                if (!TextUtils.equals(mTitle, title)) {
                    // Title changed
                    cursor.close();

                } else {

                    columnIndex = cursor.getColumnIndex("poster");
                    String uri = cursor.getString(columnIndex);
                    if (!TextUtils.equals(mThumbnailUri, uri)) {
                        // Thumbnail Uri changed
                        cursor.close();

                    } else {

                        String metadata = createMainMetadata(cursor);
                        if (!TextUtils.equals(mMainMetadata, metadata)) {
                            // Main metadata changed
                            cursor.close();

                        } else {
                            // No updates
                            result = false;
                            cursor.close();
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    boolean isAvailable(final Cursor originalCursor) {
        return originalCursor != null && mUri != null;
    }

    @Override
    List<ItemInformation> getItems() {
        return mItems;
    }

    @Override
    Cursor openMainTitleCursorImp(final Cursor originalCursor, final long id) {
        // One row whose values follow MAIN_TITLE_PROJECTION order, so reordering either one breaks
        // the column mapping; the poster Uri is serialised as ImageResource bytes for the
        // thumbnail column.
        Object[] params = new Object[MAIN_TITLE_PROJECTION.length];
        params[0] = 0L;
        params[1] = mTitle;
        params[2] =
                new ImageResource.Builder().setImageUri(mThumbnailUri).build().getByteArray();
        params[3] = mMainMetadata;
        params[4] = mBgColorShadow;

        MatrixCursor cursor =  new MatrixCursor(MAIN_TITLE_PROJECTION);
        cursor.addRow(params);
        return cursor;
    }

    @Override
    Cursor openProgressInfoCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openButtonCursorImp(final Cursor originalCursor, final long id) {
        MatrixCursor result = null;
        // Built only without metadata, matching the button row that queryImp adds only in that
        // case; otherwise null is returned.
        if (!mHasMetadata) {
            result =  new MatrixCursor(BUTTON_PROJECTION);

            Intent intent = new Intent("com.sonyericsson.video.action.LOOKUP");
            Bundle extras = new Bundle();
            // The title is read from originalCursor, so that cursor must be non-null and
            // positioned on its row here.
            String title = originalCursor.getString(
                    originalCursor.getColumnIndex("title"));
            // The lookup Intent carries the video id, 0 and the title in a LookupStartInfo, and is
            // stored as IntentHolder bytes in the action_intent column.
            extras.putParcelable(
                    "lookup_start_info",
                    new LookupStartInfo(mVideoId, 0, title));
            intent.putExtras(extras);

            IntentHolder intentHolder = new IntentHolder(intent);
            Object[] params = new Object[BUTTON_PROJECTION.length];
            params[0] = 0L;
            params[1] = null;
            params[2] =
                    mContext.getString(R.string.gracenote_lookup_info_button);
            params[3] = null;
            params[4] = intentHolder.getByteArray();
            params[5] = 0;
            result.addRow(params);
        }
        return result;
    }

    @Override
    Cursor openSmallInformationCursorImp(final Cursor originalCursor, final long id) {
        Cursor result = null;
        // Without metadata the single row has no title and the lookup hint as its text; with
        // metadata the rows come from the genres, which may yield none.
        if (!mHasMetadata) {
            List<SmallInformation> list = new ArrayList<SmallInformation>();
            String title = mContext.getString(R.string.gracenote_lookup_info);
            list.add(new SmallInformation.Builder(null, title).build());
            result = ViewTypeCursorCreator.createSmallInformationCursor(list);
        } else {
            List<SmallInformation> list = createSmallInformationList(originalCursor);
            result = ViewTypeCursorCreator.createSmallInformationCursor(list);
        }
        return result;
    }

    @Override
    Cursor openLargeInformationCursorImp(final Cursor originalCursor, final long id) {
        // Yields an empty list when the synopsis is empty.
        List<LargeInformation> list = createLargeInformationList(originalCursor);
        return ViewTypeCursorCreator.createLargeInformationCursor(list);
    }

    @Override
    Cursor openCopyrightCursorImp(final Cursor originalCursor, final long id) {
        String copyright = mContext.getResources().getString(R.string.gracenote_powered_by);
        return ViewTypeCursorCreator.createCopyrightCursor(copyright, mBgColorTransparent, false);
    }

    @Override
    Cursor openLargeImageCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openGridCursorImp(final Cursor originalCursor, final long id) {
        // Only the row recorded as the grid gets contributor data; with no metadata the stored
        // index is -1.
        return (id == mContributorItemId) ? mContributorLoader.openCursor() : null;
    }

    @Override
    Cursor openListCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    void onOriginalCursorClosed() {
    }

    /**
     * Append video id to the Uri.
     *
     * @param baseUri base uri
     * @param videoId video id
     * @return Uri if success, null if uri is invalid.
     */
    private static Uri getQueryUri(final Uri baseUri, final String videoId) {
        // An empty or null id makes the whole result null, which the constructor turns into an
        // IllegalArgumentException.
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        return new Uri.Builder()
        .scheme("content")
        .authority("com.sonyericsson.video.metadata.provider.metadataprovider")
        .appendEncodedPath("video")
        .appendEncodedPath(videoId)
        .build();
    }

    /**
     * Query original data cursor for other than meta data.(poster URI, HAS_META_DATA etc)
     *
     * @return valid cursor if query is succeeded, otherwise null.
     */
    private Cursor queryOriginalData() {
        Cursor result = null;
        try {
            // Any exception from the resolver is logged and turned into a null result.
            result = mContext.getContentResolver().query(mUri, PROJECTION, null, null, null);
        } catch (Exception e) {
            Logger.e("Fail to load detail " + e.getMessage());
        }
        // An empty result is closed and reported as null, so a non-null return is always
        // positioned on its first row; the caller owns it and must close it.
        if (result != null && !result.moveToFirst()) {
            Logger.e("Fail to load detail");
            result.close();
            result = null;
        }

        return result;
    }

    /**
     * Create main metadata from Cursor
     *
     * @param cursor valid query result
     * @return string which contains constructed metadata
     */
    @SuppressWarnings("deprecation")
    private String createMainMetadata(Cursor cursor) {

        // All three columns are in PROJECTION, so these indices are valid for cursors from
        // queryOriginalData.
        final int yearIndex = cursor.getColumnIndex("year");
        final int durationIndex = cursor.getColumnIndex("duration");
        final int fileSizeIndex = cursor.getColumnIndex("file_size");

        final int year = cursor.getInt(yearIndex);
        final int duration = cursor.getInt(durationIndex);
        final long fileSize = cursor.getLong(fileSizeIndex);

        // Year, duration and file size are combined with white text colour; the string form is
        // what queryImp stores and isDataChanged compares.
        CharSequence description = PropertyBuilder.buildPlayerSummary(
                year, null, duration, fileSize, android.R.color.white, mContext);

        return description.toString();
    }

    /**
     * Creates small information list for Gracenote content
     *
     * @param originalCursor the cursor for Gracenote details
     * @return the SmallInformation list
     */
    private List<SmallInformation> createSmallInformationList(final Cursor originalCursor) {
        List<SmallInformation> list = new ArrayList<SmallInformation>();
        // Create Genre field
        List<String> genres = MetadataUtils.getGenres(
                mContext.getContentResolver(), mVideoId);
        // Genres are fetched by video id through the content resolver rather than read from
        // originalCursor; a null or empty list, or an empty joined string, leaves the list empty.
        if (genres != null && !genres.isEmpty()) {
            String genre = PropertyBuilder.getCommaDividedString(genres);
            if (!TextUtils.isEmpty(genre)) {
                list.add(new SmallInformation.Builder(
                        mContext.getString(R.string.mv_detailview_genre_txt), genre)
                        .setBGColor(mBgColorTransparent)
                        .build());
            }
        }
        return list;
    }

    /**
     * Creates large information list for the Movie content
     *
     * @param originalCursor the cursor for Movie content
     * @return the LargeInformation list
     */
    private List<LargeInformation> createLargeInformationList(final Cursor originalCursor) {
        // Check if there was any metadata in the Genre-field. If so, we colour the background.
        final int bgColor = isSmallInformationAvailable()
                ? mBgColorShadow : mBgColorTransparent;
        List<LargeInformation> list = new ArrayList<LargeInformation>();

        // Create Description field
        String description = originalCursor.
                getString(originalCursor.getColumnIndex("synopsis"));
        // The synopsis row is added only when text exists. Its background is chosen by a second
        // genre query in isSmallInformationAvailable: shadow if any genre exists, else
        // transparent.
        if (!TextUtils.isEmpty(description)) {
            String synopsisTitle =
                    mContext.getString(R.string.mv_detailview_description_header_txt);
            LargeInformation synopsis = new LargeInformation(synopsisTitle, description);
            synopsis.setBGColor(bgColor);
            list.add(synopsis);
        }

        return list;
    }

    /**
     * Returns a boolean indicating if there is any usable data in the SmallInformation section
     *
     * @return true if any data exists, otherwise false
     */
    private boolean isSmallInformationAvailable() {
        List<String> genres = MetadataUtils.getGenres(
                mContext.getContentResolver(), mVideoId);
        return genres != null && !genres.isEmpty();
    }

    private void trackDetailsEvent(final Context context, final boolean hasMetadata) {
        if (context != null) {
            // Sends the details category, the chosen label, an empty action and a value of 0; a
            // null context sends nothing.
            String label = hasMetadata ? context.getString(R.string.show_movie_detail_with_metadata)
                                       : context.getString(R.string.show_movie_detail_without_metadata);
            EasyTrackerWrapper.getInstance().trackEvent(
                    context.getString(R.string.category_details), label, "", (long)0);
        }
    }
}
