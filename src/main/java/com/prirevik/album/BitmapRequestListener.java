package com.prirevik.album;

import android.graphics.Bitmap;

/**
 * A listener for bitmap requests.
 */
public interface BitmapRequestListener {

    /** Called when calculations for the given Source are finished and
     * values are otherwise known before a bitmap result is produced.
     * The values might not be available in all cases.
     */
    public void onRequestResult( SourceInfo sourceInfo, Source source, Object userObject );

    /**
     * Called when a result is ready.
     */
    public void onRequestResult( Bitmap bitmap, int outWidth, int outHeight, Source source, Object userObject );

    /** Called when a request fails.
     */
    public void onRequestFailed( Throwable error, Source source, Object userObject );

    /** Called when a request is cancelled */
    public void onRequestCancelled( Source source, Object userObject );

    /** Called when a request is finished.
     */
    public void onRequestCompleted( Source source, Object userObject );
}
