/*
 * Shows the rows of a content Uri as a detail-panel grid, or as a stretched placeholder when there
 * is nothing to show. init starts a cursor loader, registers a parent layout listener and computes
 * item sizes. When the load finishes, the callbacks wrap the cursor in a ListItemModel and call
 * notifyLoadFinished so the row container asks again for getCount and getView. getView binds each
 * item through a ViewHolder and sizes it from the values calcGridSize derived from the parent's
 * width. destroy releases the loader, the listener and any pending delayed runnable that init or
 * the placeholder set up.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.ImageCropManager;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.widget.BrowserAdapter;

/**
 * Detail panel adapter.
 * This class receives data from uri and shows it as grid.
 */
class DetailGridAdapter extends BrowserAdapter {
    /**
     * For the expandable_grid view type, collapsed grids show this many rows: with 3 columns the
     * controller caps getCount at 6 items until the expander is tapped.
     */
    private static final int GRID_COLLAPSED_MAX_ROW_NUM = 2;
    /**
     * In LIST layout the title text size is this fraction of the item height, so a 100 px item
     * gets a 17 px title.
     */
    private static final float GRIDITEM_SUB_TITLE_HEIGHT_RATIO = 0.17f;
    /**
     * Subtext size relative to the title size, so a 17 px title gives 13.6 px subtext.
     */
    private static final float GRIDITEM_SUB_TITLE_SUB_TEXT_RATIO = 0.8f;
    /**
     * Crop parameters for thumbnails in BitmapCallback.preProcess: a square crop, centered
     * horizontally, with a vertical position ratio of 0.15.
     */
    private static final float CROP_ASPECT_RATIO = 1.0f;
    private static final float CROP_POS_RATIO_X = 0.5f;
    private static final float CROP_POS_RATIO_Y = 0.15f;

    private final Activity mActivity;
    private final LoaderManagerWrapper mLoaderManager;
    private final LayoutInflater mInflater;
    /**
     * Used as a divisor in calcGridSize and bindView, so it is expected to be positive.
     */
    private final int mNumOfColumns;
    private final int mSpanBetweenItems;
    private final int mLayoutResId;
    private final Uri mUri;
    private final String mTitle;
    /**
     * Only decides whether an empty result still produces one placeholder item (id 1) or none.
     */
    private final int mViewGroupId;
    private final View mParent;
    /**
     * The top adapter hides the top margin above its first row.
     */
    private final boolean mIsTopAdapter;
    private final int mRowLayoutId;
    private final DetailExpansionController mExpansionController;

