/*
 * Builds a DetailViewLayout, initializes it with values gathered by a Builder, and adds it to a
 * parent ViewGroup; release removes it and destroys it. Builder.build creates a VUDetailInfoKey
 * from the video metadata and intent extras when the content counts as VU and no key was given. It
 * then records a page view and constructs the controller. The constructor inflates the layout and
 * calls init with the Builder's getUri and isNetworkAccess results. createVU supplies a ready key.
 * createDetail uses NonPlayBuilder, which returns the given Uri, reports non-VU content, always
 * requests network access and tracks by DetailType.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.OnVideoLayoutSetupListener;
import com.sonyericsson.video.player.PlayerControllerInfo;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.ShowHideController;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Controller for the detail view.
 */
public final class DetailController {

    /**
     * Set to null by release; isReleased, setVisibility and getPlayerSize all check it.
     */
    private DetailViewLayout mDetailViewLayout;
    private final ViewGroup mParent;

    private DetailController(final Builder builder) {
        mDetailViewLayout = createDetailViewLayout(builder);
        mParent = builder.mParent;
        mParent.addView(mDetailViewLayout);
    }

    private DetailViewLayout createDetailViewLayout(final Builder builder) {
        LayoutInflater inflater = builder.mActivity.getLayoutInflater();
        // Passing false keeps the inflated view detached so the constructor can add it. Attaching
        // here would give the view a parent, and the later addView would then throw.
        DetailViewLayout layout = (DetailViewLayout)inflater
                .inflate(R.layout.detail_view_layout, builder.mParent, false);

        // getUri is overridable, so NonPlayBuilder substitutes its own detail Uri here.
        Uri uri = builder.getUri();

        boolean isNetworkAccess = builder.isNetworkAccess();
        layout.init(builder.mActivity, builder.mTransitionManager, builder.mLoaderManager,
                uri, builder.mVUDetailInfo, builder.mPlayerControllerInfo,
                builder.mShowHideController, builder.mVideoLayoutSetupListener, isNetworkAccess,
                builder.mShowController);

        return layout;
    }

