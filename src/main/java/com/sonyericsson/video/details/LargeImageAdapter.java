/*
 * Supplies at most one list row: a large detail image whose settings come from the first row of a
 * cursor loaded from the given URI. init starts the loader. When the loader finishes, the image
 * resources, click intent, size type, background colour and scale type are stored and the browser
 * is notified. getCount becomes 1 once a first image is read. The row view is built once; binding
 * then downloads the first image URI, falling back to the second, or shows a bundled resource
 * image. The listener learns whether a downloaded image was shown, and destroy releases the
 * bitmap, views and loader.
 */
package com.sonyericsson.video.details;

import static android.widget.ImageView.ScaleType.CENTER_CROP;
import static android.widget.ImageView.ScaleType.FIT_CENTER;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageCropManager;
import com.sonyericsson.video.common.ImageCropManager.CropParam;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.details.provider.DetailsColumns.ViewTypes.LargeImage.Type;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.widget.BrowserAdapter;
import com.sonyericsson.video.widget.FadeEffectImageView;
import com.sonyericsson.video.widget.FadeEffectImageView.MaskType;

/**
 * Adapter which shows a large image in details.
 */
class LargeImageAdapter extends BrowserAdapter {
    /**
     * Crop used for bundled resource images: a 16:9 window with position ratio 0.5 on both axes.
     */
    private static final float DEFAULT_THUMB_CROP_ASPECT_RATIO = 16f / 9f;
    private static final float DEFAULT_THUMB_CROP_POS_RATIO_X = 0.5f;
    private static final float DEFAULT_THUMB_CROP_POS_RATIO_Y = 0.5f;
    /**
     * Crop used for downloaded images in CENTER_CROP mode: a square with a horizontal position
     * ratio of 0.5 and a vertical one of 0.15.
     */
    private static final float CROP_ASPECT_RATIO = 1f;
    private static final float CROP_POS_RATIO_X = 0.5f;
    private static final float CROP_POS_RATIO_Y = 0.15f;

    /**
     * Hook run when the first image URI yields no bitmap, used to try the second.
     */
    private interface OnFailedListener {
        void onFailed();
    }

    private final class LargeImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries mUri with no projection, selection or sort order, so every column is
            // available to the reads below.
            return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or empty cursor leaves every field as it was, so mImageResource1 stays null
            // and getCount stays 0; the browser is notified in every case.
            if ((cursor != null) && (cursor.moveToFirst() == true)) {
                mImageResource1 = ImageResource.createInstance(cursor, "image_1");
                mImageResource2 = ImageResource.createInstance(cursor, "image_2");
                byte[] intentByte = CursorHelper.getBlob(cursor, "action_intent");
                IntentHolder intentHolder = IntentHolder.create(intentByte, null);
                mIntent = (intentHolder != null) ? intentHolder.getIntent() : null;
                String type = CursorHelper.getString(cursor, "type");
                // An empty type means LARGE; a non-empty name that matches no Type constant makes
                // valueOf throw IllegalArgumentException.
                mType = TextUtils.isEmpty(type) ? Type.LARGE : Type.valueOf(type);
                // A missing colour falls back to 0, the fully transparent ARGB value.
                mBGColor = CursorHelper.getInt(cursor, "background_color", 0);
                String scaleType = CursorHelper.getString(cursor, "scale_type");
                // An empty scale type defaults to CENTER_CROP, unlike the FIT_CENTER the
                // constructor sets before any row is read; an unknown name makes valueOf throw.
                mScaleType = TextUtils.isEmpty(scaleType) ? CENTER_CROP : ScaleType.valueOf(scaleType);
            }
            notifyLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    /**
     * With a null listener a failed load does nothing further, which is how the fallback load
     * avoids a third attempt.
     */
    private class BitmapCallback extends BitmapManager.Callback {
        private final OnFailedListener mOnFailedListener;

        private BitmapCallback(OnFailedListener l) {
            mOnFailedListener = l;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                setBitmap(bitmap);
            } else {
                if (mOnFailedListener != null) {
                    mOnFailedListener.onFailed();
                }
            }
        }