    /**
     * -1 means no loader is registered; destroy checks it before destroying the loader.
     */
    private int mLoaderId = -1;
    /**
     * Null until the first load finishes, and also after a null cursor; isNoData treats null and
     * empty alike.
     */
    private ListItemModel mListItemModel;
    private final PlayerTransitionManager mTransitionManager;
    /**
     * Separates still loading from loaded but empty, which decides whether the placeholder shows
     * its progress bar or its no-items text.
     */
    private boolean mIsLoadFinished;
    private int mGridWidth;
    private int mGridHeight;
    /**
     * Starts from a dimension resource and is replaced by calcGridSize in GRID and LIST layouts;
     * it is the square box requested for bitmaps, and 0 disables Uri loading.
     */
    private int mThumbnailSize;
    /**
     * Created lazily by setDelayDisplay, at most once per adapter; destroy removes the pending
     * runnable.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Only width changes matter because column width is derived from the parent's width. Rows are
     * re-notified only when a model exists, so that they rebind with the new sizes.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                int oldW = oldRight - oldLeft;
                if (w != oldW) {
                    calcGridSize();
                    if (mListItemModel != null) {
                        notifyLoadFinished();
                    }
                }
            }
        };

    /**
     * Creates new instance.
     * @param activity {@link Activity} instance.
     * @param transitionManager {@link PlayerTransitionManager} instance.
     * @param viewType view type.
     * @param numOfColumns number of columns.
     * @param layoutResId layout resource identifier.
     * @param uri content uri.
     * @param loaderManager {@link LoaderManagerWrapper} instance.
     * @param title adapter title.
     * @param parent parent {@link View} instance.
     * @param viewGroupId id of view group.
     * @param isTopAdapter true if top adapter.
     * @param rowLayoutId row layout id.
     */
    DetailGridAdapter(Activity activity, PlayerTransitionManager transitionManager, String viewType,
            int numOfColumns, int layoutResId, Uri uri, LoaderManagerWrapper loaderManager,
            String title, View parent, int viewGroupId, boolean isTopAdapter,
            int rowLayoutId) {
        // The constructor rejects null activity, transition manager, uri or loader manager.
        // viewType is compared with equals below, so it must not be null either.
        super(activity);
        if (activity == null
            || transitionManager == null
            || uri == null || loaderManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
        mInflater = LayoutInflater.from(activity);
        mNumOfColumns = numOfColumns;
        mSpanBetweenItems = activity.getResources()
                .getDimensionPixelSize(R.dimen.detail_grid_span_between_items);
        mLayoutResId = layoutResId;
        mUri = uri;
        mLoaderManager = loaderManager;
        mTitle = title;
        mParent = parent;
        mViewGroupId = viewGroupId;
        mIsTopAdapter = isTopAdapter;
        mRowLayoutId = rowLayoutId;
        mThumbnailSize = activity.getResources().getDimensionPixelSize(R.dimen.detail_grid_thumb_size);
        // Only the expandable_grid view type gets an expansion controller; every other type always
        // shows all items.
        if (viewType.equals("expandable_grid")) {
            mExpansionController = new DetailExpansionController(this,
                    mNumOfColumns, GRID_COLLAPSED_MAX_ROW_NUM);
        } else {
            mExpansionController = null;
        }
    }

    @Override
    public void init() {
        // The returned id is kept so destroy can release this loader.
        mLoaderId = mLoaderManager.initLoader(null, new GridContentsLoaderCallbacks());
        mParent.addOnLayoutChangeListener(mLayoutChangeListener);
        // If the parent has not been laid out yet its width is 0; the sizes are corrected once the
        // layout listener sees the width change.
        calcGridSize();
    }

    @Override
    public void destroy() {
        // Resetting the id keeps a second destroy from destroying the loader again.
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
        mParent.removeOnLayoutChangeListener(mLayoutChangeListener);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // Cleared so a later init shows the loading state again until its own load finishes.
        mIsLoadFinished = false;
    }

    @Override
    public int getCount() {
        // With no data this returns the placeholder count (0 or 1). Otherwise it returns the model
        // count, capped by the controller while collapsed: with 3 columns, 10 items and a
        // collapsed grid it returns 6.
        return isNoData() ? getNoDataItemCount()
                : mExpansionController != null ? mExpansionController.getCount(mListItemModel.getCount()) : mListItemModel.getCount();
    }

    @Override
    public int getSpanBetweenItems() {
        return mSpanBetweenItems;
    }

    @Override
    public int getNumOfColumns() {
        return mNumOfColumns;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        // Inflated without a parent view; the caller attaches it.
        return inflater.inflate(mRowLayoutId, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        // This container is also resized by resizeItemViewFromListView and fitItemViewToListView.
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (isNoData()) {
            // Placeholder views carry no tag and item views carry a ViewHolder, so a convertView
            // is reused only when it is the right kind.
            if ((convertView == null) || (convertView.getTag() != null)) {
                convertView = createNoDataView(parent);
            }
            setNoDataViewStatus(convertView);
            return convertView;
        }

        ListItemModel.ListItem item = mListItemModel.getItem(pos);
        // A missing item yields no view.
        if (item == null) {
            return null;
        }
        if (convertView == null || convertView.getTag() == null) {
            convertView = newView(parent);
        }
        bindView(convertView, item, pos, mListItemModel.getTitle());

        // parent is the row's item container, so its parent is the row holding the header and the
        // expander.
        ViewGroup rowList = (ViewGroup)parent.getParent();
        if (rowList != null) {
            // Restores wrap_content height, undoing the full-list height that
            // fitItemViewToListView gives a placeholder row in LIST layout.
            resizeItemViewFromListView(rowList);
            rowList.setVisibility(View.VISIBLE);
            if (mExpansionController != null) {
                // Passes the full model count; the controller applies its own cap when it finds
                // the last visible row.
                mExpansionController.setExpanderVisibility(rowList, pos, mListItemModel.getCount());
            }
        }
        return convertView;
    }

    /**
     * The cursor-based overloads are unused here; items come from ListItemModel through the
     * position-based methods below.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Do nothing. This class does not use cursor.
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Do nothing. This class does not use cursor.
        return null;
    }

    private class GridContentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries the whole Uri with no projection, selection or sort order.
            return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor is treated as no data, yet the load still counts as finished so the
            // placeholder leaves its loading state.
            if (data != null) {
                mListItemModel = new ListItemModel(data, mTitle);
            } else {
                mListItemModel = null;
            }
            mIsLoadFinished = true;
            notifyLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing.
        }
    }

    private boolean isNoData() {
        return mListItemModel == null || mListItemModel.getCount() == 0;
    }

    private int getNoDataItemCount() {
        // View group 1 keeps one placeholder item when empty; other groups report zero items and
        // show nothing.
        return (mViewGroupId != 1 ? 0 : 1);
    }

    /**
     * The placeholder sets the row header to the adapter title, since no bound item does it. In
     * GRID layout the row is held back while loading; in LIST layout it is stretched to the list
     * height once attached.
     */
    private View createNoDataView(ViewGroup parent) {
        ViewGroup rowList = (ViewGroup)parent.getParent();
        TextView headerTitle = (TextView)rowList.findViewById(R.id.header_text);
        headerTitle.setText(mTitle);
        headerTitle.setVisibility(View.VISIBLE);
        final View view = mInflater.inflate(R.layout.listitem_detail_list_no_items, parent, false);
        LayoutType layoutType = getLayoutType();
        if (layoutType == LayoutType.GRID) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!mIsLoadFinished) {
                setDelayDisplay(rowList);
            }
        } else if (layoutType == LayoutType.LIST) {
            addListenerForFitItemToListView(rowList, view);
        }
        return view;
    }