    /**
     * Because the key is already set, build skips creating one. With no capability set,
     * isVUContent is true, so the page is tracked as VU detail and network access is enabled.
     */
    public static DetailController createVU(final Activity activity,
            final PlayerTransitionManager transitionManager, final ViewGroup parent,
            final LoaderManager loaderManager, final VUDetailInfoKey vuDetailInfo) {
        if (activity == null || transitionManager == null || parent == null || loaderManager == null
                || vuDetailInfo == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        Builder builder = new Builder(activity, transitionManager, parent, loaderManager)
                .setVUDetailInfo(vuDetailInfo);
        return builder.build();
    }

    /**
     * detailUri is not checked for null and is passed through as given.
     */
    public static DetailController createDetail(final Activity activity,
            final PlayerTransitionManager transitionManager, final ViewGroup parent,
            final LoaderManager loaderManager, final Uri detailUri,
            final DetailsFragment.DetailType detailType) {
        if (activity == null || transitionManager == null || parent == null || loaderManager == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }

        NonPlayBuilder builder = new NonPlayBuilder(activity, transitionManager, parent,
                loaderManager, detailType).setDetailUri(detailUri);
        return builder.build();
    }

    private static class NonPlayBuilder extends Builder {
        private final DetailsFragment.DetailType mDetailType;
        private Uri mDetailUri;

        public NonPlayBuilder(final Activity activity,
                final PlayerTransitionManager transitionManager,
                final ViewGroup parent, final LoaderManager loaderManager,
                final DetailsFragment.DetailType detailType) {
            super(activity, transitionManager, parent, loaderManager);
            mDetailType = detailType;
        }

        private NonPlayBuilder setDetailUri(final Uri detailUri) {
            mDetailUri = detailUri;
            return this;
        }

        @Override
        protected Uri getUri() {
            return mDetailUri;
        }

        @Override
        protected boolean isVUContent() {
            return false;
        }

        @Override
        protected boolean isNetworkAccess() {
            return true;
        }

        @Override
        protected void trackPageView() {
            // A DetailType other than CONTRIBUTOR or VIDEO, or a null type, records no page view.
            if (DetailsFragment.DetailType.CONTRIBUTOR.equals(mDetailType)) {
                EasyTrackerWrapper.getInstance().trackPageView(
                        mActivity.getString(R.string.category_cast_detail));
            } else if (DetailsFragment.DetailType.VIDEO.equals(mDetailType)) {
                EasyTrackerWrapper.getInstance().trackPageView(
                        mActivity.getString(R.string.category_not_download_odekake_detail));
            }
        }
    }

    public static class Builder {

        /**
         * Protected so that NonPlayBuilder.trackPageView can resolve strings from it.
         */
        protected final Activity mActivity;
        private final PlayerTransitionManager mTransitionManager;
        private final ViewGroup mParent;
        private final LoaderManager mLoaderManager;
        /**
         * When set, this decides whether the content counts as VU, overriding whether a key is
         * present.
         */
        private Capability mCapability;
        private VUDetailInfoKey mVUDetailInfo;
        private VideoMetadata mVideoMetadata;
        private PlayerControllerInfo mPlayerControllerInfo;
        private ShowHideController mShowHideController;
        private OnVideoLayoutSetupListener mVideoLayoutSetupListener;
        private Bundle mIntentExtras;
        private boolean mShowController;

        public Builder(final Activity activity,
                final PlayerTransitionManager transitionManager, final ViewGroup parent,
                final LoaderManager loaderManager) {
            if (activity == null || transitionManager == null || parent == null
                    || loaderManager == null) {
                throw new IllegalArgumentException("parameters are not allowed to be null");
            }
            mActivity = activity;
            mTransitionManager = transitionManager;
            mParent = parent;
            mLoaderManager = loaderManager;
        }

        public Builder setCapability(final Capability capability) {
            mCapability = capability;
            return this;
        }

        public Builder setVideoMetadata(final VideoMetadata videoMetadata) {
            mVideoMetadata = videoMetadata;
            return this;
        }

        public Builder setIntentExtras(final Bundle intentExtras) {
            // The extras are copied into a new Bundle, so the content type written later lands in
            // the copy and not in the caller's bundle.
            mIntentExtras = intentExtras == null ? null : new Bundle(intentExtras);
            return this;
        }

        public Builder setPlayerControllerInfo(final PlayerControllerInfo playerControllerInfo) {
            mPlayerControllerInfo = playerControllerInfo;
            return this;
        }

        public Builder setShowHideController(final ShowHideController showHideController) {
            mShowHideController = showHideController;
            return this;
        }

        public Builder setVideoLayoutSetupListener(final OnVideoLayoutSetupListener listener) {
            mVideoLayoutSetupListener = listener;
            return this;
        }

        public Builder setShowController(final boolean showController) {
            mShowController = showController;
            return this;
        }

        public DetailController build() {
            // A key is built only for VU content that has none yet; this requires setVideoMetadata
            // and setIntentExtras to have been called first.
            if (isVUContent() && mVUDetailInfo == null) {
                createVUDetailInfoKey();
            }
            // Tracking runs after the key is created and before the layout is inflated.
            trackPageView();
            return new DetailController(this);
        }

        private Builder setVUDetailInfo(final VUDetailInfoKey vuDetailInfo) {
            mVUDetailInfo = vuDetailInfo;
            return this;
        }

        private void createVUDetailInfoKey() {
            if (mVideoMetadata == null || mIntentExtras == null) {
                throw new IllegalArgumentException(
                        "videoMetadata and intentExtra are not allowed to be null");
            }
            // Bundle.getString returns null when the extra is absent, so the key may hold a null
            // product id.
            String productId = mIntentExtras.getString("com.sonyericsson.video.extra.PRODUCT_ID");
            Uri uri = mVideoMetadata.getUri();
            setVUContentType(uri);
            mVUDetailInfo = new VUDetailInfoKey(productId, null, uri, mIntentExtras);
        }

        private void setVUContentType(final Uri uri) {
            // Only completed downloads get a content type; otherwise the extras are left without
            // one.
            if (VUUtils.isDownloadCompletedContent(uri)) {
                mIntentExtras.putSerializable("vu_content_type", VUContentType.Downloaded);
            }
        }

        /**
         * A key's item Uri takes priority. Otherwise the metadata picks the source: camera content
         * uses "media_store" with the last segment of the media store Uri, odekake content uses
         * the last segment of the content Uri, and everything else uses "movies" with the database
         * id, for example id 42 becomes getItemUri("movies", "42").
         */
        protected Uri getUri() {
            Uri uri = null;
            if (mVUDetailInfo != null) {
                uri = mVUDetailInfo.getItemUri();
            } else {
                if (mVideoMetadata == null) {
                    throw new IllegalArgumentException("videoMetadata is not allowed to be null");
                }
                if (mVideoMetadata.isCameraContent()) {
                    uri = DetailsUri.getItemUri("media_store",
                            mVideoMetadata.getMediaStoreUri().getLastPathSegment());
                } else if (VideoTypeChecker.isOdekakeContent(mVideoMetadata.getUri())) {
                    uri = DetailsUri.getItemUri("odekake",
                            mVideoMetadata.getContentUri().getLastPathSegment());
                } else {
                    uri = DetailsUri.getItemUri("movies",
                            Integer.toString(mVideoMetadata.getDatabaseId()));
                }
            }
            return uri;
        }

        protected boolean isVUContent() {
            // A set capability wins even when a key exists. For example, a capability with no VU
            // logo makes this false despite a key being present.
            return mCapability != null ? mCapability.showVULogo() : mVUDetailInfo != null;
        }

        /**
         * In the base builder, network access simply follows whether the content is VU.
         */
        protected boolean isNetworkAccess() {
            return isVUContent();
        }

        protected void trackPageView() {
            if (isVUContent()) {
                EasyTrackerWrapper.getInstance().trackPageView(
                        mActivity.getString(R.string.category_vu_detail));
            } else {
                // Non-VU tracking needs metadata, so build throws here when none was set.
                if (mVideoMetadata == null) {
                    throw new IllegalArgumentException("videoMetadata is not allowed to be null");
                }
                if (mVideoMetadata.isCameraContent()) {
                    EasyTrackerWrapper.getInstance().trackPageView(
                            mActivity.getString(R.string.category_camera_detail));
                } else if (VideoTypeChecker.isOdekakeContent(mVideoMetadata.getUri())) {
                    EasyTrackerWrapper.getInstance().trackPageView(
                            mActivity.getString(R.string.category_odekake_detail));
                } else {
                    EasyTrackerWrapper.getInstance().trackPageView(
                            mActivity.getString(R.string.category_movies_detail));
                }
            }
        }
   }

    /**
     * Check if this controller has been released or not.
     * @return true if this controller is released. If not, false.
     */
    public boolean isReleased() {
        return mDetailViewLayout == null;
    }

    /**
     * Release this controller.
     * @return true if the controller is released successfully. If not, false.
     */
    public boolean release() {
        boolean result = false;
        // A second call finds null and returns false, so release is idempotent.
        if (mDetailViewLayout != null) {
            // The view is detached from its parent before the layout is destroyed.
            mParent.removeView(mDetailViewLayout);
            mDetailViewLayout.destroy();
            mDetailViewLayout = null;
            result = true;
        }
        return result;
    }

    /**
     * To hide or show the detail view.
     *
     * @param visibility View.VISIBLE to show, any other value to hide
     */
    public void setVisibility(final int visibility) {
        if (mDetailViewLayout != null) {
            if (visibility == View.VISIBLE) {
                // Showing also reapplies the player size; hiding only changes the mode.
                mDetailViewLayout.setMode(DetailViewLayout.Mode.SHOW);
                mDetailViewLayout.setPlayerSize();
            } else {
                mDetailViewLayout.setMode(DetailViewLayout.Mode.HIDE);
            }
        }
    }

    public Point getPlayerSize() {
        // Returns null once the controller has been released.
        return mDetailViewLayout == null ? null : mDetailViewLayout.getPlayerSize();
    }
}
