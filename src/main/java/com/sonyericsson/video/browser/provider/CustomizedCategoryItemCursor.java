/*
 * Adapts a cursor of aggregated feed items for one category into browser item columns: title,
 * first-genre text, thumbnails, logos, action intents, context-menu entries and tracking bundles.
 * Each typed getter switches on the requested column and reads the wrapped cursor's current row.
 * Blob columns are decoded into model objects through CustomizedUtil. An intent prefers a stored
 * action that resolves on the device and otherwise falls back to a playback intent, whose video is
 * chosen using quality settings fixed at construction. Reading the INTENT column also starts a
 * background query for that item's feed URI.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.velnenor.video.aggregation.AggregationStore;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.CopyrightHolder;
import com.velnenor.video.aggregation.model.Genre;
import com.velnenor.video.aggregation.model.GenreList;
import com.velnenor.video.aggregation.model.Image;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.Video;

import java.util.List;

/**
 * Cursor common class for content provider being shown on category.
 */
public class CustomizedCategoryItemCursor extends BrowserItemsCursorWrapper {

    /**
     * Passed as the requested aspect (about 1.78) when picking a thumbnail, so wide images win
     * over square ones.
     */
    private static final float THUMBNAIL_ASPECT = 16 / 9f;
    /**
     * Compared with the "args" query parameter of each video link in selectVideoByQuality.
     */
    private static final String HIGH_QUALITY_SETTING = "MP4_1500";
    /**
     * Compared with smallestScreenWidthDp. A 600dp or wider device prefers the high-quality video;
     * a 360dp device keeps the first video.
     */
    private static final int LARGE_SCREEN_THRESHOLD = 600;
    private final String mCategoryId;
    private final Context mContext;
    private final float mThumbnailAspect;
    private final VideoGenreDataGetter mVideoGenreDataGetter;
    /**
     * Null on small screens, which means no preference, and the first video is played.
     */
    private final String mVideoQuality;
    /**
     * Stays null on user builds. When set and non-empty, it overrides mVideoQuality, and a missing
     * match yields no playback intent.
     */
    private final String mDebugVideoQuality;