    private void setNoDataViewStatus(View view) {
        // While loading, the no-items text is hidden and the progress bar is left as inflated.
        // After the load, the progress bar goes and the text appears only if there is still no
        // data.
        if (!mIsLoadFinished) {
            setVisibility(view.findViewById(R.id.no_items_text), View.GONE);
        } else {
            setVisibility(view.findViewById(R.id.progress_bar), View.GONE);
            if (isNoData()) {
                setVisibility(view.findViewById(R.id.no_items_text), View.VISIBLE);
            }
        }
    }

    private void setDelayDisplay(final View view) {
        // Only the first call schedules anything. The row is hidden at once and shown after 1000
        // ms only if there is still no data, so a fast load never shows an empty row.
        if (mHandler == null) {
            mHandler = new Handler();
            setVisibility(view, View.GONE);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isNoData() && (mParent != null)) {
                        setVisibility(view, View.VISIBLE);
                    }
                }
            };
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private LayoutType getLayoutType() {
        // The layout type follows the item layout resource; UNKNOWN layouts skip the GRID and LIST
        // sizing in calcGridSize and adjustSize.
        return mLayoutResId == R.layout.griditem_detail ? LayoutType.GRID
                : mLayoutResId == R.layout.griditem_detail_sub ? LayoutType.LIST : LayoutType.UNKNOWN;
    }

    private void calcGridSize() {
        Resources res = mActivity.getResources();
        // Both sides' detail padding plus the parent's own padding are removed before dividing.
        // With a 1080 px parent, 16 px detail padding, no parent padding, 3 columns and an 8 px
        // span, the width is (1080 - 32 - 16) / 3 = 344.
        int padding = res.getDimensionPixelSize(R.dimen.detail_grid_padding) * 2;
        padding += mParent.getPaddingStart() + mParent.getPaddingEnd();
        mGridWidth = (mParent.getWidth() - padding
                - ((mNumOfColumns - 1) * mSpanBetweenItems)) / mNumOfColumns;

        LayoutType layoutType = getLayoutType();
        // GRID items have a square thumbnail of the column width with a title panel below it, so a
        // 344 px column gives 344 plus the panel height.
        if (layoutType == LayoutType.GRID) {
            int panelHeight = res.getDimensionPixelSize(R.dimen.detail_grid_title_panel_height);
            mGridHeight = mGridWidth + panelHeight;
            mThumbnailSize = mGridWidth;
        } else if (layoutType == LayoutType.LIST) {
            TypedValue val = new TypedValue();
            res.getValue(R.dimen.detail_grid_sub_thumb_ratio, val, true);
            float subThumbRatio = val.getFloat();
            mGridHeight = (int)(mGridWidth * subThumbRatio);
            mThumbnailSize = mGridHeight;
        }
    }

    private void resizeItemViewFromListView(ViewGroup row) {
        ViewGroup.LayoutParams param = row.getLayoutParams();
        // Acts only when the row height is not already wrap_content, which is the state
        // fitItemViewToListView leaves behind.
        if (param != null && param.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWrapContentHeight(row);
            View container = findContainer(row);
            if (container != null) {
                setWrapContentHeight(container);
            }
        }
    }

    private void setWrapContentHeight(View view) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        if (param != null) {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(param);
        }
    }

    private void fitItemViewToListView(ViewGroup row, View target) {
        // The list's inner height: the parent's height minus its top and bottom padding.
        int listHeight = mParent.getBottom() - mParent.getPaddingBottom()
                - (mParent.getTop() + mParent.getPaddingTop());
        setSize(row, ViewGroup.LayoutParams.MATCH_PARENT, listHeight);

        View container = findContainer(row);
        setSize(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setSize(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View newView(ViewGroup parent) {
        View view = mInflater.inflate(mLayoutResId, parent, false);
        ViewHolder holder = new ViewHolder();
        // topMargin and headerTitle are looked up in the row, so every item of one row shares
        // them; the holder tag also marks this as an item view for getView.
        holder.topMargin = ((ViewGroup)parent.getParent()).findViewById(R.id.top_margin);
        holder.headerTitle = (TextView)((ViewGroup)parent.getParent()).findViewById(R.id.header_text);
        holder.thumbnail = (ImageView)view.findViewById(R.id.grid_item_thumbnail);
        holder.title = (TextView)view.findViewById(R.id.grid_item_title);
        holder.subtext = (TextView)view.findViewById(R.id.grid_item_subtext);
        holder.feedback = view.findViewById(R.id.grid_feedback);
        holder.icon = view.findViewById(R.id.grid_item_icon);
        view.setTag(holder);
        addListenerForAdjustSize(view, holder);
        return view;
    }

    private void addListenerForAdjustSize(final View view, final ViewHolder holder) {
        // Re-applies the computed size when the view first attaches, then unregisters so later
        // attaches leave it alone.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                adjustSize(view, holder);
                view.removeOnAttachStateChangeListener(this);
            }
        });
    }

    private void addListenerForFitItemToListView(final ViewGroup row, final View target) {
        // Stretches the placeholder row once on its first attach, when the parent's bounds are
        // known.
        row.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                fitItemViewToListView(row, target);
                row.removeOnAttachStateChangeListener(this);
            }
        });
    }

    private void adjustSize(View view, ViewHolder holder) {
        LayoutType layoutType = getLayoutType();
        // GRID compares the whole view against the grid size. LIST checks that the thumbnail is a
        // square of mGridHeight and, when it is not, resizes the view and scales its text from
        // that height.
        if (layoutType == LayoutType.GRID) {
            if (view.getWidth() != mGridWidth || view.getHeight() != mGridHeight) {
                setSize(view, mGridWidth, mGridHeight);
            }
        } else if (layoutType == LayoutType.LIST) {
            if (holder.thumbnail.getWidth() != mGridHeight
                    || holder.thumbnail.getHeight() != mGridHeight) {
                setSize(view, mGridWidth, mGridHeight);
                float textSize = mGridHeight * GRIDITEM_SUB_TITLE_HEIGHT_RATIO;
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                holder.subtext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * GRIDITEM_SUB_TITLE_SUB_TEXT_RATIO);
            }
        }
    }

    /**
     * Views without layout params are left unchanged.
     */
    private void setSize(View view, int width, int height) {
        if (view != null) {
            ViewGroup.LayoutParams param = view.getLayoutParams();
            if (param != null) {
                param.width = width;
                param.height = height;
                view.setLayoutParams(param);
                view.requestLayout();
            }
        }
    }

    private void bindView(View view, final ListItemModel.ListItem item, int pos, String listTitle) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            return; // avoid NPE. it should not occur.
        }
        adjustSize(view, holder);
        // Only items in row 0 show the header and, unless this is the top adapter, the top margin;
        // with 3 columns, position 4 is in row 1 and hides both.
        int rowNumber = pos / mNumOfColumns;
        TextView headerTitle = holder.headerTitle;
        if (rowNumber == 0) {
            holder.topMargin.setVisibility(mIsTopAdapter ? View.GONE : View.VISIBLE);
            // The text is written only when the header is not visible yet.
            if (headerTitle.getVisibility() != View.VISIBLE) {
                headerTitle.setText(listTitle);
                headerTitle.setVisibility(View.VISIBLE);
            }
        } else {
            holder.topMargin.setVisibility(View.GONE);
            headerTitle.setVisibility(View.GONE);
        }
        view.setBackgroundColor(item.getBGColor());
        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        if (holder.subtext != null) {
            String message = item.getSubText();
            if (!TextUtils.isEmpty(message)) {
                holder.subtext.setText(message);
                holder.subtext.setVisibility(View.VISIBLE);
            } else {
                holder.subtext.setVisibility(View.GONE);
            }
        }
        // Clears the recycled view's previous bitmap and resets its tag, so callbacks from an
        // earlier bind of this view are ignored.
        holder.thumbnail.setImageBitmap(null);
        // Tag numbers start at 1, so 0 matches no pending callback.
        holder.thumbnail.setTag(Long.valueOf(0L));
        ImageResource thumbnail = item.getThumbnail();
        if (thumbnail != null) {
            holder.thumbnail.setScaleType(item.getScaleType());
            setImageView(mActivity, thumbnail, holder.thumbnail);
        }
        if (holder.icon != null) {
            boolean hasResource = false;
            ImageResource res = item.getIcon();
            if (res != null) {
                // Only a positive resource id shows the icon; otherwise the icon is hidden.
                if (res.getResourceId() > 0) {
                    holder.icon.setBackgroundResource(res.getResourceId());
                    hasResource = true;
                } else if (!TextUtils.isEmpty(res.getUri())) {
                    // Icons given only by uri are not loaded.
                }
            }
            holder.icon.setVisibility(hasResource ? View.VISIBLE : View.GONE);
        }
        // A new listener each bind captures the item now shown; items without an action intent do
        // nothing when clicked.
        holder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = item.getAction();
                if (intent != null) {
                    mTransitionManager.start(mActivity, intent);
                }
            }
        });
    }

    private void setImageView(Context context, ImageResource res, ImageView thumbnail) {
        String uriStr = res.getUri();
        int resourceId = res.getResourceId();
        int defaultImageResourceId = res.getDefaultImageResourceId();
        // Loading from a Uri needs a positive thumbnail size and requests a square box of that
        // size. Otherwise the item's resource id, then its default id, is used, with -1 meaning
        // absent; if both are absent the thumbnail stays cleared.
        if (mThumbnailSize > 0 && !TextUtils.isEmpty(uriStr)) {
            Uri uri = Uri.parse(uriStr);
            BitmapLoadOption thumbnailOption = new BitmapLoadOption.Builder(mThumbnailSize,
                    mThumbnailSize).setBoxFit(false, true, true).build();
            BitmapManager bitmapManager = BitmapManager.getInstance();
            BitmapCallback callback = new BitmapCallback(thumbnail, defaultImageResourceId);
            bitmapManager.loadBitmap(uri, "image/jpeg", thumbnailOption,
                    callback, null, null, true);
            // Set after loadBitmap returns, so a callback delivered during that call skips the
            // fade-in animation.
            callback.setRequested();
        } else if (resourceId != -1) {
            thumbnail.setImageResource(resourceId);
        } else if (defaultImageResourceId != -1) {
            thumbnail.setImageResource(defaultImageResourceId);
        }
    }

    private enum LayoutType {
        UNKNOWN, GRID, LIST
    }

    private static class ViewHolder {
        View topMargin;
        TextView headerTitle;
        ImageView thumbnail;
        TextView title;
        TextView subtext;
        View feedback;
        View icon;
    }

    /**
     * Each callback takes the next number from a static seed and stamps it on its ImageView. A
     * result is applied only while the view still carries that number, so results for a view
     * rebound to another item are dropped.
     */
    private static class BitmapCallback extends BitmapManager.Callback {
        private final ImageView mThumbnail;
        private final int mDefaultImageResourceId;
        private static long sTagIdSeed = 1;
        private final long mTagNum;
        private boolean mIsRequested;

        private BitmapCallback(ImageView imageView, int defaultResId) {
            mThumbnail = imageView;
            mDefaultImageResourceId = defaultResId;
            mTagNum = sTagIdSeed++;
            mThumbnail.setTag(mTagNum);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // The tag is always a Long, set by bindView or by a constructor.
            if (mTagNum != (Long)mThumbnail.getTag()) {
                return;
            }
            mThumbnail.setVisibility(View.VISIBLE);
            if (bitmap != null && !bitmap.isRecycled()) {
                mThumbnail.setImageBitmap(bitmap);
            } else if (mDefaultImageResourceId != -1) {
                mThumbnail.setImageResource(mDefaultImageResourceId);
                mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                mThumbnail.setImageBitmap(null);
            }
            if (mIsRequested) {
                DetailViewAnimator.startAlphaAnimation(mThumbnail);
            }
        }

        @Override
        public Bitmap preProcess(Bitmap bitmap) {
            // Crops to a square. If cropping fails the original bitmap is kept; otherwise the
            // original is recycled and only the cropped copy is returned.
            if (bitmap != null) {
                Bitmap croppedBitmap = ImageCropManager.crop(bitmap,
                        new ImageCropManager.CropParam.Builder(CROP_ASPECT_RATIO)
                        .setPositionRatioX(CROP_POS_RATIO_X)
                        .setPositionRatioY(CROP_POS_RATIO_Y)
                        .build());
                if (croppedBitmap == null) {
                    croppedBitmap = bitmap;
                } else {
                    bitmap.recycle();
                }
                bitmap = croppedBitmap;
            }
            return bitmap;
        }

        private void setRequested() {
            mIsRequested = true;
        }
    }

}
