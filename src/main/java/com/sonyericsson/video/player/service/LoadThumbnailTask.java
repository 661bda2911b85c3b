/*
 * Finds the thumbnail image for a video URI on a background thread, then asks a BitmapManager to
 * load it and report to a callback. doInBackground picks a source by URI kind and fills a
 * LoadThumbnailHolder with a URI, poster path and MIME type. Online content uses a supplied online
 * image resource or defers to a frame loader. URIs that AbsUtils recognises are looked up in
 * VUMediaStore. All other URIs go through the video metadata table, with MediaStore as the
 * fallback. onPostExecute then uses the frame loader, a cached or uncached BitmapManager load, or
 * reports null to the callback; a frame loader counts only if it is set before execute.
 */
package com.sonyericsson.video.player.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUThumbnailLoader;

/**
 * params[0] must be a Uri and params[1] an optional ImageResource; the result is always a
 * LoadThumbnailHolder typed as Object.
 */
final class LoadThumbnailTask extends AsyncTask<Object, Void, Object> {
    /**
     * Restricts rows to those with local_video_id of -1; getAvailableSelection adds a class_id
     * match to it.
     */
    private static final String VU_AVAILABLE_SELECTION = "local_video_id=-1";

    private static final String[] MEDIA_STORE_URI_PROJECTION = {
        MediaStore.Video.VideoColumns._ID,
        MediaStore.Video.VideoColumns.DATA,
        MediaStore.Video.VideoColumns.MIME_TYPE,
    };

    /**
     * These columns are read back through MetadataCursorUtils in setDataFromVideoDB.
     */
    private static final String[] VIDEO_POSTER_PROJECTION = {
        "_id",
        "uri",
        "poster",
        "mime_type",
    };

    private static final String[] VU_THUMBNAIL_PROJECTION = {
        "_id",
        "display_thumbnail",
    };

    private final Context mContext;
    private final BitmapManager.Callback mCallback;
    private final BitmapManager mBitmapManager;
    private final BitmapLoadOption mBitmapLoadOption;
    private final VUThumbnailLoader mVUThumbnailLoader;
    /**
     * Chooses between loadBitmap and loadBitmapWithoutCache once a source is found.
     */
    private final boolean mUseCache;
    /**
     * Null unless setThumbnailLoader is called. While it is null, an online video without an
     * online image resource ends with a null bitmap.
     */
    private VideoFrameThumbnailLoader mVideoFrameThumbnailLoader;

    /**
     * Rejects a null context or callback. The load option is sized from the dashboard poster
     * dimension resources.
     */
    LoadThumbnailTask(Context context, BitmapManager.Callback callback, boolean useCache) {
        if (context == null || callback == null) {
            throw new IllegalArgumentException("each argument must not be null.");
        }
        mContext = context;
        mCallback = callback;
        mUseCache = useCache;
        mBitmapManager = BitmapManager.getInstance();
        mVUThumbnailLoader = new VUThumbnailLoader();
        mBitmapLoadOption = makeBitmapLoadOption(mContext.getResources(),
                R.dimen.dashboard_poster_width, R.dimen.dashboard_poster_height);
    }

    /**
     * Read in both doInBackground and onPostExecute, so it has to be set before execute.
     */
    public void setThumbnailLoader(VideoFrameThumbnailLoader creator) {
        mVideoFrameThumbnailLoader = creator;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // A null Uri throws IllegalArgumentException on the worker thread.
        final Uri uri = (Uri)params[0];
        if (uri == null) {
            throw new IllegalArgumentException("Uri is not allowed to be null");
        }
        ImageResource imageResource = null;
        if (params.length > 1 && params[1] != null) {
            imageResource = (ImageResource)params[1];
        }
        LoadThumbnailHolder holder = new LoadThumbnailHolder();
        // An image resource is used only if its own URI is online too. For example, an online
        // video with a local image URI falls through to the frame loader, and without a frame
        // loader the holder stays empty.
        if (VideoTypeChecker.isOnlineContent(uri.getScheme())) {
            if (imageResource != null
                    && VideoTypeChecker.isOnlineContent(Uri.parse(imageResource.getUri())
                            .getScheme())) {
                holder.posterPath = imageResource.getUri();
                holder.mimeType = imageResource.getMimeType();
            } else if (mVideoFrameThumbnailLoader != null) {
                holder.uri = uri;
            }
        } else if (AbsUtils.isAbsContent(uri)) {
            setDataByVUProvider(uri, holder);
        } else {
            setDataByMediaProvider(uri, holder);
        }
        return holder;
    }

