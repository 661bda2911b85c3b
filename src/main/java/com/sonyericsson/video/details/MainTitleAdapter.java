/*
 * Loads the single row behind the content Uri through a cursor loader and shows it as one header
 * item that cannot be clicked. init starts the loader through the LoaderManagerWrapper, and the
 * loader callbacks copy the first cursor row into the adapter's fields and then call
 * notifyLoadFinished. getView inflates the item, keeps a MainTitleController in the view's tag and
 * binds the fields through it, and remembers the view so later loads rebind it in place. Thumbnail
 * and rating bitmaps arrive asynchronously through BitmapManager callbacks, which set their own
 * visibility. destroy drops the loader id that init stored.
 */
package com.sonyericsson.video.details;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.widget.BrowserAdapter;

/**
 * Represents the main title of the details page.
 */
public class MainTitleAdapter extends BrowserAdapter {

    /**
     * One item per row. Because getCount returns at most 1, the offset calculator's getRowCount
     * gives 1 row once a title exists and 0 before that.
     */
    private static final int NUM_OF_CONTENT_COL = 1;
    private static final int NUM_OF_CONTENT_ROW = 1;

    /**
     * Expiry time passed to StringConverter. The cursor read falls back to 0, and setExpireDate
     * only shows a label for values above 0.
     */
    private long mExpiryDate;
    private String mMetadata;
    private String mSubTitle;
    private String mServiceTitle;
    private String mRatingImageUrl;
    /**
     * A negative value means no rating; setRatingScore hides the bar for any value below 0.
     */
    private float mRatingScore = -1;
    /**
     * Holds either the raw title1 string or the result of AribFontManager.applyAribFont, so it is
     * typed as CharSequence.
     */
    private CharSequence mTitle;
    private ImageResource mThumbnail;
    private int mMainTitleBGColor;
    /**
     * The last view returned by getView; notifyLoadFinished rebinds it directly once it is set.
     */
    private View mView;

    /**
     * -1 means no loader is active; init sets the id and destroy resets it so a second destroy
     * does nothing.
     */
    private int mLoaderId = -1;

    /**
     * -1 is the shared "no icon" value: setServiceIcon hides the icon for it, and setExpireDate
     * passes no drawable for it.
     */
    private int mServiceIconId = -1;
    private int mExpiryIconId = -1;
    private final Context mContext;

    private final Uri mUri;

    private final LayoutInflater mInflater;
    private final LoaderManagerWrapper mLoaderManager;

