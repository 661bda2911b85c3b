package com.sonyericsson.video.picker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * A factory to create a thumbnail retriever
 */
public class ThumbnailEngineFactory {

    /**
     * Interface to retrieve a Thumbnail. Could be implemented and use differently to Android
     * MediaStore.
     */
    public interface IThumbnailEngine {

        /**
         * Return a thumbnail
         *
         * @param id The media id
         * @return thumbnail Bitmap, or null if none
         */
        Bitmap getThumbnail(long id);
    }

    /**
     * Default Engine which used Android MediaStore to return a thumbnail
     */
    private static class MediaStoreEngineMicro implements IThumbnailEngine {

        private final ContentResolver mContentResolver;

        public MediaStoreEngineMicro(ContentResolver cResolver) {
            mContentResolver = cResolver;
        }

        @Override
        public Bitmap getThumbnail(long id) {
            // Returns the MICRO_KIND thumbnail, or null when there is none; the cache then shows
            // the placeholder.
            return MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, id,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
        }
    }

    private static IThumbnailEngine mEngine = null;

    /**
     * Return an instance of the default (or customized) thumbnail engine
     *
     * @param cResolver A ContentResolver reference
     * @return an Engine
     */
    public static IThumbnailEngine createNewEngine(ContentResolver cResolver) {
        // Returns the engine set through setThumbnailEngine when there is one, and that engine
        // ignores cResolver. Otherwise it returns a new MediaStore engine bound to cResolver.
        if (mEngine == null) {
            return new MediaStoreEngineMicro(cResolver);
        } else {
            return mEngine;
        }
    }

    /**
     * Set a customized thumbnail engine
     *
     * @param thumbnailEngine
     */
    public static void setThumbnailEngine(IThumbnailEngine thumbnailEngine) {
        // Passing null restores the default MediaStore engine.
        mEngine = thumbnailEngine;
    }

}
