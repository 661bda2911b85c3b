/*
 * Shows a header banner that cycles through the adapter's items with fade transitions. The
 * constructor registers this controller as the adapter's loader and image-failure listener and
 * then initializes the adapter. getView inflates the animator once and hands the same view back on
 * later calls. onLoadFinished attaches the adapter, using a one-item default-image cursor when the
 * load yields no rows. onImageInvalid skips a failed image that is on screen. setAutoAnimation
 * dereferences the animator without a null check, so getView must have run first; destroy detaches
 * the animator and destroys the adapter.
 */
package com.sonyericsson.video.browser.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.CustomizedAdapterViewAnimator;

/**
 * Manages head slide show banner view.
 */
/* package */class HeaderSlideShowBannerViewController implements IHeaderBannerViewController,
        BrowserAdapter.LoaderListener, BrowserAdapter.ImageLoadFailListener {

    /**
     * Created lazily by getView and set back to null by destroy, so null means no banner view
     * exists yet.
     */
    private CustomizedAdapterViewAnimator mAdapterViewAnimator;

    private final LayoutInflater mInflater;

    private final BrowserAdapter mPagerAdapter;

    /**
     * Listeners are registered before init() so that any load callback the adapter raises during
     * init reaches this controller.
     */
    HeaderSlideShowBannerViewController(final Context context, final BrowserAdapter adapter) {
        if (context == null || adapter == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mInflater = LayoutInflater.from(context);
        mPagerAdapter = adapter;
        mPagerAdapter.registerLoaderListener(this);
        mPagerAdapter.registerImageLoadFailListener(this);
        mPagerAdapter.init();
    }

    @Override
    public void destroy() {
        // The click listener and adapter are detached before the reference is dropped, so the view
        // no longer points at this controller or adapter.
        if (mAdapterViewAnimator != null) {
            mAdapterViewAnimator.setOnItemClickListener(null);
            mAdapterViewAnimator.setAdapter(null);
            mAdapterViewAnimator = null;
        }
        mPagerAdapter.unregisterLoaderListener(this);
        mPagerAdapter.destroy();
    }

    @Override
    public View getView(final ViewGroup parent) {
        if (mAdapterViewAnimator == null) {
            // attachToRoot is false, so the caller adds the returned view to a parent itself.
            View headerBanner = mInflater.inflate(R.layout.listitem_slideshow_banner, parent, false);
            mAdapterViewAnimator = (CustomizedAdapterViewAnimator)headerBanner.findViewById(R.id.portal_video_slideshow_banner);
            setAnimation();
            // An empty adapter is not attached yet; onLoadFinished attaches it once data arrives.
            if (mPagerAdapter.getCount() > 0) {
                mAdapterViewAnimator.setAdapter(mPagerAdapter);
            }
        } else {
            // Later calls return the same animator, first detached from its current parent,
            // because Android refuses to add a child that already has a parent.
            ViewGroup vg = (ViewGroup)mAdapterViewAnimator.getParent();
            if (vg != null) {
                vg.removeView(mAdapterViewAnimator);
            }
        }
        return mAdapterViewAnimator;
    }

    @Override
    public void setAutoAnimation(final boolean autoAnimation) {
        if (autoAnimation) {
            mAdapterViewAnimator.startAutoAnimation();
        } else {
            mAdapterViewAnimator.stopAutoAnimation();
        }
    }

    @Override
    public void onLoadFinished(final BrowserAdapter adapter) {
        mPagerAdapter.notifyDataSetChanged();
        mPagerAdapter.notifyDataSetInvalidated();
        // An empty result is replaced by a single-row cursor with the default preview image, so
        // the banner never shows nothing.
        if (mPagerAdapter.getCount() == 0) {
            mPagerAdapter.swapCursor(new BannerDefaultCursor(
                    R.drawable.mv_db_preview_default_image));
        }
        // If getView has not created the animator yet, getView attaches the adapter later.
        if (mAdapterViewAnimator != null) {
            mAdapterViewAnimator.setAdapter(mPagerAdapter);
        }
    }

    @Override
    public void onImageInvalid(final BrowserAdapter adapter, final int failedViewIndex) {
        // Only a failure on the currently displayed child matters; if skip() reports no further
        // item, the default-image cursor takes over.
        if (shouldSkip(failedViewIndex)) {
            boolean hasNext = mAdapterViewAnimator.skip();
            if (!hasNext) {
                mPagerAdapter.swapCursor(new BannerDefaultCursor(
                        R.drawable.mv_db_preview_default_image));
            }
        }
    }

    /**
     * Notify data has changed
     */
    @Override
    public void invalidateViews() {
        mPagerAdapter.notifyDataSetChanged();
    }

    private boolean shouldSkip(final int failedViewIndex) {
        // False while no animator exists, so image failures before getView are ignored.
        return (mAdapterViewAnimator != null && mAdapterViewAnimator.getDisplayedChild() == failedViewIndex);
    }

    /**
     * Fades alpha 0 to 1 in and 1 to 0 out, each over ANIMATION_DURATION (1000 ms), advancing
     * every ANIMATION_INTERVAL (5000).
     */
    private void setAnimation() {
        mAdapterViewAnimator.setAutoStart(true);
        PropertyValuesHolder fadeInHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder fadeOutHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
        ObjectAnimator fadeInAnim = ObjectAnimator.ofPropertyValuesHolder(mAdapterViewAnimator,
                fadeInHolder);
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofPropertyValuesHolder(mAdapterViewAnimator,
                fadeOutHolder);
        fadeInAnim.setDuration(ANIMATION_DURATION);
        fadeOutAnim.setDuration(ANIMATION_DURATION);
        mAdapterViewAnimator.setInAnimation(fadeInAnim);
        mAdapterViewAnimator.setOutAnimation(fadeOutAnim);
        mAdapterViewAnimator.setAnimationInterval(ANIMATION_INTERVAL);
        mAdapterViewAnimator.startAutoAnimation();
    }
}
