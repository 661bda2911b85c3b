package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapLoadOption;
import com.sonyericsson.video.bitmapmanager.BitmapManager;
import com.sonyericsson.video.bitmapmanager.ImageViewController;
import com.sonyericsson.video.vu.VUThumbnailLoader;

/**
 * A set of setter methods used in View Holder Pattern(BindView do in these
 * class).
 */
public class BindViewSetter {

    private static final int DEFAULT_ICON_SIZE = 64;

    private static final int MAX_ICON_SIZE = 256;

    private BindViewSetter() {
    }

    /**
     * Load thumbnail bitmap.
     *
     * @param bitmapManager
     *            BitmapManager instance. Not allowed to be null.
     * @param loadOption
     *            BitmapLoadOption to load thumbnail. Not allowed to be null.
     * @param thumbUri
     *            thumbnail Uri must be String of thumbnail uri and
     *            startWith("file://....") and Not allowed to be null.
     * @param mimetype
     *            thumbnail mimetype. If mimetype is "video/vnd.sony.mnv", the
     *            thumbnail will be loaded from MNV file. Not allowed to be
     *            null.
     * @param resources
     *            resources.Not allowed to be null.
     * @param thumbnail
     *            thumbnail imageView. Not allowed to be null.
     * @param loader
     *            VUThumbnailLoader instance.If there is no loader, set null to
     *            loader.
     * @param isBgColorSet
     *            at the first, set the bgcolor for the loaded bitmap. the loaded
     *            bitmap alpha is 255.
     * @return false:bitmapManager send a request for loading, true: These are
     *         no query performed.
     * @throws IllegalArgumentException
     *             if any one of parameter (except for loader) is null.
     */
    public static boolean showThumbnail(BitmapManager bitmapManager, BitmapLoadOption loadOption,
            String thumbUri, String mimetype,
            Resources resources, ImageView thumbnail,
            VUThumbnailLoader loader, boolean isBgColorSet) {
        // Empty strings are rejected as well as null, for thumbUri and mimetype alike, so "" also
        // throws.
        if (bitmapManager == null
                || loadOption == null
                || TextUtils.isEmpty(thumbUri)
                || TextUtils.isEmpty(mimetype)
                || resources == null
                || thumbnail == null) {
            throw new IllegalArgumentException("Not allowed to be null");
        }
        ImageViewController controller = null;
        // With a background color the controller is given R.color.shadow; the loaded bitmap is
        // drawn over that color.
        if (isBgColorSet) {
            controller = new ImageViewController(resources, thumbnail, R.color.shadow);
        } else {
            controller = new ImageViewController(resources, thumbnail);
        }

        return loadBitmap(controller, bitmapManager, loadOption, thumbUri, mimetype, loader);
    }

    private static boolean loadBitmap(ImageViewController controller,
            BitmapManager bitmapManager,
            BitmapLoadOption loadOption, String thumbUri,
            String mimetype, VUThumbnailLoader loader) {
        Uri uri = Uri.parse(thumbUri);
        boolean cacheOnly = false;
        // Only the "video/vnd.sony.mnv" type hands the VU loader to the BitmapManager. For every
        // other type the loader is passed as null, so any loader given is ignored.
        if (mimetype.equals("video/vnd.sony.mnv")) {
            cacheOnly = bitmapManager.loadBitmap(uri, mimetype, loadOption,
                    controller, loader, null, true);
        } else {
            cacheOnly = bitmapManager.loadBitmap(uri, mimetype, loadOption,
                    controller, null, null, true);
        }
        // This is the BitmapManager's own result, returned unchanged.
        return cacheOnly;
    }

    /**
     * Get expiry date icon for the client.
     *
     * @param context
     *            The context.
     * @param expireTime
     *            The expire time of the client.
     * @return The drawable id of expiry date icon from application resource.
     * @exception IllegalArgumentException
     *                - if Your location parameters are not allowed to be null.
     */
    public static int getExpiryDateIcon(Context context, long expireTime) {
        return getExpiryDateIcon(context, expireTime, true);
    }

    /**
     * Get expiry date icon for the client.
     *
     * @param context
     *            The context.
     * @param expireTime
     *            The expire time of the client.
     * @param darkTheme
     *            If this value is true, We prepare a dark expiry date icon when
     *            the expire time has not passed yet.
     * @return The drawable id of expiry date icon from application resource.
     * @exception IllegalArgumentException
     *                - if Your location parameters are not allowed to be null.
     */
    public static int getExpiryDateIcon(Context context, long expireTime, boolean darkTheme) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        int resId;
        // expireTime is compared with System.currentTimeMillis(), so it must be epoch
        // milliseconds.
        long currentTime = System.currentTimeMillis();
        long expiryDate = expireTime - currentTime;

