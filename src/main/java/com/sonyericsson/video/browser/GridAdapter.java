/*
 * Binds grid cells that show each row's poster and title and, for rows that are not series, the
 * duration and a watched-progress bar taken from a separate media store map keyed by URI string.
 * bindView reads the row through BrowserUtils, looks up the row's URI in the ContentQueryMap
 * supplied through onMetadataChanged, and asks BitmapManager to load the poster into the cell. A
 * new map, or a change to the current map, goes through BulkUpdater.enqueueUpdate, and the
 * Updateable callback update() posts notifyDataSetChanged to the handler created in the
 * constructor. After destroy() sets mDestroyed, binding, map callbacks and posted redraws do
 * nothing.
 */
package com.sonyericsson.video.browser;

import android.content.ContentQueryMap;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirevik.album.BitmapLoaderOptions;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BulkUpdater;
import com.sonyericsson.video.common.Utils;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * A custom CursorAdapter for the grid
 */
public class GridAdapter extends CursorAdapter implements
        BulkUpdater.Updateable, Observer {

    /* package */static final String LOG_TAG = "GridAdapter";

    /**
     * Volatile so that the flag set in destroy() is visible to code that checks it on other
     * threads.
     */
    private volatile boolean mDestroyed = false;

    private BitmapManager mBitmapManager;

    private Handler mUiHandler;

    private BitmapLoaderOptions mBitmapOptions;

    private LayoutInflater mInflater;

    /**
     * Null until onMetadataChanged supplies a map; bindView then shows no duration or progress.
     */
    private ContentQueryMap mMediaStoreMap;

    private BulkUpdater mBulkUpdater;

    /**
     * Create a new instance
     *
     * @param context The context
     * @param c The Cursor
     */
    public GridAdapter(Context context, Cursor c) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        Resources resources = context.getResources();
        mInflater = LayoutInflater.from(context);
        // Handler() binds to the looper of the thread that builds the adapter, and update() posts
        // its redraws there.
        mUiHandler = new Handler();
        // Posters are decoded to the poster_width by poster_height dimension resources.
        mBitmapOptions = new BitmapLoaderOptions.Builder(
                resources.getDimensionPixelSize(R.dimen.poster_width),
                resources.getDimensionPixelSize(R.dimen.poster_height))
                .setBoxFit(false, true, false)
                .build();
        mBitmapManager = new BitmapManager(context, mUiHandler);
        mBulkUpdater = new BulkUpdater();
        // Registers this adapter as the target whose update() BulkUpdater calls when enqueued
        // updates are due.
        mBulkUpdater.setUpdateable(this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!mDestroyed) {
            ViewHolder viewHolder = (ViewHolder)view.getTag();

            final boolean isTvSeries = BrowserUtils.isSeries(cursor);
            // Series are always treated as opened; other rows may also become opened below when
            // they have a bookmark.
            boolean isOpened = isTvSeries || BrowserUtils.isOpened(cursor);
            final String posterPath = BrowserUtils.getPosterPath(cursor);
            final String title = BrowserUtils.getTitle(cursor);
            final int workId = BrowserUtils.getWorkId(cursor);

            final Uri uri;
            // A series cell is keyed by an episode URI and other rows by their work URI; that URI
            // is used both for the map lookup and as the image key.
            if (isTvSeries) {
                uri = BrowserUtils.getEpisodeUri(cursor);
            } else {
                uri = BrowserUtils.getWorkUri(cursor);
            }

            final int position = cursor.getPosition();
            String mimeType = null;
            // Both extras are hidden first because cells are recycled and may still show values
            // from another row.
            viewHolder.duration.setVisibility(View.INVISIBLE);
            viewHolder.progress.setVisibility(View.INVISIBLE);
            ContentValues mediaStoreValues = getMapValue(mMediaStoreMap, uri);
            if (mediaStoreValues != null) {
                final int duration = getDuration(mediaStoreValues);
                final int bookmark = getBookmark(mediaStoreValues);
                mimeType = getMimeType(mediaStoreValues);
                if (duration > 0 && !isTvSeries) {
                    viewHolder.duration.setVisibility(View.VISIBLE);
                    viewHolder.duration.setText(Utils.getPlayTime(context, duration));
                }

                if (!isTvSeries && duration > 0 && bookmark > 0) {
                    // Integer percentage, shown as at least 3 so that a small bookmark stays
                    // visible; for example, bookmark 30000 with duration 600000 gives 5, and 6000
                    // gives 1, which is shown as 3.
                    int percentage = (bookmark * 100) / duration;
                    viewHolder.progress.setProgress(percentage > 3 ? percentage : 3);
                    viewHolder.progress.setVisibility(View.VISIBLE);
                    // A stored bookmark means the video has been played
                    isOpened = true;
                }
            }

            // Without a poster path, the work's own URI string is the image key, and the mime type
            // from the map is used.
            String imageKey = posterPath != null ? posterPath : uri.toString();
            if (posterPath != null) {
                // A poster path overrides the media store mime type with "image/jpeg".
                mimeType = "image/jpeg";
            }
            mBitmapManager.setBitmap(workId, position, isTvSeries, isOpened,
                    imageKey, viewHolder.poster, cursor, true, true, false,
                    mBitmapOptions, mimeType);
            viewHolder.title.setText(title);
        }
    }

    /**
     * Returns null when there is no map, no URI, no rows, or no row under the URI's string form.
     */
    private ContentValues getMapValue(ContentQueryMap mediaStoreMap, Uri uri) {
        ContentValues mediaStoreValues = null;
        if (mediaStoreMap != null) {
            if (uri != null) {
                Map<String, ContentValues> rows = mediaStoreMap.getRows();
                if (rows != null) {
                    mediaStoreValues = rows.get(uri.toString());
                }
            }
        }
        return mediaStoreValues;
    }

    /**
     * A missing or null value gives 0, which hides both the duration text and the progress bar.
     */
    private int getDuration(ContentValues mediaStoreValues) {
        if (mediaStoreValues.containsKey("duration")) {
            Integer duration = mediaStoreValues.getAsInteger("duration");
            if (duration != null) {
                return duration;
            }
        }
        return 0;
    }

    private int getBookmark(ContentValues mediaStoreValues) {
        if (mediaStoreValues.containsKey("bookmark")) {
            Integer bookmark = mediaStoreValues.getAsInteger("bookmark");
            if (bookmark != null) {
                return bookmark;
            }
        }
        return 0;
    }

    /**
     * Returns null for a missing or null mime type, which is then passed to the bitmap manager as
     * is.
     */
    private String getMimeType(ContentValues mediaStoreValues) {
        if (mediaStoreValues.containsKey("mime_type")) {
            String mimeType = mediaStoreValues.getAsString("mime_type");
            if (mimeType != null) {
                return mimeType;
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.grid_layout, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.poster = (ImageView)view.findViewById(R.id.poster);
        viewHolder.title = (TextView)view.findViewById(R.id.work_title);
        // Titles are coloured with the theme accent colour once, when the cell is inflated.
        viewHolder.title.setTextColor(Utils.getThemeAccentColor(context.getResources()));
        viewHolder.duration = (TextView)view.findViewById(R.id.work_duration);
        viewHolder.progress = (ProgressBar)view.findViewById(R.id.progress_bar);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Callback for when metadata changes
     *
     * @param mediaStoreMap The ContentQueryMap with all media store content
     */
    /* package */void onMetadataChanged(ContentQueryMap mediaStoreMap) {
        if (!mDestroyed) {
            mMediaStoreMap = mediaStoreMap;
            // java.util.Observable ignores an observer that is already registered, so repeated
            // calls with the same map add it once.
            mMediaStoreMap.addObserver(this);
            mBulkUpdater.enqueueUpdate();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called by the map when its content changes; the update goes through BulkUpdater rather
        // than redrawing at once.
        if (!mDestroyed) {
            mBulkUpdater.enqueueUpdate();
        }
    }

    /**
     * Call when destroying the owner of the adapter
     */
    /* package */void destroy() {
        // After this, update() finds a null handler and posts nothing, and any posted runnable
        // sees mDestroyed and skips the redraw.
        mBitmapManager.release();
        mDestroyed = true;
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
        mBulkUpdater.finish();
        mBulkUpdater = null;

        if (mMediaStoreMap != null) {
            mMediaStoreMap.deleteObserver(this);
            mMediaStoreMap = null;
        }
    }

    /* package */static class ViewHolder {
        ImageView poster;

        TextView title;

        TextView duration;

        ProgressBar progress;
    }

    @Override
    public void update() {
        // Copied into a local because destroy() may set the field to null between the check and
        // the post.
        Handler uiHandler = mUiHandler;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because the runnable can run after destroy()
                    // when it was posted just before the handler was cleared.
                    if (!mDestroyed) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