        @Override
        public Bitmap preProcess(Bitmap bitmap) {
            Bitmap b = bitmap;
            if ((b != null) && (CENTER_CROP.equals(mScaleType) == true)) {
                CropParam.Builder builder = new CropParam.Builder(CROP_ASPECT_RATIO);
                builder.setPositionRatioX(CROP_POS_RATIO_X);
                builder.setPositionRatioY(CROP_POS_RATIO_Y);
                b = ImageCropManager.crop(b, builder.build());

                if (b == null) {
                    b = bitmap;
                } else {
                    bitmap.recycle();
                }
            }
            return b;
        }

        /**
         * After destroy, mImageView is null and nothing would own the bitmap, so it is recycled at
         * once. Otherwise it is shown with a fade and success is reported. mIsForceFitCenter
         * overrides the row's scale type here, at display time only.
         */
        private void setBitmap(Bitmap bitmap) {
            if (mImageView != null) {
                if (mIsForceFitCenter) {
                    setLargeImage(bitmap, FIT_CENTER, true);
                } else {
                    setLargeImage(bitmap, mScaleType, true);
                }
                mOnLoadLargeImageListener.onLoadFinished(true);
            } else {
                bitmap.recycle();
            }
        }
    }

    private final LoaderManagerWrapper mLoaderManager;
    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private final PlayerTransitionManager mTransitionManager;
    private final Uri mUri;
    private final boolean mIsForceFitCenter;
    private final OnLoadLargeImageListener mOnLoadLargeImageListener;

    private ImageResource mImageResource1;
    private ImageResource mImageResource2;
    private Intent mIntent;
    private Type mType;
    private int mBGColor;
    private ScaleType mScaleType;
    private View mLargeImageGroup;
    private FadeEffectImageView mImageView;
    private Bitmap mLargeImage;
    /**
     * -1 means no loader is active; destroy resets it so that a second destroy does nothing.
     */
    private int mLoaderId = -1;

    /**
     * LargeImageAdapter constructor.
     *
     * @param activity the Activity instance
     * @param transitionManager the transition to play back
     * @param uri the uri for Queries the database
     * @param loaderManager the loaderManager wrapper instance
     * @param isForceFitCenter true if image scale type is forced to be FIT_CENTER
     * @param listener the OnLoadLargeImageListener instance
     */
    LargeImageAdapter(Activity activity, PlayerTransitionManager transitionManager,
            Uri uri, LoaderManagerWrapper loaderManager, boolean isForceFitCenter,
            OnLoadLargeImageListener listener) {
        super(activity);
        // uri and listener are not checked here, though binding and loading call the listener
        // directly.
        if (activity == null || transitionManager == null || loaderManager == null) {
            throw new IllegalArgumentException("Arguments are not allowed be null!");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
        mInflater = LayoutInflater.from(activity);
        // Placeholder until the loader reports; onLoadFinished replaces it.
        mScaleType = ScaleType.FIT_CENTER;
        mBGColor = 0;
        mUri = uri;
        mLoaderManager = loaderManager;
        mIsForceFitCenter = isForceFitCenter;
        mOnLoadLargeImageListener = listener;
    }

    @Override
    public void init() {
        // The id is kept so that destroy can tear down this particular loader.
        mLoaderId = mLoaderManager.initLoader(null, new LargeImageLoaderCallbacks());
    }

    @Override
    public void destroy() {
        // With mImageView cleared, any load still in flight recycles its bitmap in setBitmap
        // instead of showing it.
        mImageResource1 = null;
        mImageResource2 = null;
        mImageView = null;
        if (mLargeImage != null) {
            mLargeImage.recycle();
            mLargeImage = null;
        }
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
        mLargeImageGroup = null;
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View rowView) {
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public int getCount() {
        // One row once the first image resource has been read, otherwise none.
        return (mImageResource1 != null) ? 1 : 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled view is returned as it is, so binding and image loading run only when the
        // view is first created.
        View view = convertView;
        if (view == null) {
            view = newView(parent);
            bindView(view);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // The row is never selectable as a list item; taps reach only the image selector's own
        // click listener.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Sets the alpha value.
     * @param alpha the alpha value between 0.0f to 1.0f.
     */
    void setAlpha(float alpha) {
        if (mImageView != null) {
            mImageView.setAlpha(alpha);
        }
    }

    /**
     * Gets the height of large type image.
     *
     * @return The height
     */
    int getImageHeight() {
        // Example: an extra-large image with a main pane width of 1080 and a window height of 900
        // gives 900; with an unknown window size (-1) it stays 1080. Other types use
        // details_video_height.
        int imageHeight = getDimension(R.dimen.details_video_height);
        if (isOverlap() == true) {
            imageHeight = getExtraLargeHeight();
            int windowHeight = getWindowHeight();
            if (windowHeight != -1 && windowHeight < imageHeight) {
                imageHeight = windowHeight;
            }
        }
        return imageHeight;
    }

    /**
     * Looks if the image is extra large.
     *
     * @return true if the image is extra large, false otherwise
     */
    boolean isOverlap() {
        return Type.EXTRA_LARGE.equals(mType);
    }

    private View newView(ViewGroup parent) {
        if (mInflater == null) {
            return null;
        }
        // mType is set in the same loader step that sets mImageResource1, which getCount requires,
        // so it is known before any view is made. The extra-large layout gets a square group and a
        // blur mask.
        int resId = (Type.EXTRA_LARGE == mType) ? R.layout.listitem_detail_extra_large_image
            : R.layout.listitem_detail_large_image;
        View view = mInflater.inflate(resId, parent, false);
        if (view != null) {
            mLargeImageGroup = view.findViewById(R.id.large_image_group);
            mImageView = (FadeEffectImageView)view.findViewById(R.id.large_image);
            if (Type.EXTRA_LARGE.equals(mType)) {
                mLargeImageGroup.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getExtraLargeHeight()));
                mImageView.init(MaskType.BLUR, true);
            } else {
                mImageView.init(MaskType.NONE, false);
            }
        }
        return view;
    }

    /**
     * Re-applies the height from the current main pane width; does nothing for other types or
     * before a view exists.
     */
    void reCalcImageHeight() {
        if (Type.EXTRA_LARGE.equals(mType) && (mLargeImageGroup != null)) {
            mLargeImageGroup.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getExtraLargeHeight()));
        }
    }

    private void bindView(View view) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(mBGColor);

        View imageSelector = view.findViewById(R.id.large_image_selector);
        // Taps start the player transition with the row's intent; with no intent they do nothing.
        imageSelector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntent != null) {
                    mTransitionManager.start(mActivity, mIntent);
                }
            }
        });
        // A non-empty first URI is downloaded at the size for the type. Failing that, a positive
        // bundled resource id is decoded and shown, and the listener hears false. If neither
        // holds, nothing is drawn and the listener is not called.
        if (mImageResource1 != null) {
            if (TextUtils.isEmpty(mImageResource1.getUri()) == false) {
                // Non-extra-large images load with details_video_height for both width and height.
                int width = Type.EXTRA_LARGE.equals(mType) ? getExtraLargeWidth() : getDimension(R.dimen.details_video_height);
                int height = Type.EXTRA_LARGE.equals(mType) ? getExtraLargeHeight() : getDimension(R.dimen.details_video_height);
                loadLargeImage(width, height);
                imageSelector.setVisibility(View.VISIBLE);
            } else if (mImageResource1.getResourceId() > 0) {
                setResourceDefaultImage(mImageResource1, mScaleType, true);
                imageSelector.setVisibility(View.VISIBLE);
                mOnLoadLargeImageListener.onLoadFinished(false);
            }
        } else {
            setDefaultImage(mImageResource1, false);
            mOnLoadLargeImageListener.onLoadFinished(false);
        }
    }

    private int getExtraLargeWidth() {
        return DetailPlayerSizeCalculator.getMainPaneWidth(mActivity);
    }

    /**
     * Same value as the width, so the extra-large image area is square.
     */
    private int getExtraLargeHeight() {
        return DetailPlayerSizeCalculator.getMainPaneWidth(mActivity);
    }

    private int getDimension(int id) {
        return mActivity.getResources().getDimensionPixelSize(id);
    }

    private int getWindowHeight() {
        Point p = WindowUtils.getWindowSize(mActivity);
        // -1 tells getImageHeight that the window size is unknown and the clamp should be skipped.
        return p == null ? -1 : p.y;
    }

    private void setResourceDefaultImage(ImageResource imageResource, ScaleType type, boolean isAnim) {
        // A resource id of 0 passes this guard; bindView calls this only with a positive id.
        if (imageResource == null || imageResource.getResourceId() < 0) {
            return;
        }
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), imageResource.getResourceId());
        // In CENTER_CROP mode the decoded resource is cut to the 16:9 crop, and the original is
        // recycled if that worked. This branch always animates, whereas the uncropped path honours
        // isAnim; both display FIT_CENTER.
        if ((bmp != null) && (CENTER_CROP.equals(type) == true)) {
            CropParam.Builder builder = new CropParam.Builder(DEFAULT_THUMB_CROP_ASPECT_RATIO);
            builder.setPositionRatioX(DEFAULT_THUMB_CROP_POS_RATIO_X);
            builder.setPositionRatioY(DEFAULT_THUMB_CROP_POS_RATIO_Y);
            Bitmap croppedbmp = ImageCropManager.crop(bmp, builder.build());
            if (croppedbmp != null) {
                bmp.recycle();
            } else {
                croppedbmp = bmp;
            }
            setLargeImage(croppedbmp, FIT_CENTER, true);
        } else {
            setLargeImage(bmp, FIT_CENTER, isAnim);
        }
    }

    private void setDefaultImage(ImageResource imageResource, boolean isAnim) {
        if ((imageResource == null) || (imageResource.getDefaultImageResourceId() < 0)) {
            return;
        }
        // Shows the resource's default image as decoded, without cropping, scaled FIT_CENTER.
        Bitmap bmp = BitmapFactory.decodeResource(mActivity.getResources(), imageResource.getDefaultImageResourceId());
        setLargeImage(bmp, FIT_CENTER, isAnim);
    }

    private void loadLargeImage(int width,  int height) {
        if (mImageResource1 == null) {
            return;
        }
        // Captured by the fallback listener so the second URI loads at the same target size.
        final BitmapLoadOption option = new BitmapLoadOption.Builder(width, height).build();
        OnFailedListener l = new OnFailedListener() {
            @Override
            public void onFailed() {
                // The fallback loads image_2 with a listener-free callback and reports false at
                // once; if that load succeeds, setBitmap later reports true. Without a second
                // resource nothing is reported.
                if (mImageResource2 != null) {
                    BitmapManager.getInstance().loadBitmapWithoutCache(Uri.parse(mImageResource2.getUri()),
                            "image/jpeg", option, new BitmapCallback(null), null);
                    mOnLoadLargeImageListener.onLoadFinished(false);
                }
            }
        };
        BitmapCallback cb = new BitmapCallback(l);
        boolean isSetBitmap = BitmapManager.getInstance().loadBitmapWithoutCache(
                Uri.parse(mImageResource1.getUri()),
                "image/jpeg",
                option, cb, null);
        // When BitmapManager returns false, the default image is shown at once and the listener is
        // not told.
        if (!isSetBitmap) {
            setDefaultImage(mImageResource1, false);
        }
    }

    private void setLargeImage(Bitmap bmp, ScaleType type, boolean isAnim) {
        mImageView.setBitmap(bmp, type, isAnim);
        // Stored so that destroy can recycle the displayed bitmap.
        mLargeImage = bmp;
    }

    /**
     * Interface for notifying of loading large image result.
     */
    public interface OnLoadLargeImageListener {
        /**
         * Called when loading is finished.
         *
         * @param isSuccess true if loading is success, false otherwise
         */
        public void onLoadFinished(boolean isSuccess);
    }
}
