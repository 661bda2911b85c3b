/*
 * Holds an immutable key for one VU content item on the detail screen, built from a product id, a
 * file id, a content uri and an extras bundle. The constructor takes the path from a non-ABS uri,
 * derives the file id from that path when none is given, requires at least one id, and classifies
 * the content type from the uri. getVUContentType falls back to the bundle's "vu_content_type" and
 * then to NotPurchased. getItemUri uses that type to pick the products, available or downloaded
 * details uri, and adds expiry and path query parameters for purchased content.
 */
package com.sonyericsson.video.details;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUUtils;

/**
 * VUDetailInfo key.
 *
 */
public final class VUDetailInfoKey {

    private final String mProductId;

    /**
     * Empty when the uri is null or is ABS content.
     */
    private final String mPath;

    /**
     * Either the given file id or one derived from the path.
     */
    private final String mFileId;

    private final Bundle mAvailableExtra;

    /**
     * Set from the uri alone; Unknown means getVUContentType defers to the extras bundle.
     */
    private final VUContentType mVUContentType;

    /**
     * VUDetailInfo key constructor.
     *
     * @param productId product ID.
     * @param fileId file ID
     * @param uri contents uri
     * @param availableExtra extra
     */
    public VUDetailInfoKey(String productId, String fileId, Uri uri, Bundle availableExtra) {
        mProductId = productId;

        String path = "";
        // The path of an ABS uri is not used, so ABS keys have an empty path.
        if (uri != null && !AbsUtils.isAbsContent(uri)) {
            path = uri.getPath();
        }
        if (!TextUtils.isEmpty(fileId)) {
            mFileId = fileId;
        } else {
            mFileId = VUUtils.getFileIdFromFilePath(path);
        }

        // At least one of the two ids must be present, because the later lookups key on one of
        // them.
        if (TextUtils.isEmpty(mProductId) && TextUtils.isEmpty(mFileId)) {
            throw new IllegalArgumentException("Input valid product id or file id");
        }

        mPath = path;
        mAvailableExtra = availableExtra;

        // ABS is checked first; an online scheme means NotPurchased, and anything else is left
        // Unknown.
        if (AbsUtils.isAbsContent(uri)) {
            mVUContentType = VUContentType.Abs;
        } else if (uri != null && VideoTypeChecker.isOnlineContent(uri.getScheme())) {
            mVUContentType = VUContentType.NotPurchased;
        } else {
            mVUContentType = VUContentType.Unknown;
        }
    }

    /**
     * Get Product ID.
     *
     * @return the Product ID of the content.
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * Get path.
     *
     * @return the path of the content.
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Get file ID.
     *
     * @return the file ID of the content.
     */
    public String getFileId() {
        return mFileId;
    }

    /**
     * Get content ID.
     *
     * @return the content ID of the content.
     */
    public String getContentId() {
        // Read from the extras on each call; null when there is no bundle.
        return (mAvailableExtra != null) ? mAvailableExtra
                .getString("com.sonyericsson.video.extra.CONTENT_ID") : null;
    }

    /**
     * Get available extra.
     *
     * @return the available extra of the content.
     */
    public Bundle getAvailableExtra() {
        return mAvailableExtra;
    }

    /**
     * Confirm if the contents is progressive download.
     *
     * @return true if the contents are progressive download, otherwise false.
     */
    public boolean isProgressiveDl() {
        // An empty path is never progressive download.
        return TextUtils.isEmpty(mPath) ? false : VUUtils
                .isVUProgressiveDLContents(Uri.parse(mPath));
    }

    /**
     * get VUContentType from available extra.
     *
     * @return  {@link com.sonyericsson.video.vu.VUContentType}
     */
    public VUContentType getVUContentType() {
        VUContentType ret;
        // A type known from the uri wins, then the bundle's value, then NotPurchased.
        if (mVUContentType != VUContentType.Unknown) {
            ret = mVUContentType;
        } else if (mAvailableExtra == null) {
            ret = VUContentType.NotPurchased;
        } else {
            ret = (VUContentType) mAvailableExtra.getSerializable("vu_content_type");
            if (ret == null) {
                ret = VUContentType.NotPurchased;
            }
        }
        return ret;
    }

    /**
     * Get item uri.
     *
     * @return product item uri
     */
    public Uri getItemUri() {
        VUContentType contentsType = getVUContentType();
        String productId = getProductId();
        String fileId = getFileId();
        boolean hasProductId = !TextUtils.isEmpty(productId);
        boolean hasFileId = !TextUtils.isEmpty(fileId);
        if (!hasProductId && !hasFileId) {
            throw new IllegalArgumentException("Product ID or File ID should not be null.");
        }
        // Abs, Available and Downloaded count as purchased; every other type uses the products
        // uri.
        boolean isPurchased = VUContentType.Abs.equals(contentsType) ||
                VUContentType.Available.equals(contentsType) ||
                VUContentType.Downloaded.equals(contentsType);

        Uri uri;
        if (!isPurchased) {
            uri = DetailsUri.getItemUri("vu_products", productId);
        } else {
            // The product id is preferred; the downloaded uri keyed by file id is used only when
            // no product id exists.
            if (hasProductId) {
                uri = DetailsUri.getItemUri("vu_available", productId);
            } else {
                uri = DetailsUri.getItemUri("vu_downloaded", fileId);
            }
            // Add query param
            if (uri != null) {
                Uri.Builder uriBuilder = uri.buildUpon();
                long expiration = getExpiryDateFromBundle(getAvailableExtra());
                // Adds ExpiryDate only when it is positive, so a zero result adds nothing.
                if (expiration > 0) {
                    uriBuilder.appendQueryParameter(
                            "ExpiryDate", String.valueOf(expiration));
                }
                if (!TextUtils.isEmpty(mPath)) {
                    uriBuilder.appendQueryParameter(
                            "FilePath", mPath);
                }
                uri = uriBuilder.build();
            }
        }

        return uri;
    }

    /**
     * With streaming available and first-time playback, the expiry is relative. For example, an
     * EXPIRE_TIME_AFTER_PLAYED of 3600 seconds gives 3,600,000 ms added to the current time.
     * Otherwise EXPIRATION is returned as stored, and the result is 0 without a bundle.
     */
    private static long getExpiryDateFromBundle(Bundle extras) {
        long expiryDate = 0;
        if (extras != null) {
            boolean streamingAvailable =
                    extras.getBoolean("com.sonyericsson.video.extra.STREAMING_AVAILABLE", false);
            boolean firstTimePlaying =
                    extras.getBoolean("com.sonyericsson.video.extra.FIRST_TIME_PLAYING",
                            false);
            if (streamingAvailable && firstTimePlaying) {
                expiryDate = extras.getLong("com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED", 0)
                        * 1000L; // Convert to millisec
                if (expiryDate > 0) {
                    expiryDate += System.currentTimeMillis();
                }
            } else {
                expiryDate = extras.getLong("com.sonyericsson.video.extra.EXPIRATION", 0);
            }
        }
        return expiryDate;
    }

}