        // A remaining time of zero or less means expired. For example, expireTime 5000 ms before
        // now gives -5000 and the end icon. darkTheme only chooses between the two not-expired
        // icons.
        if (expiryDate <= 0) {
            resId = R.drawable.mv_grid_expiry_date_end_icn;
        } else {
            if (darkTheme) {
                resId = R.drawable.mv_grid_expiry_date_dark_theme_icn;
            } else {
                resId = R.drawable.mv_grid_expiry_date_light_theme_icn;
            }
        }
        return resId;
    }

    /**
     * Set the text to TextView.If the text is empty, the visibility of
     * TextView will set to GONE When You called this method.
     *
     * @param textView
     *            The TextView you want to set text. If You set this parameter
     *            null,did not do anything.
     * @param text
     *            The text you want to displayed. If null or empty, the
     *            visibility of TextView will be set GONE.
     */
    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            // An empty text hides the view but leaves its old text in place; the old text shows
            // again only after a new non-empty text is set.
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the icon to View. If the icon id is lower than or equals with 0, the
     * visibility of target View will set to GONE.
     *
     * @param view
     *            The target View.
     * @param iconId
     *            The resource id of icon. If lower than or equals with 0, the
     *            visibility of target View will set to GONE.
     */
    public static void setIcon(View view, int iconId) {
        if (view != null) {
            if (iconId <= 0) {
                // The tag is cleared so that a pending load from setIcon(Context, View, Uri, ...)
                // on this same view sees a tag mismatch and drops its bitmap.
                view.setTag(null); // remove previous uri
                view.setVisibility(View.GONE);
            } else {
                view.setTag(null); // remove previous uri
                view.setBackgroundResource(iconId);
                view.setVisibility(View.VISIBLE);
                Drawable back = view.getBackground();
                // Animated backgrounds are started here, because setting the resource alone does
                // not run them. The instanceof test is already false for null.
                if (back != null && back instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) back;
                    animation.start();
                }
            }
        }
    }

    /**
     * Get icon width with scale.
     *
     * @param icon
     *            The icon View.
     * @param height
     *            The height of icon. Returned as is if the icon has no
     *            background.
     * @return The width of icon, or 0 if the icon is GONE.
     */
    public static int getIconWidth(View icon, int height) {
        // icon must not be null. A visible icon with no background reports a width equal to
        // height.
        int width = height;
        if (icon.getVisibility() != View.GONE) {
            Drawable background = icon.getBackground();
            if (background != null) {
                int originalWidth = background.getIntrinsicWidth();
                int originalHeight = background.getIntrinsicHeight();
                // The width is scaled to keep the aspect ratio. An intrinsic size of 40x20 at
                // height 30 gives scale 1.5 and width 60; the int cast truncates any fraction.
                float scale = height / (float)originalHeight;
                width = (int)(originalWidth * scale);
            }
        } else {
            width = 0;
        }
        return width;
    }

    /**
     * Set the image resource to image button.
     *
     * @param button
     *            The Image button you want to set resource.. If You set
     *            parameter of "button" null,did not do anything.
     * @param resId
     *            The Resource id you want to set. If lower than or equals with
     *            0, the visibility of button will set to GONE.
     */
    public static void setImageResource(ImageButton button, int resId) {
        if (button != null) {
            if (resId <= 0) {
                button.setVisibility(View.GONE);
            } else {
                button.setImageResource(resId);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Listener notified when an icon has been set.
     */
    public interface OnIconSetListener {

        /**
         * Called when setting the icon was done.
         *
         * @param isSuccess
         *            success or failure.
         */
        void onIconSet(boolean isSuccess);
    }

    /**
     * Set the icon to View. If the Uri is null, the visibility of target View
     * will set to GONE.
     *
     * @param context
     *            The context.
     * @param view
     *            The target View.
     * @param uri
     *            The uri of the icon. If it is null, the visibility of target
     *            View will set to GONE.
     * @param mimeType
     *            The mime type of the icon. If it is empty and with valid Uri,
     *            "image/jpeg" is used.
     * @param width
     *            The width of the icon. If this value is lower than or equals to
     *            0, the default size is used; it is limited to the max size.
     * @param height
     *            The height of the icon. If this value is lower than or equals
     *            to 0, the default size is used; it is limited to the max size.
     * @param listener
     *            Notified when the icon was set. May be null.
     */
    public static void setIcon(final Context context, final View view, final Uri uri,
            String mimeType, int width, int height, final OnIconSetListener listener) {
        // view must not be null; it is dereferenced before anything else. Clearing the tag first
        // makes any earlier, still pending load for this view be ignored.
        view.setTag(null); // remove previous uri
        view.setBackground(null);// remove previous bitmap
        if (uri == null) {
            view.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = "image/jpeg";
            }

            // Sizes are clamped to 1..MAX_ICON_SIZE: 0 or -5 become 64, 500 becomes 256, and 100
            // is kept.
            if (width <= 0) {
                width = DEFAULT_ICON_SIZE;
            } else if (width > MAX_ICON_SIZE) {
                width = MAX_ICON_SIZE;
            }

            if (height <= 0) {
                height = DEFAULT_ICON_SIZE;
            } else if (height > MAX_ICON_SIZE) {
                height = MAX_ICON_SIZE;
            }

            // The tag records which uri this view now waits for. INVISIBLE keeps the view's layout
            // space while the bitmap loads.
            view.setTag(uri);
            view.setVisibility(View.INVISIBLE);

            BitmapLoadOption option = new BitmapLoadOption.Builder(width, height)
                    .setBoxFit(false, false, false)
                    .build();

            BitmapManager.getInstance().loadBitmap(uri, mimeType, option,
                    new BitmapManager.Callback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // The callback can arrive after the view has been reused for another
                            // uri or cleared. In that case nothing changes and the listener is not
                            // called.
                            if (uri.equals(view.getTag())) { // view still waits for this uri
                                // A null bitmap counts as a failed load: the view is hidden and
                                // the listener gets false.
                                if (bitmap == null) {
                                    view.setVisibility(View.GONE);
                                    if (listener != null) {
                                        listener.onIconSet(false);
                                    }
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                    view.setBackground(new RecycleCheckBitmapDrawable(context
                                            .getResources(),
                                            bitmap));
                                    if (listener != null) {
                                        listener.onIconSet(true);
                                    }
                                }
                            }
                        }
                    }, null, null, false);
        }
    }
}