    private class MainTitleLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The null projection, selection, arguments and sort order load every column of mUri
            // with no filter.
            return new SafeCursorLoader(mContext, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the first row is read. A null or empty cursor leaves every field at its earlier
            // value, but notifyLoadFinished still runs below so waiting listeners learn the load
            // ended.
            if (data != null && data.moveToFirst()) {
                ImageResource serviceIcon = ImageResource.createInstance(data, "service_icon");
                if (serviceIcon != null) {
                    mServiceIconId = serviceIcon.getResourceId();
                }
                mServiceTitle = CursorHelper.getString(data, "service_title");
                String title = CursorHelper.getString(data, "title1");
                String fontType = CursorHelper.getString(data, "font_type");
                // The ARIB font is applied only when font_type equals exactly this string; any
                // other value, including null, keeps the plain title.
                if ("font_type_arib".equals(fontType)) {
                    mTitle = AribFontManager.applyAribFont(title);
                } else {
                    mTitle = title;
                }

                mSubTitle = CursorHelper.getString(data, "title2");
                mThumbnail = ImageResource.createInstance(data, "thumbnail");
                mMetadata = CursorHelper.getString(data, "sub_text");
                mMainTitleBGColor = CursorHelper.getInt(data, "background_color", 0);
                ImageResource ratingImage = ImageResource.createInstance(data, "additional_icon");
                // The URL is only replaced when an image resource exists, so a later load without
                // this column keeps the old URL.
                if (ratingImage != null) {
                    mRatingImageUrl = ratingImage.getUri();
                }
                mRatingScore = CursorHelper.getFloat(data, "rating", -1);
                // The expiry icon is read only when its column is not null; otherwise
                // mExpiryIconId keeps its value, which is -1 at first.
                if (!CursorHelper.isNull(data, "expiry_icon")) {
                    ImageResource expiryIcon
                            = ImageResource.createInstance(data, "expiry_icon");
                    if (expiryIcon != null) {
                        mExpiryIconId = expiryIcon.getResourceId();
                    }
                }
                mExpiryDate = CursorHelper.getLong(data, "expiry_date", 0);
            }
            notifyLoadFinished();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    private static class MainTitleController {
        private final TextView mExpireDate;
        private final ImageView mServiceIcon;
        private final TextView mServiceTitle;
        private final ImageView mThumbnail;
        private final TextView mTitle;
        private final TextView mSubTitle;
        private final View mRootView;
        private final TextView mMetadata;
        private final RatingBar mRatingBar;
        private final ImageView mRatingImage;
        private final Context mContext;
        private final BitmapLoadOption mThumbnailOption;
        private final BitmapLoadOption mRatingImageOption;

        /**
         * Looks up each child view once so that later binds only set values and start bitmap
         * loads.
         */
        MainTitleController(Context context, View v) {
                mContext = context;
                mRootView = v;
                mServiceIcon = (ImageView)v.findViewById(R.id.service_icon);
                mServiceTitle = (TextView)v.findViewById(R.id.service_title);
                mThumbnail = (ImageView)v.findViewById(R.id.thumbnail);
                mTitle = (TextView)v.findViewById(R.id.video_title);
                mSubTitle = (TextView)v.findViewById(R.id.video_sub_title);
                mMetadata = (TextView)v.findViewById(R.id.video_metadata);
                mRatingBar = (RatingBar)v.findViewById(R.id.rating_bar);
                mRatingImage = (ImageView)v.findViewById(R.id.rating_image);
                mExpireDate = (TextView)v.findViewById(R.id.expire_date);
                // The rating image is fitted into a box sized by the rating width and height
                // dimensions.
                mRatingImageOption = new BitmapLoadOption.Builder(
                        mContext.getResources().getDimensionPixelSize(
                                R.dimen.vu_details_rating_image_width),
                        mContext.getResources().getDimensionPixelSize(
                                R.dimen.vu_details_rating_image_height))
                        .setBoxFit(false, true, true)
                        .build();
                // The thumbnail box uses the thumbnail height dimension for both sides, so it is
                // square.
                mThumbnailOption = new BitmapLoadOption.Builder(
                        mContext.getResources().getDimensionPixelSize(
                                R.dimen.detail_main_title_thumbnail_height),
                        mContext.getResources().getDimensionPixelSize(
                                R.dimen.detail_main_title_thumbnail_height))
                        .setBoxFit(false, true, true)
                        .build();
        }

        void setBackgroundColor(int color) {
            mRootView.setBackgroundColor(color);
        }

        void setServiceIcon(int iconId) {
            if (iconId == -1) {
                mServiceIcon.setVisibility(View.GONE);
            } else {
                mServiceIcon.setImageResource(iconId);
                mServiceIcon.setVisibility(View.VISIBLE);
            }
        }

        void setServiceTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                mServiceTitle.setVisibility(View.GONE);
            } else {
                mServiceTitle.setText(title);
                mServiceTitle.setVisibility(View.VISIBLE);
            }
        }

