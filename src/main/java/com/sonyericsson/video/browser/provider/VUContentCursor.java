/*
 * Wraps a cursor of VU content rows and answers each browser column request with a value derived
 * from the current wrapped row. Each row is first classified through VUValueCreator as downloaded,
 * ABS or downloadable, tested in that order. That state decides the content URI, subtitle text,
 * thumbnail scaling, icons, context menu and launch intent. Row-independent data is computed once:
 * the track-event bytes are built in the constructor and handed out for every row.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;

import java.util.EnumSet;

/**
 * A cursor wrapper class for VU contents.
 *
 */
class VUContentCursor extends BrowserItemsCursorWrapper {

    /**
     * Used for every resource lookup and string conversion in the per-column methods; assigned
     * once and non-null after construction.
     */
    private final Context mContext;
    /**
     * Serialized track-event bundle built once in the constructor; TRACK_EVENT_INFO returns this
     * same array instance for every row.
     */
    private final byte[] mTrackEvent;

    /**
     * Creates cursor instance.
     *
     * @param context The context.
     * @param cursor The wrapping cursor.
     * @param observer The observer instance.
     */
    VUContentCursor(Context context, Cursor cursor, ObserverProxy observer) {
        // Java requires the superclass call first, so the cursor and observer are handed to the
        // superclass before the context check below can throw.
        super(cursor, observer);

        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        mContext = context;
        // Relies on the null check above, since createTrackEvent reads resources from the context;
        // the bundle is flattened to bytes so it can be returned as a blob column.
        mTrackEvent = BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context));
    }

    @Override
    protected int getIntImpl(ColumnName columnName) {
        // Every column other than VIEW_TYPE falls through and returns -1.
        int ret = -1;

        switch (columnName) {
        case VIEW_TYPE:
            // Every VU row uses the square thumbnail layout, whatever its download state.
            ret = BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL;
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    protected long getLongImpl(ColumnName columnName) {
        long ret = -1L;

        if (ColumnName.ID.equals(columnName)) {
            // no implementation
        }

        return ret;
    }

    @Override
    protected String getStringImpl(ColumnName columnName) {
        String ret = null;
        // Fetched once so that all branches read the same current row.
        Cursor cursor = getWrappedCursor();

        switch (columnName) {
        case TITLE1:
            ret = VUValueCreator.createTvTitle1(mContext, cursor);
            break;
        case TITLE2:
            ret = VUValueCreator.createTvTitle2(mContext, cursor);
            break;
        case SUB_TEXT1:
        case SUB_TEXT1_FOR_LIST:
            // An expire date of 0 is treated as no expiry, so the sub text stays null.
            long expireDate = VUMetadataCursorUtils.getExpireDate(cursor);
            if (expireDate != 0L) {
                ret = StringConverter.convertRemainingTimeToExpiredString(mContext, expireDate);
            }
            break;
        case SUB_TEXT2:
            // Downloaded or ABS rows show play time; every other row falls back to the file size
            // read from the cursor.
            if (isDownloaded(cursor) || isABS(cursor)) {
                ret = VUValueCreator.createPlayTimeTextForVU(mContext, cursor);
            } else {
                ret = StringConverter.convertSize(mContext,
                        VUMetadataCursorUtils.getFileSize(cursor));
            }
            break;
        case SUB_TEXT2_FOR_LIST:
            ret = VUValueCreator.createFileSizeAndPlayTimeTextForVU(mContext, cursor);
            break;
        case CONTENT_TYPE:
            // Fixed MIME type for all VU rows; getIntentBlob uses the same string.
            ret = "video/vnd.sony.mnv";
            break;
        case CONTENT_URI:
            // States are checked in priority order: downloaded, then ABS, then downloadable. A row
            // matching none of them gets a null URI.
            if (isDownloaded(cursor)) {
                ret = VUValueCreator.Downloaded.getData(cursor);
            } else if (isABS(cursor)) {
                ret = VUValueCreator.ABS.getData(cursor);
            } else if (isDownloadable(cursor)) {
                ret = VUValueCreator.Downloadable.getData(cursor);
            }
            break;
        case THUMBNAIL_SCALE:
        case THUMBNAIL_SCALE_FOR_LIST:
            // Downloaded items fit the whole image inside the view; all other rows are
            // center-cropped to fill it.
            if (isDownloaded(cursor)) {
                ret = ImageView.ScaleType.FIT_CENTER.name();
            } else {
                ret = ImageView.ScaleType.CENTER_CROP.name();
            }
            break;
        default:
            break;
        }

        return ret;
    }

    @Override
    protected byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        Cursor cursor = getWrappedCursor();

        switch (columnName) {
        case CONTEXT_MENU_INFO:
            // Stays null when the row matches none of the three states, and that null is still
            // passed to createContextMenuInfo.
            EnumSet<BrowserContextMenuInfo.MenuId> items = null;
            if (isDownloaded(cursor)) {
                // Menu items follow the same priority as CONTENT_URI. Downloaded rows can replay
                // or delete, ABS rows can replay or start a download, and downloadable rows can
                // only start a download.
                items = EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                        BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
            } else if (isABS(cursor)) {
                items = EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                        BrowserContextMenuInfo.MenuId.START_DOWNLOAD);
            } else if (isDownloadable(cursor)) {
                items = EnumSet.of(BrowserContextMenuInfo.MenuId.START_DOWNLOAD);
            }

            BrowserContextMenuInfo info = VUValueCreator.createContextMenuInfo(
                    mContext, cursor, items);
            ret = BrowserValueCreator.createByteArrayFrom(info);
            break;
        case INTENT:
            ret = getIntentBlob(cursor);
            break;
        case THUMBNAIL:
            // No thumbnail blob is produced when the URI is null or empty.
            String uri = VUMetadataCursorUtils.getDisplayThumbUri(cursor);
            if (!TextUtils.isEmpty(uri)) {
                ret = BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                                .setImageUri(uri)
                                .build());
            }
            break;
        case SUB_TEXT_ICON1:
        case SUB_TEXT_ICON1_FOR_LIST:
            long expireDate = VUMetadataCursorUtils.getExpireDate(cursor);
            if (expireDate != 0L) {
                // SUB_TEXT_ICON1 picks the dark-theme icon and the _FOR_LIST variant the
                // light-theme one; SUB_TEXT_ICON2 below follows the same split.
                boolean isDarkTheme = (columnName == ColumnName.SUB_TEXT_ICON1);
                ret = BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                                .setImageResId(BindViewSetter.getExpiryDateIcon(mContext,
                                        expireDate, isDarkTheme))
                                .build());
            }
            break;
        case SUB_TEXT_ICON2:
        case SUB_TEXT_ICON2_FOR_LIST:
            // Only downloaded rows get a second icon. The star variant replaces the plain
            // downloaded icon when the helper returns R.drawable.star.
            if (isDownloaded(cursor)) {
                int resId;
                if (VUValueCreator.getNeverPlayedIconForVUDownloadedIfNeeded(cursor)
                        == R.drawable.star) {
                    if (columnName == ColumnName.SUB_TEXT_ICON2) {
                        resId = R.drawable.mv_grid_star_downloaded_dark_theme_icn;
                    } else {
                        resId = R.drawable.mv_grid_star_downloaded_light_theme_icn;
                    }
                } else {
                    if (columnName == ColumnName.SUB_TEXT_ICON2) {
                        resId = R.drawable.mv_vu_downloaded_dark_theme_icn;
                    } else {
                        resId = R.drawable.mv_vu_downloaded_light_theme_icn;
                    }
                }
                if (resId != -1) {
                    ret = BrowserValueCreator.createByteArrayFrom(
                            new ImageResource.Builder()
                                    .setImageResId(resId)
                                    .build());
                }
            }
            break;
        case CONTENT_TYPE_ICON:
            // The brand icon bytes come from the accessor, with the grid logo resource passed as
            // its argument.
            ret = VUBrandInformationAccessor.getIconByteArray(mContext,
                    R.drawable.mv_grid_vu_logo_icn);
            break;
        case TRACK_EVENT_INFO:
            // The same array built in the constructor is returned for every row.
            ret = mTrackEvent;
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     * Builds the launch intent blob for the current row, taking action, data and extras from
     * whichever VUValueCreator state class matches the row.
     */
    private byte[] getIntentBlob(Cursor cursor) {
        String mime = "video/vnd.sony.mnv";
        String action;
        String data;
        byte[] byteArrayBundle;

        if (isDownloaded(cursor)) {
            action = VUValueCreator.Downloaded.Intent.getAction();
            data = VUValueCreator.Downloaded.Intent.getData(cursor);
            byteArrayBundle = VUValueCreator.Downloaded.Intent.getExtras(cursor);
        } else if (isABS(cursor)) {
            action = VUValueCreator.ABS.Intent.getAction();
            data = VUValueCreator.ABS.Intent.getData(cursor);
            byteArrayBundle = VUValueCreator.ABS.Intent.getExtras(cursor);
        } else {
            action = VUValueCreator.Downloadable.Intent.getAction();
            data = VUValueCreator.Downloadable.Intent.getData(cursor);
            byteArrayBundle = VUValueCreator.Downloadable.Intent.getExtras(cursor);
        }
        // Extras arrive as serialized bytes and are turned back into a Bundle. convertToIntentBlob
        // then packs action, MIME type, data and extras together.
        Bundle extras = BrowserBundleHelper.createBundleFromByteArray(byteArrayBundle);
        return convertToIntentBlob(action, mime, data, extras);
    }

    /**
     * The three state checks delegate to VUValueCreator; callers in this class test them in the
     * order downloaded, ABS, downloadable.
     */
    private boolean isDownloaded(Cursor c) {
        return VUValueCreator.isDownloaded(c);
    }

    private boolean isABS(Cursor c) {
        return VUValueCreator.isABS(c);
    }

    private boolean isDownloadable(Cursor c) {
        return VUValueCreator.isDownloadable(c);
    }

    /**
     * Event type and action come from string resources, and the label is empty.
     */
    private Bundle createTrackEvent(Context context) {
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_browser_home),
                context.getResources().getString(R.string.select_my_videos_item),
                "");
    }

    private Bundle createTrackEventBundle(String eventType, String eventAction,
            String eventLabel) {
        // Four fixed keys are written, and the value entry is always 0.
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", eventLabel);
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }

}