    @Override
    protected void onPostExecute(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("holder is not allowed to be null");
        }

        LoadThumbnailHolder holder = (LoadThumbnailHolder)obj;
        // When a frame loader is set, any holder with a uri goes to it, including holders filled
        // by the provider lookups, and the poster path and MIME type are ignored.
        if (mVideoFrameThumbnailLoader != null && holder.uri != null) {
            loadThumbnailBitmapByVideoFrameLoader(holder.uri);
        } else {
            Uri thumbUri = null;
            String mimeType = null;

            // A poster path takes precedence over the uri; it is loaded with holder.mimeType when
            // present, otherwise as image/jpeg.
            if (!TextUtils.isEmpty(holder.posterPath)) {
                thumbUri = Uri.parse(holder.posterPath);
                if (holder.mimeType != null) {
                    mimeType = holder.mimeType;
                } else {
                    mimeType = "image/jpeg";
                }
            } else if (holder.uri != null && holder.mimeType != null) {
                thumbUri = holder.uri;
                mimeType = holder.mimeType;
            }
            if (thumbUri != null && mimeType != null) {
                if (mUseCache) {
                    loadThumbnailBitmap(thumbUri, mimeType);
                } else {
                    loadThumbnailBitmapWithoutCache(thumbUri, mimeType);
                }
            } else {
                // Nothing could be resolved, so the callback still gets exactly one answer, null.
                mCallback.onBitmapLoaded(null);
            }
        }
    }

    /**
     * Only the first matching row is used. Its display thumbnail URI is loaded as image/jpeg.
     */
    private void setDataByVUProvider(Uri uri, LoadThumbnailHolder holder) {
        final String where = getAvailableSelection(uri);
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(VUMediaStore.Video.CONTENT_URI, VU_THUMBNAIL_PROJECTION,
            where, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    holder.uri = Uri.parse(VUMetadataCursorUtils.getDisplayThumbUri(cursor));
                    holder.mimeType = "image/jpeg";
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Builds "local_video_id=-1 AND class_id= '<content id>'", or an empty selection when uri is
     * null.
     */
    private String getAvailableSelection(Uri uri) {
        StringBuilder whereBuilder = new StringBuilder();
        if (uri != null) {
            String uriString = AbsUtils.getContentId(uri);
            whereBuilder.append(VU_AVAILABLE_SELECTION);
            whereBuilder.append(" AND ");
            whereBuilder.append("class_id");
            whereBuilder.append("= '");
            // Quotes are doubled so the id stays inside the SQL string literal
            whereBuilder.append(uriString != null ? uriString.replace("'", "''") : null);
            whereBuilder.append("'");
        }
        return whereBuilder.toString();
    }

    private void setDataByMediaProvider(Uri uri, LoadThumbnailHolder holder) {
        String uriString = null;
        String mimeType = null;
        // A file or scheme-less URI gives its path directly. Other schemes must pass
        // isValidMediaProviderUri, otherwise nothing is resolved.
        if (("file".equals(uri.getScheme())) || (uri.getScheme() == null)) {
            uriString = uri.getPath();
        } else {
            if (VideoTypeChecker.isValidMediaProviderUri(uri)) {
                ContentResolver resolver = mContext.getContentResolver();
                Cursor cursor = resolver.query(uri, MEDIA_STORE_URI_PROJECTION,
                        null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            uriString = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                            mimeType = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        if (uriString != null) {
            boolean isFound = setDataFromVideoDB(uriString, holder);
            if (!isFound) {
                if (mimeType != null) {
                    // The data column is a file path, so the parsed Uri has no scheme.
                    holder.uri = Uri.parse(uriString);
                    holder.mimeType = mimeType;
                } else {
                    setDataFromMediaStore(uriString, holder);
                }
            }
        }
    }

    private void setDataFromMediaStore(String uriString, LoadThumbnailHolder holder) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // A failing query is logged and leaves the holder unchanged.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MEDIA_STORE_URI_PROJECTION,
                    MediaStore.Video.VideoColumns.DATA + "=?",
                    new String[] {uriString}, null);
        } catch (Exception e) {
            Logger.e("Loading error");
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                holder.uri = Uri.parse(cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                holder.mimeType = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Returns true whenever a row matched, even if its poster path or MIME type is null; the uri
     * column is matched against the file path.
     */
    private boolean setDataFromVideoDB(String path, LoadThumbnailHolder holder) {
        boolean isFound = false;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Video.CONTENT_URI,
                    VIDEO_POSTER_PROJECTION, "uri=?",
                    new String[] {
                        path
                    }, null);
         } catch (Exception e) {
             Logger.e("Loading error");
             return isFound;
         }
        if (cursor == null) {
            return isFound;
        }
        try {
            if (cursor.moveToFirst()) {
                holder.uri = MetadataCursorUtils.getUri(cursor);
                holder.posterPath = MetadataCursorUtils.getPosterPath(cursor);
                holder.mimeType = MetadataCursorUtils.getMimeType(cursor);
                isFound = true;
            }
        } finally {
            cursor.close();
        }
        return isFound;
    }

    private BitmapLoadOption makeBitmapLoadOption(Resources resources,
            int widthId, int heightId) {
        // The width and height come from the dimension resources in pixels.
        return new BitmapLoadOption.Builder(resources.getDimensionPixelSize(widthId),
                resources.getDimensionPixelSize(heightId)).setBoxFit(false, true, false)
                .build();
    }

    /**
     * Each call starts a new thread so getThumbnail runs off the main thread. The bitmap is then
     * posted to the main looper, so the callback runs on the UI thread just as it does on the
     * other paths.
     */
    private void loadThumbnailBitmapByVideoFrameLoader(final Uri uri) {
        Thread th = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = mVideoFrameThumbnailLoader.getThumbnail(uri);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    /**
                     * @inheritDoc
                     */
                    @Override
                    public void run() {
                        mCallback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
        th.start();
    }

    private void loadThumbnailBitmap(Uri uri, String mimeType) {
        // Only this MIME type gets mVUThumbnailLoader; all other types pass null for the loader.
        if ("video/vnd.sony.mnv".equals(mimeType)) {
            mBitmapManager.loadBitmap(uri, mimeType,
                    mBitmapLoadOption, mCallback, mVUThumbnailLoader, null, true);
        } else {
            mBitmapManager.loadBitmap(uri, mimeType,
                    mBitmapLoadOption, mCallback, null, null, true);
        }
    }

    private void loadThumbnailBitmapWithoutCache(Uri uri, String mimeType) {
        if ("video/vnd.sony.mnv".equals(mimeType)) {
            mBitmapManager.loadBitmapWithoutCache(uri, mimeType,
                    mBitmapLoadOption, mCallback, mVUThumbnailLoader);
        } else {
            mBitmapManager.loadBitmapWithoutCache(uri, mimeType,
                    mBitmapLoadOption, mCallback, null);
        }
    }

    /**
     * Any of the fields may stay null; onPostExecute decides from which ones are set.
     */
    private static class LoadThumbnailHolder {
        Uri uri;
        String posterPath;
        String mimeType;
    }

}
