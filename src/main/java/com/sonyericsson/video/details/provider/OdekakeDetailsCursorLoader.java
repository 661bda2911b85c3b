/*
 * Builds detail screen rows for one item in the DtcpIpStore content provider, which may be
 * downloaded or still downloading. queryImp selects the item by the last Uri path segment as _id,
 * or by the bdr_uri query parameter when present. It then appends a main title row, a progress row
 * and an information row to mItems. The main title and information cursors are built from that
 * original cursor through a DtcpIpStoreMetadataGetter, while the other row types return null.
 * isDataChanged always reports no change.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.details.PropertyBuilder;
import com.sonyericsson.video.dlna.DtcpIpItemState;
import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;
import com.sonyericsson.video.dlna.OdekakeDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of the details cursor loader.
 * Retrieve metadata of downloaded / downloading items.
 */
public class OdekakeDetailsCursorLoader extends DetailsCursorLoader {

    /**
     * Projection for the main title cursor.
     */
    private static final String[] MAIN_TITLE_PROJECTION = {
        "_id", "title1", "thumbnail",
        "sub_text", "background_color",
        "font_type" };
    /**
     * Written to the font_type column of the main title row.
     */
    private static final String FONT_TYPE_ARIB = "font_type_arib";

    private final List<ItemInformation> mItems = new ArrayList<ItemInformation>();

    private final Context mContext;
    private final Uri mUri;
    /**
     * The shadow colour, or 0 when the colour resource is missing.
     */
    private final int mBGColor;
    private final String mId;
    private final String mBdrUri;

    OdekakeDetailsCursorLoader(final Context context, final Uri uri,
        final OnClosedListener closeListener) {
        super(uri, closeListener);

        if (context == null || uri == null) {
            throw new IllegalArgumentException("Parameter should not be null.");
        }

        mContext = context;
        mUri = uri;
        mId = uri.getLastPathSegment();
        // When present, bdr_uri replaces the _id selection in queryImp.
        mBdrUri = uri.getQueryParameter("bdr_uri");

        int col = 0;
        try {
            // A missing colour resource is caught, and the initial 0 is kept.
            col = ResourceUtils.getColor(mContext, R.color.detail_background_shadow);
        } catch (final Resources.NotFoundException e) {
            // Use default color
        }
        mBGColor = col;
    }

    @Override
    Cursor queryImp() {
        Cursor result = null;
        String where = "_id = ?";
        String[] whereArgs = new String[] { mId };
        // For example, a Uri ending in 123 with bdr_uri=abc selects on bdr_uri with "abc" instead
        // of _id with "123".
        if (!TextUtils.isEmpty(mBdrUri)) {
            where = "bdr_uri = ?";
            whereArgs = new String[] { mBdrUri };
        }
        try {
            result = mContext.getContentResolver().query(
                DtcpIpStore.EXTERNAL_CONTENT_URI, OdekakeDataHelper.getDefaultProjection(),
                where, whereArgs, null);
        } catch (final Exception e) {
            Logger.e("Fail to load detail " + e.getMessage());
        }

        // An empty result is closed and treated as a failure, so a non-null cursor is always on
        // its first row.
        if (result != null && !result.moveToFirst()) {
            Logger.e("Fail to load detail");
            result.close();
            result = null;
        }

        if (null == result) {
            result = null;
        } else {
            mItems.add(new ItemInformation("main_title", null, 0));

            // download_state is read with 0 passed as the fallback; the progress row is added for
            // every state other than DOWNLOADED.
            int itemState =
                    CursorHelper.getInt(result, "download_state", 0);
            if (!DtcpIpItemState.DOWNLOADED.equals(DtcpIpItemState.getItemState(itemState))) {
                mItems.add(new ItemInformation("progress_info", null, 0));
            }

            mItems.add(new ItemInformation("small_information",
                    mContext.getString(R.string.mv_detailview_information_txt), 0));
        }

        return result;
    }

