package com.sonyericsson.video.browser.provider.cursor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * The {@link ContentObservable} implementation used to receive notification of a
 * {@link Cursor} generated from specified {@link Uri} content.
 */
public class UriContentObservable extends SafeContentObservable {
    private final Uri mNotifyUri;
    private final ContentResolver mCr;

    /**
     * Initializes a new instance of UriContentObservable for listening
     * the data change of the given uri.
     *
     * @param context the context contains the listened content
     * @param notifyUri the URI to listen
     */
    public UriContentObservable(final Context context, final Uri notifyUri) {
        mNotifyUri = notifyUri;
        mCr = context.getContentResolver();
    }

    /**
     * Dispatches the change event to the registered observers of this
     * {@link UriContentObservable} when there's some observer registered, otherwise notifies the
     * {@link ContentResolver} directly about {@link #mNotifyUri}.
     */
    public void dispatchChange() {
        // With no local observer, dispatching here would reach nobody, so the change is sent
        // through the ContentResolver to anyone listening on the URI.
        if (mObservers.size() > 0) {
            dispatchChange(false, mNotifyUri);
        } else {
            // A null observer means no observer is skipped when the resolver notifies.
            mCr.notifyChange(mNotifyUri, null);
        }
    }

    @Override
    protected Uri getNotificationUri() {
        return mNotifyUri;
    }
}
