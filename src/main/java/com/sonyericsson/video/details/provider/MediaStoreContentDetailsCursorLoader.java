/*
 * Loads the details of a single MediaStore video, identified by the _id in the last path segment
 * of the given URI, and serves them as per-view-type cursors. queryImp must run first: it fetches
 * the row and fills mUri, mTitle, mMimeType, mSubText and mItems, which openMainTitleCursorImp,
 * createSmallInformationList and getItems read afterward. Only the main_title and
 * small_information view types are produced. All other open*CursorImp methods return null.
 */
package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaStoreMetadataGetter;
import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.ValueCreator;
import com.sonyericsson.video.details.PropertyBuilder;
import com.sonyericsson.video.metadata.provider.ExtendedVideoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a loader for local media store content.
 */
class MediaStoreContentDetailsCursorLoader extends DetailsCursorLoader {

    private static final String[] MEDIA_STORE_CONTENT_PROJECTION = {
            VideoColumns._ID,
            VideoColumns.TITLE,
            VideoColumns.DURATION,
            VideoColumns.SIZE,
            VideoColumns.DATA,
            VideoColumns.MIME_TYPE,
            VideoColumns.DATE_TAKEN,
    };

    private static final String[] MAIN_TITLE_PROJECTION = {
            "_id",
            "title1",
            "thumbnail",
            "sub_text",
            "background_color",
    };

    /**
     * View types to show, filled by queryImp. Each call that finds the row appends two entries,
     * and nothing clears the list.
     */
    private final List<ItemInformation> mItems = new ArrayList<ItemInformation>();

    private final Context mContext;
    private final String mVideoId;
    /**
     * Stays 0 when the color resource is not found.
     */
    private final int mBgColorShadow;

    private String mTitle;
    private String mMimeType;
    private String mSubText;
    private Uri mUri;

    /**
     * Creates a MediaStoreContentDetailsCursorLoader.
     *
     * @param context the context
     * @param uri the Uri that identifies the video
     * @param closeListener the listener is called when a cursor is closed
     */
    MediaStoreContentDetailsCursorLoader(Context context, Uri uri,
            OnClosedListener closeListener) {
        super(uri, closeListener);
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Parameter should not be null.");
        }
        // For example, a URI ending in "/42" gives video id "42", which becomes the _id selection
        // argument in query().
        mVideoId = uri.getLastPathSegment();
        if (TextUtils.isEmpty(mVideoId)) {
            throw new IllegalArgumentException("VideoId is empty");
        }
        mContext = context;
        int bgColor = 0;
        try {
            bgColor = ResourceUtils.getColor(mContext, R.color.detail_background_shadow);
        } catch (Resources.NotFoundException e) {
            // do nothing
        }
        mBgColorShadow = bgColor;
    }

    @Override
    Cursor queryImp() {
        Cursor cursor = query();
        if (cursor != null) {
            MediaStoreMetadataGetter metaget = new MediaStoreMetadataGetter(cursor);
            mUri = metaget.getFileUri();
            // Videos stored in the camera folder get a title built from their date, because
            // ValueCreator.createTitleAsDate is used instead of the stored title.
            if (mUri != null && PathUtils.isStoredCameraFolder(mContext, mUri.getPath())) {
                mTitle = ValueCreator.createTitleAsDate(mContext, metaget);
            } else {
                mTitle = metaget.getTitle();
            }
            mMimeType = metaget.getMimeType();
            mSubText = createSubText(metaget);

            mItems.add(new ItemInformation("main_title", null, 0));
            mItems.add(new ItemInformation("small_information",
                    mContext.getString(R.string.mv_detailview_information_txt), 0));

        }
        return cursor;
    }

    @Override
    boolean isDataChanged() {
        // We will never refresh the content
        return false;
    }

    @Override
    boolean isAvailable(Cursor cursor) {
        // query() returns null both on failure and when no row matches, so a non-null cursor means
        // the video exists.
        return cursor != null;
    }

    @Override
    List<ItemInformation> getItems() {
        return mItems;
    }

    @Override
    Cursor openMainTitleCursorImp(Cursor cursor, long id) {
        // Builds a one-row cursor with id 0 whose values come from the fields set in queryImp
        // rather than from the cursor argument.
        Object[] row = new Object[MAIN_TITLE_PROJECTION.length];
        row[0] = (long)0;
        row[1] = mTitle;
        row[2] = null;

        // The thumbnail is the serialized ImageResource for the file URI and MIME type. It stays
        // null when no file URI was found.
        if (mUri != null) {
            ImageResource image = new ImageResource.Builder()
                    .setImageUri(mUri.toString(), mMimeType)
                    .build();
            row[2] = image.getByteArray();
        }
        row[3] = mSubText;
        row[4] = mBgColorShadow;
        MatrixCursor mainTitleCursor = new MatrixCursor(MAIN_TITLE_PROJECTION);
        mainTitleCursor.addRow(row);
        return mainTitleCursor;
    }

    @Override
    Cursor openProgressInfoCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openButtonCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openSmallInformationCursorImp(Cursor cursor, long id) {
        List<SmallInformation> smallInformationList = createSmallInformationList(cursor);
        return ViewTypeCursorCreator.createSmallInformationCursor(smallInformationList);
    }

    @Override
    Cursor openLargeInformationCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openCopyrightCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openLargeImageCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openGridCursorImp(Cursor cursor, long id) {
        return null;
    }

    @Override
    Cursor openListCursorImp(Cursor cursor, long viewGroupId) {
        return null;
    }

    @Override
    void onOriginalCursorClosed() {
    }

    /**
     * The query runs against the external video URI, filtered by _id.
     */
    private Cursor query() {
        Uri uri = ExtendedVideoHelper.getExternalContentUri();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    uri,
                    MEDIA_STORE_CONTENT_PROJECTION,
                    VideoColumns._ID + "=?",
                    new String[] {
                        mVideoId,
                    },
                    null);
        } catch (Exception e) {
            Logger.e("Fail to load detail " + e.getMessage());
        }

        // An empty result is closed and replaced by null, so callers get either null or a cursor
        // already on its first row.
        if (cursor != null && !cursor.moveToFirst()) {
            Logger.e("Fail to load detail");
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    private List<SmallInformation> createSmallInformationList(Cursor cursor) {
        List<SmallInformation> list = new ArrayList<SmallInformation>();
        String filePath = mContext.getResources().getString(
                R.string.mv_detailview_file_path_txt);
        // The list is empty when the file URI is unknown. Otherwise it holds a single file-path
        // entry with background color 0.
        if (mUri != null) {
            list.add(new SmallInformation.Builder(filePath, mUri.getPath()).setBGColor(0).build());
        }
        return list;
    }

    private String createSubText(MediaStoreMetadataGetter metaget) {
        int duration = metaget.getDuration();
        long fileSize = metaget.getFileSize();
        // Only duration and file size come from the row; the other arguments are fixed.
        return PropertyBuilder.buildPlayerSummary(-1, null,
                duration, fileSize, android.R.color.white, mContext).toString();
    }
}