    @Override
    boolean isDataChanged() {

        // There is no change detection, so this loader never reports an update.
        boolean result = false;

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

    @SuppressWarnings("deprecation")
    @Override
    Cursor openMainTitleCursorImp(final Cursor originalCursor, final long id) {
        // Title, duration and size come through the metadata getter over the original cursor,
        // which must be on its row.
        IMetadataGetter metadata = new DtcpIpStoreMetadataGetter(originalCursor, mContext);
        Object[] params = new Object[MAIN_TITLE_PROJECTION.length];
        params[0] = 0L;
        params[1] = metadata.getTitle();
        int itemState = CursorHelper.getInt(
                originalCursor, "download_state", 0);
        // Downloaded items get no thumbnail; other items get a thumbnail chosen from the genre
        // column.
        params[2] =
                DtcpIpItemState.DOWNLOADED.equals(DtcpIpItemState.getItemState(itemState))
                        ? null
                        : OdekakeDataHelper.getGenreThumbnail(
                                mContext, CursorHelper.getString(
                                        originalCursor, "genre"));
        // The summary is built from duration and file size, with -1 given for the year and null as
        // the second argument.
        params[3] = PropertyBuilder.buildPlayerSummary(
                -1, null, metadata.getDuration(), metadata.getFileSize(),
                android.R.color.white, mContext).toString();
        params[4] = mBGColor;
        // The values follow MAIN_TITLE_PROJECTION order, including the extra font_type column at
        // the end.
        params[5] = FONT_TYPE_ARIB;

        MatrixCursor cursor = new MatrixCursor(MAIN_TITLE_PROJECTION);
        cursor.addRow(params);
        return cursor;
    }

    @Override
    Cursor openProgressInfoCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openButtonCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openSmallInformationCursorImp(final Cursor originalCursor, final long id) {
        // The four information rows are built from the metadata getter.
        List<SmallInformation> list = createSmallInformationList(originalCursor);
        return ViewTypeCursorCreator.createSmallInformationCursor(list);
    }

    @Override
    Cursor openLargeInformationCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openCopyrightCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openLargeImageCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openGridCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    Cursor openListCursorImp(final Cursor originalCursor, final long id) {
        return null;
    }

    @Override
    void onOriginalCursorClosed() {
    }

    /**
     * Creates small information list for the recorded content
     *
     * @param originalCursor the cursor for the recorded content
     * @return the SmallInformation list
     */
    private List<SmallInformation> createSmallInformationList(final Cursor originalCursor) {
        IMetadataGetter metadata = new DtcpIpStoreMetadataGetter(originalCursor, mContext);
        List<SmallInformation> list = new ArrayList<SmallInformation>();

        // Create Description field --- Period of recording
        String value = metadata.getRecordedStartEndDate();
        // Each title is its resource format given an empty string argument. The rows go in fixed
        // order (recorded period, TV station, channel, genre), each with background 0, and each is
        // added even when its value is empty or null.
        String title = String.format(
                mContext.getString(R.string.mv_context_list_information_recorded_time_txt), "");
        list.add(new SmallInformation.Builder(title, value).setBGColor(0).build());

        // Create Description field --- TV station name
        value = metadata.getTVStation();
        title = String.format(
                mContext.getString(R.string.mv_context_list_information_tv_station_txt), "");
        list.add(new SmallInformation.Builder(title, value).setBGColor(0).build());

        // Create Description field --- Channel
        value = metadata.getChannel();
        title = String.format(
                mContext.getString(R.string.mv_context_list_information_channel_num_txt), "");
        list.add(new SmallInformation.Builder(title, value).setBGColor(0).build());

        // Create Description field --- Genre
        value = metadata.getGenre();
        title = String.format(
                mContext.getString(R.string.mv_context_list_information_genre_txt), "");
        list.add(new SmallInformation.Builder(title, value).setBGColor(0).build());

        return list;
    }
}