        void setTitle(CharSequence title) {
            // An empty title leaves the earlier text in place rather than clearing it.
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
                // Selecting the TextView lets a marquee ellipsize scroll, if the layout sets one.
                mTitle.setSelected(true);
            }
        }

        void setSubTitle(String subtitle) {
            // As with the title and metadata, this only shows the view; an empty value does not
            // hide a subtitle shown by an earlier bind.
            if (!TextUtils.isEmpty(subtitle)) {
                mSubTitle.setText(subtitle);
                mSubTitle.setSelected(true);
                mSubTitle.setVisibility(View.VISIBLE);
            }
        }

        void setImageView(ImageResource imageResource) {
            if (imageResource == null) {
                mThumbnail.setVisibility(View.GONE);
                return;
            }
            String uriStr = imageResource.getUri();
            int resourceId = imageResource.getResourceId();
            int defaultResourceId = imageResource.getDefaultImageResourceId();
            String mimeType = imageResource.getMimeType();
            // An empty MIME type falls back to JPEG for the bitmap decoder.
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/jpeg";
            }
            // Sources are tried in order: URI, then resource id, then default resource id, else
            // the view is hidden. For example, an empty URI with resource id -1 and a valid
            // default id shows the default image.
            if (!TextUtils.isEmpty(uriStr)) {
                Uri uri = Uri.parse(uriStr);
                BitmapManager bitmapManager = BitmapManager.getInstance();
                // The load is asynchronous; mThumbnailLoadCallback sets the bitmap and the
                // visibility when it finishes.
                bitmapManager.loadBitmap(uri, mimeType, mThumbnailOption,
                        mThumbnailLoadCallback, null, null, true);
            } else if (resourceId != -1) {
                mThumbnail.setImageResource(resourceId);
                mThumbnail.setVisibility(View.VISIBLE);
            } else if (defaultResourceId != -1) {
                mThumbnail.setImageResource(defaultResourceId);
                mThumbnail.setVisibility(View.VISIBLE);
            } else {
                mThumbnail.setVisibility(View.GONE);
            }
        }

        void setMetadata(String metadata) {
            if (!TextUtils.isEmpty(metadata)) {
                mMetadata.setText(metadata);
                mMetadata.setVisibility(View.VISIBLE);
            }
        }

        void setRatingImage(String imageUrl) {
            if (!TextUtils.isEmpty(imageUrl)) {
                Uri uri = Uri.parse(imageUrl);
                BitmapManager bitmapManager = BitmapManager.getInstance();
                // The rating image is always requested as JPEG, whatever the source format.
                bitmapManager.loadBitmap(uri, "image/jpeg", mRatingImageOption
                        , mRatingImageLoadCallback, null, null, true);
            }
        }

        void setRatingScore(float ratingScore) {
            // A score of 0 still shows an empty bar; only negative scores hide it.
            if (ratingScore >= 0) {
                mRatingBar.setRating(ratingScore);
                mRatingBar.setVisibility(View.VISIBLE);
            } else {
                mRatingBar.setVisibility(View.GONE);
            }
        }

        void setExpireDate(long expiryDate, int expiryIconId) {
            if (expiryDate > 0) {
                // The remaining-time string is parsed as HTML, so markup it contains becomes
                // styled text.
                Spanned expireDateText = Html.fromHtml(StringConverter
                        .convertRemainingTimeToExpiredString(mContext, expiryDate));
                if (!TextUtils.isEmpty(expireDateText)) {
                    Drawable expiryIcon = (expiryIconId != -1)
                            ? mContext.getResources().getDrawable(expiryIconId) : null;
                    mExpireDate.setText(expireDateText);
                    // The icon goes on the start side, which is left or right depending on layout
                    // direction.
                    mExpireDate.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            expiryIcon, null, null, null);
                    mExpireDate.setVisibility(View.VISIBLE);
                }
            }
        }

        private final BitmapManager.Callback mThumbnailLoadCallback
        = new BitmapManager.Callback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A failed load (null bitmap) hides the thumbnail instead of leaving an empty
                // image area.
                if (bitmap != null) {
                    mThumbnail.setVisibility(View.VISIBLE);
                    mThumbnail.setImageBitmap(bitmap);
                } else {
                    mThumbnail.setVisibility(View.GONE);
                }
            }
        };

        private final BitmapManager.Callback mRatingImageLoadCallback
        = new BitmapManager.Callback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                mRatingImage.setVisibility(View.VISIBLE);
                mRatingImage.setImageBitmap(bitmap);
            }
        };
    }

    /**
     * Create MainTitleAdapter.
     * @param context the context of Activity
     * @param uri the content uri of the main item
     * @param manager LoaderManagerWrapper
     */
    MainTitleAdapter(Context context, Uri uri, LoaderManagerWrapper manager) {
        super(context);
        // All three arguments are required; a null one throws before any field is set.
        if (context == null || uri == null || manager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUri = uri;
        mLoaderManager = manager;
    }

    @Override
    public void init() {
        // The wrapper picks the loader id, which is kept so destroy can remove the same loader.
        mLoaderId = mLoaderManager.initLoader(null, new MainTitleLoaderCallbacks());
    }

    @Override
    public void destroy() {
        // A negative id means init never ran or destroy already ran.
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
    }

    @Override
    public int getCount() {
        // Returns 0 until a load gives a non-empty title, so the list shows no header before that.
        return (TextUtils.isEmpty(mTitle)) ? 0 : 1;
    }

    @Override
    public int getNumOfColumns() {
        return NUM_OF_CONTENT_COL;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        // The row view is inflated without a parent; its item_container LinearLayout, returned by
        // findContainer, receives the item view.
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View view) {
        return (LinearLayout)view.findViewById(R.id.item_container);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled view already carries its MainTitleController tag, so only new views are
        // inflated.
        if (convertView == null) {
            convertView = newView(parent);
        }
        bindView(convertView);
        mView = convertView;
        return convertView;
    }

    private View newView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_detail_main_title, parent, false);
        MainTitleController controller = new MainTitleController(mContext, view);
        view.setTag(controller);
        return view;
    }

    private void bindView(View view) {
        // bindView skips views whose tag is not set, so a view made elsewhere without a controller
        // stays unbound.
        MainTitleController controller = (MainTitleController) view.getTag();
        if (controller != null) {
            controller.setBackgroundColor(mMainTitleBGColor);
            controller.setServiceIcon(mServiceIconId);
            controller.setServiceTitle(mServiceTitle);
            controller.setTitle(mTitle);
            controller.setSubTitle(mSubTitle);
            controller.setImageView(mThumbnail);
            controller.setMetadata(mMetadata);
            controller.setRatingImage(mRatingImageUrl);
            controller.setRatingScore(mRatingScore);
            controller.setExpireDate(mExpiryDate, mExpiryIconId);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    // Rebind the already created view directly when there is one.
    @Override
    public void notifyLoadFinished() {
        if (mView != null) {
            bindView(mView);
        } else {
            // With no view created yet, the base class notification runs instead.
            super.notifyLoadFinished();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // The header is display only, so no position is enabled for clicks or selection.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
