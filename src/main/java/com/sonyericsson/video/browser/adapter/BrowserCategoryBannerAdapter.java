/*
 * Supplies the banner rows of one browser category to a header banner view, reading them from a
 * cursor loaded from that category's banners URI. init starts the loader; destroy stops it and
 * recycles the cached bitmaps. swapCursor drops the bitmap cache when the row count changes.
 * getView builds a fresh slideshow or banner view for each position and fills the thumbnail,
 * adding the welcome panel for welcome rows. Remote thumbnails go through BitmapManager into a
 * small URL-keyed cache, and every clickable part shares one listener that reads intents and
 * tracking bundles from view tags and starts them through the transition manager.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserBundleHelper;
import com.sonyericsson.video.browser.provider.BrowserColumns;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.CursorLoaderCallbacks;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ImageResourceHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.loader.CustomCursorLoader;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.CustomizedImageView;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Customized Adapter for browser banner.
 */
public class BrowserCategoryBannerAdapter extends BrowserAdapter {

    /**
     * Maximum number of downloaded banner bitmaps kept; putting a sixth URL evicts and recycles
     * the oldest one.
     */
    private static final int CACHE_SIZE = 5;

    private final Activity mActivity;
    private final BrowserTransitionManager mTransitionManager;
    private final CursorLoaderCallbacks mCallbacks;
    /**
     * Set only by init; destroy hands the same id back to destroyLoader.
     */
    private int mLoaderId;
    private final LoaderManagerWrapper mLoaderManagerWrapper;
    private final LayoutInflater mInflater;
    /**
     * Keyed by the image URI string from the cursor; filled only by successful remote loads in
     * setImage.
     */
    private final Map<String, Bitmap> mBannerImageCache;
    /**
     * Together with mBannerMaxHeight, bounds the decode size passed to BitmapLoadOption for every
     * remote thumbnail.
     */
    private final int mBannerMaxWidth;
    private final int mBannerMaxHeight;
    private final BrowserColumns.Category.HeaderViewType mHeaderViewType;
    private final boolean mShowCover;

