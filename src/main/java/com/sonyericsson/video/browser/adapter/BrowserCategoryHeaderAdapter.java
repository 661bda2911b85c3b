package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ImageResourceHelper;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.velnenor.cardview.CardView;
import com.velnenor.cardview.compat.CardCategory;
import com.velnenor.cardview.compat.CardCategoryHeaderAdapter;
import com.velnenor.cardview.item.CardHeaderRelativeLayout;

import java.util.concurrent.ExecutorService;

/**
 * Browser adapter to appropriately display given items such as banners,
 * slideshows, etc.
 */
public class BrowserCategoryHeaderAdapter extends CardCategoryHeaderAdapter {

    /**
     * One controller per category id, reused across getView calls so banner state survives
     * rebinding until destroy().
     */
    private final LongSparseArray<IHeaderBannerViewController> mControllerMap = new LongSparseArray<IHeaderBannerViewController>();

    private final Activity mActivity;
    private final BrowserTransitionManager mTransitionManager;
    private final LoaderManagerWrapper mLoaderManagerWrapper;
    private final ExecutorService mExecutor;
    private final LayoutInflater mInflater;
    private boolean mIsDisableHeaderBanner;
    private boolean mIsAutoScroll = true;
    private final boolean mShowCover;

    /**
     * Creates an instance of BrowserCategoryHeaderAdapter.
     *
     * @param activity Activity.
     * @param transitionManager The implementation of a transition effect.
     * @param loaderManagerWrapper Call initLoader() and destroyLoader().
     * @param executor ExecutorService to load images.
     * @param showCover Whether show cover for banner cover
     */
    public BrowserCategoryHeaderAdapter(Activity activity,
            BrowserTransitionManager transitionManager,
            LoaderManagerWrapper loaderManagerWrapper, ExecutorService executor, boolean showCover) {
        super();
        // Only showCover may be unset; a null for any other argument fails here rather than later.
        if (activity == null || transitionManager == null || loaderManagerWrapper == null
                || executor == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        mActivity = activity;
        mTransitionManager = transitionManager;
        mLoaderManagerWrapper = loaderManagerWrapper;
        mExecutor = executor;
        mInflater = activity.getLayoutInflater();
        mShowCover = showCover;
    }

    /**
     * Releases resources.
     */
    public void destroy() {
        // Each controller is destroyed, then the map is cleared. A later lookup creates fresh
        // controllers.
        for (int i = 0; i < mControllerMap.size(); i++) {
            IHeaderBannerViewController controller = mControllerMap.valueAt(i);
            controller.destroy();
        }
        mControllerMap.clear();
    }

    /**
     * Disables header view. Should be invoked before getView().
     * @param isDisable true to disable the header banner.
     */
    public void setDisableHeaderBanner(boolean isDisable) {
        // This is checked before the controller map is consulted, so even existing controllers are
        // not returned while disabled.
        mIsDisableHeaderBanner = isDisable;
    }

    @Override
    public View getView(Context context, CardCategory category, CardView parent) {
        return getViewImpl(context, category, parent);
    }

    public View getViewImpl(Context context, CardCategory category, ViewGroup parent) {
        CardHeaderRelativeLayout baseView = (CardHeaderRelativeLayout) mInflater.inflate(R.layout.browser_header_base, parent, false);
        // The category must be a BrowserCardCategory, or the cast throws ClassCastException.
        BrowserCardCategory browserCardCategory = (BrowserCardCategory) category;

        IHeaderBannerViewController controller = getHeaderController(context, browserCardCategory);
        if (controller != null) {
            baseView.addView(controller.getView(parent));
        }
        if (browserCardCategory.isShowBgImageInHeader()) {
            ImageView bgView = (ImageView)baseView.findViewById(R.id.portal_video_banner_bg);
            View cover = null;
            // Without showCover no cover view is passed, so none is shown over the background.
            if (mShowCover) {
                cover = baseView.findViewById(R.id.portal_video_banner_bg_gradient_cover);
            }
            ImageResource image = browserCardCategory.getHeaderBgImage();

            if (bgView != null && image != null) {
                Resources res = context.getResources();
                int width = res.getDimensionPixelSize(R.dimen.portal_video_width);
                int height = res.getDimensionPixelSize(R.dimen.portal_banner_area_height);
                ImageResourceHelper.setImageToView(
                       res, bgView, cover,
                       image, width, height, false, true);
            }
        }

        // If controller is null and it does not show background image either, then do not return baseView
        // to prevent including an empty header element to the card view.
        if (controller == null && !browserCardCategory.isShowBgImageInHeader()) {
            baseView = null;
        }

        return baseView;
    }

    /**
     * Via this method, it notices to header view whether auto animation is
     * enabled or not. It is set to true by default. If this method is once
     * invoked, auto animation of header controllers created afterwards will
     * be initialized with the value given via this method.
     */
    public void setAutoScroll(boolean autoScroll) {
        // Existing controllers are updated only when the value changes. Controllers created later
        // get it in getHeaderController.
        if (mIsAutoScroll != autoScroll) {
            mIsAutoScroll = autoScroll;
            for (int i = 0; i < mControllerMap.size(); i++) {
                IHeaderBannerViewController controller = mControllerMap.valueAt(i);
                controller.setAutoAnimation(autoScroll);
            }
        }
    }

    IHeaderBannerViewController getHeaderController(Context context,
            BrowserCardCategory category) {
        if (mIsDisableHeaderBanner) {
            return null;
        }

        long categoryId = category.getId();
        IHeaderBannerViewController controller = mControllerMap.get(categoryId);
        if (controller != null) {
            return controller;
        }

        boolean isShowBanner = category.isShowBannerInHeader();
        if (! isShowBanner) {
            return null;
        } else {
            BrowserAdapter adapter = new BrowserCategoryBannerAdapter(mActivity,
                    mTransitionManager, mLoaderManagerWrapper, mExecutor, category, mShowCover);
            // HORIZONTAL gets a horizontal controller. Every other header type, including null,
            // gets a slideshow.
            if (BrowserColumns.Category.HeaderViewType.HORIZONTAL.equals(category.getHeaderViewType())) {
                controller = new HeaderHorizontalBannerViewController(context,
                        adapter, category.isAllowHeaderOverlap());
            } else {
                controller = new HeaderSlideShowBannerViewController(context, adapter);
            }
            // setAutoAnimation is called only when auto scroll is off. Otherwise a new controller
            // keeps its own default.
            if (!mIsAutoScroll) {
                controller.setAutoAnimation(mIsAutoScroll);
            }
            // Stored before returning, so the next lookup for this category reuses it instead of
            // building another loader.
            mControllerMap.put(categoryId, controller);
            return controller;
        }
    }

    /**
     * Invalidates views.
     */
    public void invalidateViews() {
        int size = mControllerMap.size();
        for (int i = 0; i < size; i++) {
            mControllerMap.valueAt(i).invalidateViews();
        }
    }

}