    /**
     * Issues a query on the feed category item URI and closes the cursor without reading any rows,
     * so the query itself is the only effect. params[0] is the category id and params[1] is the
     * item id, in the order queryCategoryItem passes them.
     */
    private class QueryCategoryItemTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            final ContentResolver cr = mContext.getContentResolver();
            final Uri uri = AggregationStore.getFeedCategoryItemUri(params[0], params[1]);
            final Cursor c = cr.query(uri, null, null, null, null, null);
            // The resolver may return null; otherwise the unread cursor is closed at once so it is
            // released.
            if (c != null) {
                c.close();
            }
            return null;
        }

    }

    private CustomizedCategoryItemCursor(Context context, Cursor cursor, String categoryId,
            float thumbnailAspect) {
        super(cursor, null);
        // A null or empty category id is rejected here as well as a null context or cursor.
        if ((context == null) || (cursor == null) || TextUtils.isEmpty(categoryId)) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mContext = context;
        mCategoryId = categoryId;
        mThumbnailAspect = thumbnailAspect;
        mVideoGenreDataGetter = new VideoGenreDataGetter(context);

        final Resources res = mContext.getResources();
        final Configuration conf = res.getConfiguration();
        // Example: a configuration with smallestScreenWidthDp 720 selects "MP4_1500"; one with 411
        // leaves the quality null.
        if (conf.smallestScreenWidthDp >= LARGE_SCREEN_THRESHOLD) {
            mVideoQuality = HIGH_QUALITY_SETTING;
        } else {
            mVideoQuality = null;
        }

        // The debug quality is read from user settings only on non-user builds.
        if (!DeviceProperty.isUserBuild()) {
            mDebugVideoQuality = UserSetting.getInstance(mContext).getDebugSetting()
                    .getMyStreamVideoQuality();
        } else {
            mDebugVideoQuality = null;
        }
    }

    private CustomizedCategoryItemCursor(Context context, Cursor cursor, String categoryId) {
        this(context, cursor, categoryId, THUMBNAIL_ASPECT);
    }

    @Override
    int getIntImpl(ColumnName column) {
        // Every column other than VIEW_TYPE reports -1.
        int ret = -1;
        switch (column) {
            case VIEW_TYPE:
                ret = BrowserColumns.Item.ViewType.NORMAL;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName column) {
        long ret = 0;
        final Cursor c = getWrappedCursor();
        switch (column) {
            case ID:
                // The row id is the hashCode of the "_id" text widened to long, so the same id
                // string always maps to the same value; a null id leaves 0.
                final String id = c.getString(c.getColumnIndex("_id"));
                if (id != null) {
                    ret = id.hashCode();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName column) {
        String ret = null;
        final Cursor c = getWrappedCursor();
        switch (column) {
            case TITLE1:
                ret = CursorHelper.getString(c, "title");
                break;
            case THUMBNAIL_SCALE:
            case THUMBNAIL_SCALE_FOR_LIST:
                ret = ImageView.ScaleType.FIT_CENTER.name();
                break;
            case SUB_TEXT1:
            case SUB_TEXT1_FOR_LIST:
                // Only the first genre in the row's genre list is named; no genres gives null.
                ret = createGenresText(c);
                break;
            case CONTENT_URI:
                // Uses the same image selection as the THUMBNAIL blob, and yields null when no
                // image carries data.
                final ImageResource imageResource = createThumbnailImageResource(c);
                if (imageResource != null) {
                    ret = imageResource.getUri();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName column) {
        byte[] ret = null;
        final Cursor c = getWrappedCursor();
        switch (column) {
            case THUMBNAIL:
                ret = BrowserValueCreator.createByteArrayFrom(createThumbnailImageResource(c));
                break;
            case INTENT:
                // resumePlay is true for the tap intent. The background query is started only when
                // some intent could be built, so rows with neither usable actions nor videos never
                // trigger it.
                final Intent intent = createActionIntent(c, true);
                if (intent != null) {
                    queryCategoryItem(c);
                    ret = convertToIntentBlob(intent);
                }
                break;
            case CONTENT_TYPE_ICON:
                ret = BrowserValueCreator.createByteArrayFrom(createLogoImageResource(c));
                break;
            case TRACK_EVENT_INFO:
                ret = BrowserBundleHelper
                        .createByteArrayFromBundle(createCustomizationTrackEvent(mContext, c));
                break;
            case CONTEXT_MENU_INFO:
                final BrowserContextMenuInfo info = createContextMenuInfo(c);
                if (info != null) {
                    // The menu info is written into a pooled Parcel and its bytes are copied out
                    // by marshall before the parcel is recycled.
                    Parcel parcel = Parcel.obtain();
                    info.writeToParcel(parcel, 0);
                    ret = parcel.marshall();
                    parcel.recycle();
                }
                break;
            default:
                break;
        }
        return ret;
    }

    private void queryCategoryItem(final Cursor c) {
        String itemId = c.getString(c.getColumnIndex("_id"));
        if (itemId != null) {
            AsyncTask<String, Void, Void> queryTask = new QueryCategoryItemTask();
            // The thread-pool executor lets several item queries run in parallel instead of
            // queuing on AsyncTask's serial default.
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCategoryId, itemId);
        }
    }

    private ImageResource createThumbnailImageResource(Cursor c) {
        final List<Image> images = CustomizedUtil.getIconImages(mContext, c,
                c.getColumnIndex("images"));
        // The fallback drawable comes from the first genre. -1 (no genre, or no genre image)
        // switches to the generic default icon; the id is only used alongside a real image URI.
        int defaultResourceId = getGenreThumbnailResourceId(c);
        if (defaultResourceId == -1) {
            defaultResourceId = R.drawable.mv_grid_genre_default_image_icn;
        }
        // Returns null when no image has data, even though a default drawable was computed.
        final ImageResource imageResource = createImageResource(images, mThumbnailAspect,
                defaultResourceId);
        return imageResource;
    }

    private ImageResource createLogoImageResource(Cursor c) {
        ImageResource imageResource = null;
        final int categoryColumn = c.getColumnIndex("category");
        // getColumnIndex returns -1 when the cursor has no category column, so the logo is simply
        // absent.
        if (categoryColumn >= 0) {
            final Category category = CustomizedUtil.getCategory(mContext, c,
                    categoryColumn);
            if (category != null) {
                final ImageList imageList = category.getSmallLogos();
                if (imageList != null) {
                    // Requests aspect 1 to favour the squarest small logo, with -1 meaning no
                    // default drawable.
                    imageResource = createImageResource(imageList.getImageList(), 1, -1);
                }
            }
        }
        return imageResource;
    }

    private ImageResource createImageResource(List<Image> images, float requestAspect,
            int defaultResourceId) {
        // A minimum height of -1 disables the resolution threshold, so a candidate must be closer
        // in aspect and strictly taller. Example with 16/9: after a first 320x180 image, a later
        // 640x360 replaces it (aspect 1.78, taller), while a 100x100 does not.
        final Image image = CustomizedUtil.getIconImage(images, requestAspect, -1);
        ImageResource imageResource = null;
        // An image without data gives no resource, so callers get null rather than a default-only
        // resource.
        if ((image != null) && (image.getData() != null)) {
            imageResource = new ImageResource.Builder().setImageUri(image.getData(),
                    image.getDataType(), defaultResourceId)
                    .setImageSize(image.getWidth(), image.getHeight())
                    .build();
        }
        return imageResource;
    }

    /**
     * Creates the cursor with the raw cursor.
     *
     * @param context The Context.
     * @param rawCursor Raw cursor.
     * @return The Cursor of the cursor wrapper.
     */
    static Cursor create(Context context, Cursor rawCursor, String categoryId) {
        // Uses the 16:9 thumbnail aspect for all items built here.
        return new CustomizedCategoryItemCursor(context, rawCursor, categoryId);
    }

    private static Bundle createTrackEventBundle(String type, String action, String label) {
        final Bundle ret = new Bundle();
        ret.putString("bundle_key_track_event_type", type);
        ret.putString("bundle_key_track_event_action", action);
        ret.putString("bundle_key_track_event_label", label);
        // The event value is always 0; only type, action and label vary.
        ret.putLong("bundle_key_track_event_value", 0);
        return ret;
    }

    private BrowserContextMenuInfo createContextMenuInfo(Cursor cursor) {
        final BrowserContextMenuInfo info = new BrowserContextMenuInfo();

        // for context menu of video item(play from beginning)
        final Intent playbackIntent = createActionIntent(cursor, false);
        // The play-from-beginning entry is offered only for this package's playback intent, built
        // with resumePlay false. An external action taken from the "actions" column produces no
        // such entry.
        if ((playbackIntent != null)
                && "com.sonyericsson.video.action.START_PLAYBACK".equals(playbackIntent.getAction())) {
            info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                    mContext.getResources().getString(R.string.mv_context_list_play_beginning_txt),
                    true, playbackIntent);
        }

        // for context menu of copyright item(copyright)
        final Intent copyrightIntent = createCopyrightIntent(cursor);
        if (copyrightIntent != null) {
            info.addContextMenuItem(BrowserContextMenuInfo.MenuId.COPYRIGHT,
                    mContext.getResources().getString(R.string.mv_context_list_copyright_txt),
                    true, copyrightIntent);
        }

        // Returned even with no entries, so the CONTEXT_MENU_INFO blob is written for every row.
        return info;
    }

    private Intent createCopyrightIntent(Cursor cursor) {
        Intent intent = null;
        final CopyrightHolder copyrightHolder = CustomizedUtil.getCopyrightHolder(mContext,
                cursor, cursor.getColumnIndex("copyright_holder"));
        if (copyrightHolder != null) {
            final String copyrightText = copyrightHolder.getName();
            if (!TextUtils.isEmpty(copyrightText)) {

                intent = new Intent();
                intent.setAction("com.sonyericsson.video.action.SHOW_COPYRIGHT");
                Bundle bundle = new Bundle();
                bundle.putString("key_copyright_body", copyrightText);
                intent.putExtras(bundle);
            }
        }
        return intent;
    }

    private Intent createActionIntent(final Cursor cursor, boolean resumePlay) {
        // Stored actions take precedence. getIntent returns the first one that resolves to an
        // available component, with MAIN actions mapped to a package launch intent.
        Intent intent = CustomizedUtil.getIntent(mContext, cursor,
                cursor.getColumnIndex("actions"));
        if (intent == null) {
            // Without a usable stored action, the row's videos decide the intent.
            intent = createVideoPlaybackIntent(cursor, resumePlay);
        }
        return intent;
    }

    private Intent createVideoPlaybackIntent(Cursor cursor, boolean resumePlay) {
        Intent intent = null;
        final List<Video> videoList = CustomizedUtil.getVideos(mContext, cursor,
                cursor.getColumnIndex("videos"));
        // A null or empty video list leaves the intent null.
        if ((videoList != null) && !videoList.isEmpty()) {
            final String title = CursorHelper.getString(cursor, "title");
            final ImageResource imageResource = createThumbnailImageResource(cursor);
            final CopyrightHolder copyrightHolder = CustomizedUtil.getCopyrightHolder(mContext,
                    cursor, cursor.getColumnIndex("copyright_holder"));
            // The first video is the default; quality selection below only applies when there is
            // more than one.
            Video video = videoList.get(0);
            // A screen-based quality that matches no link keeps the first video.
            if ((videoList.size() > 1) && !TextUtils.isEmpty(mVideoQuality)) {
                Video temp = selectVideoByQuality(videoList, mVideoQuality);
                if (temp != null) {
                    video = temp;
                }
            }
            // The debug quality is applied after the screen-based one and overrides it. If nothing
            // matches, the method returns null, so the INTENT blob stays null and no background
            // query is started.
            if ((videoList.size() > 1) && !TextUtils.isEmpty(mDebugVideoQuality)) {
                video = selectVideoByQuality(videoList, mDebugVideoQuality);
                if (video == null) {
                    Logger.e("Cannot play " + title + " " + mDebugVideoQuality + " video.");
                    return null;
                }
            }
            intent = CustomizedUtil.composeVideoPlayIntent(mContext, video,
                    title, imageResource, resumePlay, copyrightHolder);
            // A missing or null last_updated value becomes 0.
            final long dateLong = CursorHelper.getLong(cursor, "last_updated", 0L);
            intent.putExtra("key_mystream_last_updated", dateLong);
            intent.putExtra("key_is_mystream_type", true);
            final GenreList genreList = CustomizedUtil.getGenreList(mContext, cursor,
                    cursor.getColumnIndex("genres"));
            if (genreList != null) {
                // The whole genre list is passed as bytes so the receiver can rebuild it.
                intent.putExtra("key_genres", genreList.getByteArray());
            }
        }
        return intent;
    }

    private Genre getGenre(Cursor c) {
        Genre ret = null;
        final GenreList genreList = CustomizedUtil.getGenreList(mContext, c,
                c.getColumnIndex("genres"));
        if (genreList != null) {
            final List<Genre> genreListValue = genreList.getGenres();
            // Only the first genre drives both the sub text and the fallback thumbnail.
            if (!genreListValue.isEmpty()) {
                ret = genreListValue.get(0);
            }
        }
        return ret;
    }

    private String createGenresText(Cursor c) {
        final Genre genre = getGenre(c);
        return (genre == null) ? null : mVideoGenreDataGetter.getGenreName(genre);
    }

    private int getGenreThumbnailResourceId(Cursor c) {
        final Genre genre = getGenre(c);
        return (genre == null) ? -1 : mVideoGenreDataGetter.getGenreThumbnailResourceId(genre);
    }

    private Video selectVideoByQuality(List<Video> videoList, String quality) {
        Video ret = null;
        for (Video video : videoList) {
            // Matching uses the "args" query parameter. Example: an href ending in
            // "?args=MP4_1500" matches HIGH_QUALITY_SETTING. Entries with empty hrefs are skipped,
            // and the first match wins.
            final String href = video.getLink().getHref();
            if (TextUtils.isEmpty(href)) {
                continue;
            }
            final Uri uri = Uri.parse(href);
            final String bps = uri.getQueryParameter("args");
            if ((bps != null) && bps.equals(quality)) {
                ret = video;
                break;
            }
        }
        return ret;
    }

    /**
     * Yields null unless the row has a category with a non-empty name. The name becomes the event
     * label, and the type and action are localized strings.
     */
    private Bundle createCustomizationTrackEvent(Context context, Cursor c) {
        Bundle ret = null;
        final int categoryColumn = c.getColumnIndex("category");
        if (categoryColumn >= 0) {
            final Category category = CustomizedUtil.getCategory(mContext, c,
                    categoryColumn);
            if (category != null) {
                final String categoryName = category.getName();
                if (!TextUtils.isEmpty(categoryName)) {
                    ret = createTrackEventBundle(
                            context.getResources().getString(
                                    R.string.category_browser_home),
                            context.getResources().getString(
                                    R.string.select_my_stream_item), categoryName);
                }
            }
        }
        return ret;
    }

}
