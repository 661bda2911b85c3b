/*
 * Queries the VU store provider's recommend URI for recommended items and wraps the result, so
 * browser columns map to titles, genre text, thumbnails and a detail-launch intent. There are two
 * entry points. create runs the query immediately with the fixed projection. createCondition
 * returns a QueryCondition whose wrapper builds this cursor later, when that condition's query
 * runs. Each row's content URI and intent data use the row's preview URI when it is non-empty, and
 * otherwise a detail URI built from the store authority captured in the constructor. Track-event
 * bytes are built once per cursor and returned for every row.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.query.QueryCondition;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.contentplugin.PluginProvider;
import com.sonyericsson.video.details.PropertyBuilder;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.velnenor.video.contentplugin.Genre;

import java.util.List;

/**
 * The container of the result cursor of VU recommended content.
 *
 */
class VUNewReleaseCursor extends BrowserItemsCursorWrapper {

    /**
     * Source of the resource strings used for titles, brand icons and the track event.
     */
    private final Context mContext;

    /**
     * Store provider authority captured at construction; used to build detail URIs for rows
     * without a preview URI.
     */
    private final String mVUAuthority;
    private final byte[] mTrackEvent;
    /**
     * Both create and createCondition request exactly these columns, so the column reads in this
     * class depend on them; getLongImpl reads _id by name.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "class",
            "class_id",
            "title",
            "duration",
            "action",
            "preview",
            "thumbnail",
            "year",
            "tv_series",
            "tv_season",
            "tv_season_order",
            "tv_episode_number",
            "genre" };

    /**
     * Creates the result cursor.
     *
     * @param context The context.
     * @param cancellationSignal The cancellation signal.
     * @return The result cursor.
     */
    static Cursor create(Context context, CancellationSignal cancellationSignal) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        Cursor cursor = null;
        // The authority comes from VUStoreProviderHelper, the same source the constructor uses for
        // detail URIs.
        Uri uri = PluginProvider.getRecommendUri(VUStoreProviderHelper.getProviderAuthority(context));
        // Any exception from the query is logged and swallowed, leaving cursor null.
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri,
                    PROJECTION,
                    null, null, null, cancellationSignal);
        } catch (Exception e) {
            Logger.e("Query error " + e.getMessage());
        }

        // Null means the query threw or the resolver returned no cursor, so callers must handle a
        // null result.
        return cursor == null ? null : new VUNewReleaseCursor(context, cursor);
    }

    /**
     * Creates condition of the query to get VU recommended contents.
     *
     * @param context The context.
     * @param limit The query limit.
     * @return The query condition.
     */
    static QueryCondition createCondition(final Context context, int limit) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        QueryCondition condition = null;

        // When VU functionality is disabled, no condition is built and null is returned.
        if (Config.isEnableVuFunctionality()) {
            Uri uri = PluginProvider.getRecommendUri(
                    VUStoreProviderHelper.getProviderAuthority(context));
            QueryCondition.Builder builder = new QueryCondition.Builder(uri);
            builder.setProjection(PROJECTION);
            // Wrapping is deferred: whoever runs the condition passes the raw cursor to
            // wrapResult, which uses the context captured here.
            builder.setWrapper(new QueryCondition.QueryWrapper() {
                @Override
                public Cursor wrapResult(QueryCondition condition, Cursor cursor) {
                    return new VUNewReleaseCursor(context, cursor);
                }

                @Override
                public boolean isSameWrapper(QueryCondition.QueryWrapper wrapper) {
                    // Wrappers are equal when they share a class, so any two wrappers created by
                    // this method compare as the same.
                    return (wrapper != null && this.getClass() == wrapper.getClass());
                }
            });

            // The limit is appended to the sort order. For a limit of 5, the order string becomes
            // "_id DESC LIMIT 5", giving the five highest ids. A limit of zero or less sets no
            // order and no limit.
            if (limit > 0) {
                String order = "_id" + " DESC "
                        + "LIMIT " + limit;
                builder.setSortOrder(order);
            }

            condition = builder.build();
        }

        return condition;
    }

    /**
     * Creates cursor instance.
     *
     * @param context The context.
     * @param cursor The wrapping cursor.
     */
    protected VUNewReleaseCursor(Context context, Cursor cursor) {
        // No observer is passed to the superclass. The context is not null-checked here; both
        // factory methods check it before calling.
        super(cursor, null);
        mContext = context;
        mVUAuthority = VUStoreProviderHelper.getProviderAuthority(mContext);
        mTrackEvent = BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context));
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        int ret = -1;

        switch (columnName) {
        case VIEW_TYPE:
            ret = BrowserColumns.Item.ViewType.NORMAL;
            break;
        default:
            break;
        }

        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        long ret = -1L;

        if (ColumnName.ID.equals(columnName)) {
            Cursor c = getWrappedCursor();
            // getColumnIndex returns -1 when _id is absent; the projection always requests it.
            ret = c.getLong(c.getColumnIndex("_id"));
        }

        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;

        switch (columnName) {
        case TITLE1:
            ret = createTitle1(getWrappedCursor());
            break;
        case TITLE2:
            ret = createTitle2(getWrappedCursor());
            break;
        case SUB_TEXT1:
            ret = createSubText1(getWrappedCursor());
            break;
        case SUB_TEXT2:
            ret = createSubText2(getWrappedCursor());
            break;
        case CONTENT_TYPE:
            // Matches the MIME type used in getIntentBlob.
            ret = "video/mp4";
            break;
        case CONTENT_URI:
            // Same rule as getIntentData: use the preview URI if it is non-empty, otherwise the
            // detail URI for this row.
            if (hasAvailablePreviewUri(getWrappedCursor())) {
                ret = VUMetadataCursorUtils.Recommend.getPreviewUri(getWrappedCursor());
            } else {
                ret = BrowserValueCreator
                        .getDetailUri(mVUAuthority, getWrappedCursor()).toString();
            }
            break;
        case THUMBNAIL_SCALE:
        case THUMBNAIL_SCALE_FOR_LIST:
            // Recommended thumbnails are always fitted inside the view, never cropped.
            ret = ImageView.ScaleType.FIT_CENTER.name();
            break;
        default:
            break;
        }

        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;

        switch (columnName) {
        case INTENT:
            ret = getIntentBlob(getWrappedCursor());
            break;
        case THUMBNAIL:
            // No thumbnail blob is produced when the URI is null or empty.
            String uri = VUMetadataCursorUtils.Recommend.getThumbUri(getWrappedCursor());
            if (!TextUtils.isEmpty(uri)) {
                ret = BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                                .setImageUri(uri)
                                .build());
            }
            break;
        case CONTENT_TYPE_ICON:
            ret = VUBrandInformationAccessor.getIconByteArray(mContext,
                    R.drawable.mv_home_psv_store_icn);
            break;
        case TRACK_EVENT_INFO:
            ret = mTrackEvent;
            break;
        default:
            break;
        }

        return ret;
    }

    private byte[] getIntentBlob(Cursor wrappedCursor) {
        // Every row uses the detail action, while the data URI may be either a preview URI or a
        // detail URI.
        String action = "com.sonyericsson.video.action.START_VU_DETAIL";
        String data = getIntentData(wrappedCursor);
        Bundle bundle = getIntentExtras(wrappedCursor);
        String type = "video/mp4";
        return convertToIntentBlob(action, type, data, bundle);
    }

    private String getIntentData(Cursor wrappedCursor) {
        return hasAvailablePreviewUri(wrappedCursor)
                ? VUMetadataCursorUtils.Recommend.getPreviewUri(wrappedCursor)
                : BrowserValueCreator.getDetailUri(mVUAuthority, wrappedCursor).toString();
    }

    private Bundle getIntentExtras(Cursor wrappedCursor) {
        if (wrappedCursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        // The extras carry the title and the class id under the product id key, plus a fixed
        // background color and an internal-launch flag.
        String title = VUMetadataCursorUtils.Recommend.getTitle(wrappedCursor);
        String productId = VUMetadataCursorUtils.Recommend.getClassId(wrappedCursor);

        Bundle bundle = new Bundle();
        bundle.putString(Intent.EXTRA_TITLE, title);
        bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID", productId);
        bundle.putInt("bg_color", Constants.DEFAULT_BACKGROUND_COLOR);
        bundle.putBoolean("internal_launch", true);
        return bundle;
    }

    private boolean hasAvailablePreviewUri(Cursor wrappedCursor) {
        // Any null or empty preview string counts as unavailable.
        final String uriString = VUMetadataCursorUtils.Recommend.getPreviewUri(wrappedCursor);
        return !TextUtils.isEmpty(uriString);
    }

    private String createTitle1(Cursor wrappedCursor) {
        final String title = VUMetadataCursorUtils.Recommend.getTitle(wrappedCursor);
        // Title and episode number are handed to StringConverter together with the episode-number
        // format resource.
        final long episodeNum =
                VUMetadataCursorUtils.Recommend.getTvEpisodeNumber(wrappedCursor);

        return StringConverter.convertTitleWithEpisodeNumber(mContext, title, episodeNum,
                R.string.mv_episode_number_txt);
    }

    private String createTitle2(Cursor wrappedCursor) {

        String ret = null;
        final String seriesName = VUMetadataCursorUtils.Recommend.getTvSeriesName(wrappedCursor);

        // TITLE2 stays null for rows without a series name; otherwise the season order and series
        // name are combined.
        if (!TextUtils.isEmpty(seriesName)) {
            final long seasonOrder =
                    VUMetadataCursorUtils.Recommend.getTvSeasonOrder(wrappedCursor);
            ret = StringConverter.convertTitleWithSeasonString(mContext, seasonOrder, seriesName);
        }

        return ret;
    }

    private String createSubText1(Cursor wrappedCursor) {
        // Returns an empty string when the genre blob is null or has zero length.
        String ret = "";

        final byte[] bytes = VUMetadataCursorUtils.Recommend.getGenre(wrappedCursor);

        if (bytes != null && bytes.length > 0) {
            // Reset to null so that a failed or empty decode is caught by the check below, which
            // restores an empty string; this method therefore never returns null.
            ret = null;
            // The genre blob is decoded into a list of names; for example, a list of two genres is
            // joined into one slash-divided string by PropertyBuilder.
            List<String> list = Genre.getGenreList(bytes);

            if (list != null && list.size() > 0) {
                ret = PropertyBuilder.getSlashDividedString(list);
            }
            if (TextUtils.isEmpty(ret)) {
                ret = "";
            }
        }

        return ret;
    }

    private String createSubText2(Cursor wrappedCursor) {
        // Always empty for recommended items.
        return "";
    }

    private Bundle createTrackEvent(Context context) {
        // Uses the feed-item action string; the event type and empty label match those in
        // VUContentCursor's event.
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_browser_home),
                context.getResources().getString(R.string.select_vu_feed_item),
                "");
    }

    private Bundle createTrackEventBundle(String eventType, String eventAction, String eventLabel) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", eventType);
        ret.putString("bundle_key_track_event_action", eventAction);
        ret.putString("bundle_key_track_event_label", eventLabel);
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }
}
