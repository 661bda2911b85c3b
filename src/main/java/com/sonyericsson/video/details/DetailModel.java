package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.vu.VUContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to provide data
 *
 */
public class DetailModel {

    private final Activity mActivity;
    private final LoaderManagerWrapper mLoaderManager;
    private final OnLoadFinishedListener mLoaderListener;
    private final VUDetailInfoKey mVuDetailInfo;
    private IProgressModel mProgressModel;
    private IProgressModel.OnLoadFinishedListener mProgressInfoLoadListener;
    private OnChangeListener mOnChangeListener;
    /**
     * Ids of loaders started by init(). destroy() releases and forgets all of them.
     */
    private final List<Integer> mLoaderIds = new ArrayList<Integer>();
    /**
     * This and the next four lists hold one entry per cursor row at the same index. They are
     * always cleared and refilled together.
     */
    private final List<Long> mViewTypeIds = new ArrayList<Long>();
    private final List<String> mViewTypes = new ArrayList<String>();
    private final List<String> mTitles = new ArrayList<String>();
    private final List<ImageResource> mBackgroundImages = new ArrayList<ImageResource>();
    private final List<Integer> mViewGroupIds = new ArrayList<Integer>();
    private final Uri mUri;
    private PlayerTransitionManager mTransitionManager;