    /**
     * Creates an instance of BrowserCategoryBannerAdapter.
     *
     * @param activity The Activity.
     * @param transitionManager The BrowserTransitionManager.
     * @param loaderManagerWrapper The LoaderManagerWrapper.
     * @param executor The ExecutorService to load image.
     * @param category The category Whose contents is displayed by an adapter.
     * @param showCover Whether show cover
     */
    public BrowserCategoryBannerAdapter(Activity activity,
            BrowserTransitionManager transitionManager, LoaderManagerWrapper loaderManagerWrapper,
            ExecutorService executor, BrowserCardCategory category, boolean showCover) {
        super(activity);
        mActivity = activity;
        mTransitionManager = transitionManager;
        mLoaderManagerWrapper = loaderManagerWrapper;
        // Only the category's banners URI and the executor are set; projection, selection and sort
        // order are left null, so the loader returns every banner column in provider order.
        CustomCursorLoader loader = new CustomCursorLoader(activity,
                BrowserUris.Default.getBannersUri(category.getId()), null, null, null,
                null, executor, null);
        // Ties the loader's results to this adapter; nothing is queried until init calls
        // initLoader.
        mCallbacks = new CursorLoaderCallbacks(this, loader);
        mInflater = LayoutInflater.from(activity);
        // The two-argument LinkedHashMap constructor keeps insertion order, so get does not
        // refresh an entry and eviction is first-in, first-out.
        mBannerImageCache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Example: after a put makes the size 6, which is more than 5, the eldest bitmap
                // is recycled and removed, leaving 5.
                if (size() > CACHE_SIZE) {
                    eldest.getValue().recycle();
                    return true;
                }
                return false;
            }
        };
        mBannerMaxWidth = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.portal_video_width);
        mBannerMaxHeight = mActivity.getResources()
                .getDimensionPixelSize(R.dimen.portal_banner_area_height);
        mHeaderViewType = category.getHeaderViewType();
        mShowCover = showCover;
    }

    @Override
    public void init() {
        // Must run before any rows can appear; the stored id is what destroy later releases.
        mLoaderId = mLoaderManagerWrapper.initLoader(null, mCallbacks);
    }

    @Override
    public void destroy() {
        mLoaderManagerWrapper.destroyLoader(mLoaderId);
        // Each cached bitmap is recycled before the map is cleared, so its native memory is freed
        // now rather than at garbage collection.
        Collection<Bitmap> bitmaps = mBannerImageCache.values();
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        mBannerImageCache.clear();
    }

    @Override
    public int getNumOfColumns() {
        // One banner fills each row.
        return 1;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        // Inflated without a parent, so the row root keeps no layout params from a container.
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only SLIDE_SHOW selects the slideshow layout; every other header type, HORIZONTAL
        // included, uses the banner layout. convertView is ignored, so each call inflates a new
        // view.
        if (BrowserColumns.Category.HeaderViewType.SLIDE_SHOW.equals(mHeaderViewType)) {
            view = mInflater.inflate(R.layout.listitem_slideshow, parent, false);
        } else {
            view = mInflater.inflate(R.layout.listitem_banner, parent, false);
        }
        Cursor cursor = getCursor();
        if ((cursor != null) && cursor.moveToPosition(position)) {
            // A value of 0 is passed as the fallback for the view_type column.
            int bannerType = CursorHelper.getInt(cursor, "view_type", 0);

            // The thumbnail is set up for every row, welcome rows included, before the welcome
            // panel is laid over it.
            setupNormalBanner(view, cursor, position);

            // View type 1 is the welcome banner
            if (BrowserColumns.Banner.ViewType.WELCOME == bannerType) {
                setupWelcomeBanner(view, cursor, parent);
            } else {
                // Both layouts must contain portal_banner_welcome, because this lookup is used
                // without a null check.
                View welcomeRoot = view.findViewById(R.id.portal_banner_welcome);
                welcomeRoot.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private void setupWelcomeBanner(final View view, Cursor cursor, ViewGroup parent) {
        final View welcomeBannerRoot = view.findViewById(R.id.portal_banner_welcome);
        // Narrows the welcome panel to the parent when the parent is already laid out and is
        // narrower than the panel dimension.
        updateBannerWidth(welcomeBannerRoot, parent.getWidth());
        welcomeBannerRoot.setVisibility(View.VISIBLE);

        ImageView iv = (ImageView) view.findViewById(R.id.portal_banner_welcome_service_logo);
        ImageResource imageResource = ImageResource.createInstance(cursor,
                "icon");
        // The icon has three cases: no icon resource calls setIcon with -1, a non-empty URI loads
        // remotely, and otherwise the resource id is used.
        if (imageResource == null) {
            BindViewSetter.setIcon(iv, -1);
        } else if (!TextUtils.isEmpty(imageResource.getUri())) {
            int iconHeight = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.portal_banner_welcome_icon_height_width);
            int rootWidth = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.portal_banner_welcome_width);
            // The load width is capped at 500 px; for example, a 640 px dimension loads at 500.
            if (rootWidth > 500) {
                rootWidth = 500;
            }
            // The ImageView layout is sized from the icon height before the image is requested.
            ImageResourceHelper.setImageViewLayout(iv, iconHeight, imageResource);
            ImageResourceHelper.setImageToView(mActivity.getResources(), iv,
                    null, imageResource, rootWidth, iconHeight, true, false);
        } else {
            BindViewSetter.setIcon(iv, imageResource.getResourceId());
        }

        TextView titleView = (TextView) view.findViewById(R.id.portal_banner_welcome_title);
        BindViewSetter.setText(titleView,
                CursorHelper.getString(cursor, "title"));

        TextView descriptionView = (TextView) view.findViewById(
                R.id.portal_banner_welcome_description_text);
        BindViewSetter.setText(descriptionView,
                CursorHelper.getString(cursor, "description"));

        // Each of the two buttons has its own intent column, title column and tracking bundle
        // column; setupButton hides a button whose title is empty.
        Intent btnIntent = createButtonIntent(cursor, "button_intent");
        setupButton(view, cursor, "button_title", R.id.portal_banner_welcome_sub_title,
                btnIntent, retrieveBundle(cursor, "track_event_info_button"));

        btnIntent = createButtonIntent(cursor, "button2_intent");
        setupButton(view, cursor, "button2_title", R.id.portal_banner_welcome_sub_title2,
                btnIntent, retrieveBundle(cursor, "track_event_info_button2"));

        ImageView backgroundView = (ImageView) view.findViewById(R.id.portal_banner_background);
        imageResource = ImageResource.createInstance(cursor, "background_image");
        // The background is only set when the column yields an image resource, and it is loaded at
        // the video width and height.
        if (imageResource != null) {
            Resources res = mActivity.getResources();
            ImageResourceHelper.setImageToView(
                    res, backgroundView, null, imageResource,
                    res.getDimensionPixelSize(R.dimen.portal_video_width),
                    res.getDimensionPixelSize(R.dimen.portal_video_height), true, false);
        }

        View closeButton = view.findViewById(R.id.portal_banner_welcome_close);
        // The close control is hidden when the row has no close intent.
        setupSelector(closeButton, createButtonIntent(cursor, "close_intent"),
                retrieveBundle(cursor, "track_event_info_close"));
    }

    private void setupButton(View view, Cursor cursor, String titleColumnName, int viewId,
            Intent intent, Bundle trackEventInfo) {
        String subTitleStr = CursorHelper.getString(cursor, titleColumnName);
        Button subTitle = (Button) view.findViewById(viewId);
        subTitle.setTag(null);
        if (!TextUtils.isEmpty(subTitleStr)) {
            subTitle.setText(subTitleStr);
            subTitle.setVisibility(View.VISIBLE);
            // The listener and tags are attached only for a non-empty title, so a button with an
            // intent but no title stays hidden and inert.
            setupSelector(subTitle, intent, trackEventInfo);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }

    private void setupNormalBanner(View view, Cursor cursor, final int position) {
        // Normal Banner layout
        ImageResource imageResource = ImageResource.createInstance(cursor, "thumbnail");
        // Rows with no thumbnail resource keep the banner view exactly as inflated.
        if (imageResource != null) {
            String thumbnailScale = CursorHelper.getString(cursor, "thumbnail_scale");
            final View gradCover = view.findViewById(R.id.banner_gradient_cover);
            if (gradCover != null) {
                // A null tag means no load is pending; setImage later tags the cover with the URL
                // it expects, so a late callback can tell whether it is still current.
                gradCover.setTag(null);
            }

            CustomizedImageView imageView = (CustomizedImageView)view.findViewById(R.id.portal_video_banner);
            // The selector is fitted to the image only for HORIZONTAL headers.
            imageView.fitSelectorToImage(
                    BrowserColumns.Category.HeaderViewType.HORIZONTAL.equals(mHeaderViewType));
            // Clears any earlier intent tag before deciding whether this row is clickable.
            imageView.setTag(R.integer.tag_key_intent, (Intent) null);

            // Built from the row's main intent column with NEW_TASK and CLEAR_TASK flags; a null
            // result makes the banner disabled and hidden from accessibility.
            Intent intent = createMainIntent(cursor);
            if (intent != null) {
                imageView.setEnabled(true);
                imageView.setTag(R.integer.tag_key_intent, intent);
                imageView.setOnClickListener(mOnClickListener);

                imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                // The content description comes from the title resource id carried in the intent's
                // extras.
                imageView.setContentDescription(getTitle(intent));
            } else {
                imageView.setEnabled(false);
                imageView.setOnClickListener(null);

                imageView.setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            int rid = imageResource.getResourceId();
            // A positive resource id takes precedence over any URI, and the image is shown
            // synchronously.
            if (rid > 0) {
                imageView.setImageResource(rid);
                imageView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(thumbnailScale)) {
                    // valueOf needs an exact ScaleType constant name such as CENTER_CROP; any
                    // other non-empty string throws IllegalArgumentException.
                    imageView.setScaleType(ImageView.ScaleType.valueOf(thumbnailScale));
                }
                showGradCover(gradCover, true);
            } else {
                String imageUrlString = imageResource.getUri();
                if (TextUtils.isEmpty(imageUrlString)) {
                    showGradCover(gradCover, false);
                    imageView.setVisibility(View.GONE);
                } else {
                    final View loadingIcon = view.findViewById(R.id.loading_icon);
                    imageView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(thumbnailScale)) {
                        imageView.setScaleType(ImageView.ScaleType.valueOf(thumbnailScale));
                    }
                    // Clears the image first so that nothing stale shows while the new bitmap is
                    // loading.
                    imageView.setImageBitmap(null);
                    // On a cache hit the bitmap is shown at once, with no loading icon and no
                    // fade-in.
                    Bitmap bmp = mBannerImageCache.get(imageUrlString);
                    if (bmp != null) {
                        if (loadingIcon != null) {
                            loadingIcon.setVisibility(View.GONE);
                        }
                        showGradCover(gradCover, true);
                        imageView.setImageBitmap(bmp);
                    } else {
                        String mimeType = imageResource.getMimeType();
                        setImage(imageUrlString, mimeType, imageView, loadingIcon, gradCover, position);
                    }
                    // The position tag makes onClick rebuild the intent from the cursor at click
                    // time; only URL thumbnails get it.
                    imageView.setTag(R.integer.tag_key_position, Integer.valueOf(cursor.getPosition()));
                    // The tracking bundle for the thumbnail click is read from the first button's
                    // tracking column.
                    imageView.setTag(R.integer.tag_key_track_event_info, retrieveBundle(cursor, "track_event_info_button"));
                }
            }
        }
    }

    private void setImage(final String imageUrlString, String mimeType,
            final ImageView imageView,
            final View loadingIcon, final View gradCover, final int position) {
        if (gradCover != null) {
            // Records which URL this view now expects; the callback compares against it because
            // the view may be rebound before the load finishes.
            gradCover.setTag(imageUrlString);
        }
        if (TextUtils.isEmpty(mimeType)) {
            // An empty MIME type falls back to image/jpeg.
            mimeType = "image/jpeg";
        }
        // Loads through BitmapManager without its own caching, since mBannerImageCache holds the
        // results; when the call returns false, the loading icon is shown until the callback hides
        // it.
        boolean isSet = BitmapManager.getInstance().loadBitmapWithoutCache(Uri.parse(imageUrlString), mimeType,
                new BitmapLoadOption.Builder(mBannerMaxWidth, mBannerMaxHeight).setBoxFit(false, false, false)
                        .build(),
                new BitmapManager.Callback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (loadingIcon != null) {
                            loadingIcon.setVisibility(View.GONE);
                        }
                        // A failure is reported only when the cover is still tagged with this URL.
                        // Without a cover, a null bitmap falls through to the else branch and a
                        // null image is set.
                        if (bitmap == null && gradCover != null
                                && imageUrlString.equals(gradCover.getTag())) {
                            notifyImageLoadFailed(position);
                        } else {
                            if (bitmap != null) {
                                // Successful loads are cached even when the view has since moved
                                // on to another URL.
                                mBannerImageCache.put(imageUrlString, bitmap);
                            }
                            if (gradCover == null || imageUrlString.equals(gradCover.getTag())) {
                                showGradCover(gradCover, true);
                                // Fades the new bitmap in from fully transparent to opaque.
                                imageView.setAlpha(0);
                                imageView.setImageBitmap(bitmap);
                                imageView.animate().alpha(1).start();
                            }
                        }
                    }
                }, null);
        if (!isSet) {
            if (loadingIcon != null) {
                loadingIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showGradCover(View gradCover, boolean isShow) {
        if (gradCover != null) {
            // The cover is visible only when covers are enabled for the adapter and the caller
            // reports an image present.
            if (mShowCover && isShow) {
                gradCover.setVisibility(View.VISIBLE);
            } else {
                gradCover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by welcome buttons and the close control; with a null intent the control is hidden
     * and gets no listener.
     */
    private void setupSelector(View selector, Intent intent, Bundle trackEventInfo) {
        if (intent != null) {
            selector.setOnClickListener(mOnClickListener);
            selector.setTag(R.integer.tag_key_intent, intent);
            selector.setTag(R.integer.tag_key_track_event_info, trackEventInfo);
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
    }

    /**
     * Views are built entirely in getView, so this cursor-adapter hook does nothing.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Do Nothing.
    }

    /**
     * Returns null because getView inflates its own views.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Do Nothing.
        return null;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor prev = getCursor();
        Cursor result;
        // The first cursor never clears the cache.
        if (prev == null) {
            result = super.swapCursor(cursor);
        } else {
            // The cache is cleared when the cursor is replaced by null or when the row count
            // changes, for example from 3 to 4 rows. With the same count, bitmaps stay cached by
            // URL.
            if ( cursor == null || prev.getCount() != cursor.getCount()) {
                mBannerImageCache.clear();
            }
            result = super.swapCursor(cursor);
        }
        return result;
    }

    /**
     * A single listener instance serves thumbnails, welcome buttons and close controls; what it
     * does depends on each view's tags.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Present only on URL-backed thumbnails; every other view falls back to its stored
            // intent tag.
            Integer position = (Integer) v.getTag(R.integer.tag_key_position);
            Intent intent;
            if (position != null) {
                intent = getIntentFromCursor(getCursor(), position);
            } else {
                intent = (Intent) v.getTag(R.integer.tag_key_intent);
            }
            if (intent != null) {
                try {
                    // The transition starts before tracking, so an ActivityNotFoundException skips
                    // both tracking calls and only logs the error.
                    mTransitionManager.start(mActivity, intent);
                    EasyTrackerWrapper.getInstance().trackScreen((Bundle) v.getTag(R.integer.tag_key_track_event_info));
                    EasyTrackerWrapper.getInstance().trackEvent((Bundle) v.getTag(R.integer.tag_key_track_event_info));
                } catch (ActivityNotFoundException e) {
                    Logger.e("Activity to be launched not found. " + e.getMessage());
                }
            }
        }

        // Returns null when there is no cursor or the position is out of range.
        private Intent getIntentFromCursor(Cursor cursor, int position) {
            Intent intent = null;
            if (cursor != null) {
                if (cursor.moveToPosition(position)) {
                    intent = createMainIntent(cursor);
                }
            }
            return intent;
        }
    };

    /**
     * setFlags replaces any flags already on the deserialized intent, so the result carries
     * exactly NEW_TASK and CLEAR_TASK.
     */
    private Intent createMainIntent(Cursor cursor) {
        Intent intent = createButtonIntent(cursor, "intent");
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    private Intent createButtonIntent(Cursor cursor, String columnName) {
        // The blob is rebuilt with the activity's class loader so that intent extras can be
        // unmarshalled; a null holder yields a null intent.
        byte[] blob = CursorHelper.getBlob(cursor, columnName);
        IntentHolder holder = IntentHolder.create(blob, mActivity.getClassLoader());
        return holder == null ? null : holder.getIntent();
    }

    private void updateBannerWidth(View view, int parentWidth) {
        int rootWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.portal_banner_welcome_width);
        // A width of 0 means the parent is not yet laid out and is ignored. Example: with a 600 px
        // panel, a 480 px parent sets the width to 480, while a 720 px parent leaves it unchanged.
        if (parentWidth > 0 && parentWidth < rootWidth) {
            view.getLayoutParams().width = parentWidth;
        }
    }

    /**
     * A null cursor yields null without reading any column.
     */
    private Bundle retrieveBundle(Cursor cursor, String columnName) {
        if (cursor == null) {
            return null;
        }
        byte[] data = CursorHelper.getBlob(cursor, columnName);
        Bundle childBundle = BrowserBundleHelper.createBundleFromByteArray(data);

        return null != childBundle ? childBundle : null;
    }

    private String getTitle(Intent intent) {
        // -1 is the fallback used when the intent has no key_title_res_id extra.
        int resId = intent.getIntExtra("key_title_res_id",-1);
        Resources res = mActivity.getResources();
        return res.getString(resId);
    }
}