    /**
     * Constructor
     * @param activity Context instance
     * @param loaderManagerWrapper LoaderManagerWrapper
     * @param loaderListener The listener to be notified when the items have been loaded
     * @param vuDetailInfoKey VUDetailInfoKey, may be null
     * @param uri Uri for retrieving the details
     * @param transitionManager {@link PlayerTransitionManager}
     */
    DetailModel(Activity activity, LoaderManagerWrapper loaderManagerWrapper,
            OnLoadFinishedListener loaderListener, VUDetailInfoKey vuDetailInfoKey,
            Uri uri, PlayerTransitionManager transitionManager) {
        if (activity == null || loaderManagerWrapper == null || loaderListener == null
               || uri == null || transitionManager == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mActivity = activity;
        mLoaderManager = loaderManagerWrapper;
        mLoaderListener = loaderListener;
        mVuDetailInfo = vuDetailInfoKey;
        mUri = uri;
        mTransitionManager = transitionManager;
    }

    /**
     * Initialize the model.
     */
    void init() {
        int loaderId = mLoaderManager.initLoader(null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle loaderArgs) {
                return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
                // A null or empty cursor reports null to the listener and leaves the lists from
                // the previous load in place.
                if (cursor != null && cursor.moveToFirst()) {
                    // Rebuilt from scratch on each load, so a reload does not append duplicates.
                    clearLists();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (cursor.moveToPosition(i)) {
                            Long typeId = cursor.getLong(cursor.getColumnIndex("_id"));
                            mViewTypeIds.add(typeId);

                            String type = cursor.getString(
                                    cursor.getColumnIndex("view_types"));
                            mViewTypes.add(type);

                            String title = cursor.getString(
                                    cursor.getColumnIndex("title"));
                            mTitles.add(title);

                            ImageResource backgroundImage = ImageResource
                                    .createInstance(cursor, "background_image");
                            mBackgroundImages.add(backgroundImage);
                            int viewGroupId = cursor.getInt(
                                    cursor.getColumnIndex("view_group_id"));
                            mViewGroupIds.add(viewGroupId);
                        }
                    }

                    if (mProgressModel != null) {
                        mProgressModel.destroy();
                        mProgressModel = null;
                    }

                    // The category comes from the URI path and only matters when there is no VU
                    // key.
                    String category = DetailsUri
                            .retrieveCategory(mUri.getPathSegments());
                    // A VU key present picks the VU download model, and only for Available
                    // content. Otherwise only the odekake category gets a progress model.
                    if (mVuDetailInfo != null) {
                        // VU
                        VUContentType vuType = mVuDetailInfo.getVUContentType();
                        if (VUContentType.Available.equals(vuType)) {
                            createVuProgressModel();
                        }
                    } else {
                        // ODEKAKE
                        if ("odekake".equals(category)) {
                            createOdekakeProgressModel();
                        }
                    }

                    // Any progress model already exists when the listener runs, though its
                    // progress info may still be loading.
                    mLoaderListener.onItemLoadFinished(DetailModel.this);
                } else {
                    mLoaderListener.onItemLoadFinished(null);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> cursorLoader) {
            }
        }
        );
        mLoaderIds.add(loaderId);
    }

    /**
     * Destroy from the model.
     */
    void destroy() {
        for (Integer id : mLoaderIds) {
            // -1 is treated as "no loader" and is not passed to destroyLoader.
            if (id != null && id.intValue() != -1) {
                mLoaderManager.destroyLoader(id);
            }
        }
        mLoaderIds.clear();
        // Listeners are cleared before the progress model is destroyed, so any late callback it
        // makes forwards nothing.
        mOnChangeListener = null;
        mProgressInfoLoadListener = null;
        if (mProgressModel != null) {
            mProgressModel.destroy();
            mProgressModel = null;
        }
        clearLists();
    }

    /**
     * Get the uri.
     *
     * @return The uri
     */
    Uri getUri() {
        return mUri;
    }

    /**
     * Get the view type uri.
     *
     * @param pos The position of item list
     * @return The view type uri
     */
    Uri getViewTypeUri(int pos) {
        // pos must be within 0 to getViewTypeIdCount() - 1, otherwise the list throws
        // IndexOutOfBoundsException. The same holds for the other positional getters.
        return DetailsUri.getViewTypesUri(mUri, mViewTypeIds.get(pos));
    }

    /**
     * Get view type id count.
     *
     * @return The count of view type ids
     */
    int getViewTypeIdCount() {
        return mViewTypeIds.size();
    }

    /**
     * Get the view type id.
     *
     * @param pos The position of item list
     * @return The view type id
     */
    long getViewTypeId(int pos) {
        return mViewTypeIds.get(pos);
    }

    /**
     * Get view type count.
     *
     * @return The count of view types
     */
    int getViewTypeCount() {
        return mViewTypes.size();
    }

    /**
     * Called to get the view type.
     *
     * @param pos The position of item list
     * @return The view type
     */
    String getViewType(int pos) {
        return mViewTypes.get(pos);
    }

    /**
     * Get title count.
     *
     * @return The count of titles
     */
    int getTitleCount() {
        return mTitles.size();
    }

    /**
     * Get the title.
     *
     * @param pos The position of item list
     * @return The title
     */
    String getTitle(int pos) {
        return mTitles.get(pos);
    }

    /**
     * Get background image count.
     *
     * @return The count of background images
     */
    int getBackgroundImageCount() {
        return mBackgroundImages.size();
    }

    /**
     * Called to get the background image.
     *
     * @param pos The position of item list
     * @return The background image
     */
    ImageResource getBackgroundImage(int pos) {
        return mBackgroundImages.get(pos);
    }

    /**
     * Get view group ids count.
     *
     * @return The count of view group ids
     */
    int getViewGroupIdCount() {
        return mViewGroupIds.size();
    }

    /**
     * Called to get the view group id.
     *
     * @param pos The position of item list
     * @return The view group id
     */
    int getViewGroupId(int pos) {
        return mViewGroupIds.get(pos);
    }

    /**
     * Called to get the progress information.
     *
     * @return progress information, or null if there is no progress model
     */
    ProgressInfo getProgressInfo() {
        // Stays null until a load has created a progress model, and again after destroy().
        return (mProgressModel != null) ? mProgressModel.getProgressInfo() : null;
    }

    /**
     * Called to set progress info load finished listener
     *
     * @param listener OnLoadFinishListener instance
     */
    void setProgressInfoLoadFinishListener(IProgressModel.OnLoadFinishedListener listener) {
        mProgressInfoLoadListener = listener;
    }

    /**
     * Called to set on change listener to change the listener to be notified with column name.
     *
     * @param listener OnChangeListener instance
     */
    void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    private void createVuProgressModel() {
        // Progressive downloads get no progress model, so getProgressInfo() returns null for them.
        if (!mVuDetailInfo.isProgressiveDl()) {
            mProgressModel = new VUDetailDownloadModel(mActivity,
                    new IProgressModel.OnLoadFinishedListener() {
                        @Override
                        public void onLoadFinished() {
                            // Forwards through the field, so a listener set or cleared later still
                            // takes effect.
                            if (mProgressInfoLoadListener != null) {
                                mProgressInfoLoadListener.onLoadFinished();
                            }
                        }
                    },
                    mVuDetailInfo,
                    new OnChangeListener() {
                        @Override
                        public void onChange(String columnName) {
                            if (mOnChangeListener != null) {
                                mOnChangeListener.onChange(columnName);
                            }
                        }
                    }
            );
            mProgressModel.init();
        }
    }

    private void createOdekakeProgressModel() {
        // create may return null. Then init is skipped and getProgressInfo() keeps returning null.
        mProgressModel = OdekakeDetailDownloadModel
                .create(mActivity, mUri, mTransitionManager,
                        new IProgressModel.OnLoadFinishedListener() {
                            @Override
                            public void onLoadFinished() {
                                if (mProgressInfoLoadListener != null) {
                                    mProgressInfoLoadListener.onLoadFinished();
                                }
                            }
                        }, new OnChangeListener() {
                            @Override
                            public void onChange(String columnName) {
                                if (mOnChangeListener != null) {
                                    mOnChangeListener.onChange(columnName);
                                }
                            }
                        });
        if (mProgressModel != null) {
            mProgressModel.init();
        }
    }

    private void clearLists() {
        mViewTypes.clear();
        mTitles.clear();
        mBackgroundImages.clear();
        mViewGroupIds.clear();
        mViewTypeIds.clear();
    }

    /**
     * DetailModel item load finished listener
     */
    public static interface OnLoadFinishedListener {
        /**
         * Load finished.
         * @param model DetailModel instance if exist
         */
        void onItemLoadFinished(DetailModel model);
    }

    /**
     * Listener interface for notifying when to change.
     */
    public interface OnChangeListener {
        /**
         * On change, the column name
         *
         * @param columnName The name of column
         */
        void onChange(String columnName);
    }

}
