/*
 * Turns DTCP-IP download events from a broadcast receiver into DownloadStatus objects and passes
 * them to the base updater's notify methods. The look differs between the DLNA browser list and
 * the odekake list. create builds an instance only when the DTCP-IP store is available and the
 * target URI falls under one of those two browser presets. doInit queries downloads already under
 * way, then registers the receiver, and doDestroy undoes both. For DLNA targets each download URI
 * is first mapped to an odekake ID URI by a background store lookup, and the result is cached in
 * mUriCache. mFileSize is shared by every callback: -1 means unknown, it is set to 0 while
 * GetContentInfoTask fetches it, and otherwise it holds the total used for progress.
 */
package com.sonyericsson.video.dlna;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.download.DownloadStatus;
import com.sonyericsson.video.download.DownloadStatusUpdater;
import com.velnenor.cardview.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * updater for odekake download status
 */
public class OdekakeDownloadStatusUpdater extends DownloadStatusUpdater
        implements OdekakeDownloadStatusReceiver.OnReceiveListener {

    /**
     * Index 0 of each shared colour list is used for titles and index 1 for sub text; all four are
     * read once when the class loads.
     */
    private static final int DEFAULT_TITLE_COLOR = Constants.TEXT_COLOR.get(0);
    private static final int DEFAULT_SUB_TEXT_COLOR = Constants.TEXT_COLOR.get(1);
    private static final int WHITE_TITLE_COLOR = Constants.WHITE_THEME_TEXT_COLOR.get(0);
    private static final int WHITE_SUB_TEXT_COLOR = Constants.WHITE_THEME_TEXT_COLOR.get(1);
    private final Context mContext;
    private final OdekakeDownloadStatusReceiver mDownloadStatusReceiver;
    private final boolean mIsTargetDlnaItems;
    private final boolean mIsWhiteTheme;
    /**
     * A single value is used for every download URI, so whichever download last set it supplies
     * the total for all progress events.
     */
    private long mFileSize = -1;
    /**
     * Maps a download (bdr_uri) URI to its odekake ID URI. It is a concurrent map because
     * NotifyTask writes it on a background thread while postNotification reads it on the main
     * thread.
     */
    private final Map<String, String> mUriCache = new ConcurrentHashMap<String, String>();

    /**
     * Private so that callers go through create, which returns null when no updating is needed.
     */
    private OdekakeDownloadStatusUpdater(Context context, Uri targetItemsUri, boolean isWhiteTheme) {
        mContext = context;
        mIsTargetDlnaItems = isTargetDlnaItems(context, targetItemsUri);
        mDownloadStatusReceiver = new OdekakeDownloadStatusReceiver();
        mIsWhiteTheme = isWhiteTheme;
    }

    /**
     * Create OdekakeDownloadStatusUpdater
     * @param context The context.
     * @param targetItemsUri The target items uri is used currently displayed.
     * @return OdekakeDownloadStatusUpdater.
     */
    public static OdekakeDownloadStatusUpdater create(Context context, Uri targetItemsUri) {
        return create(context, targetItemsUri, false);
    }

    /**
     * Create OdekakeDownloadStatusUpdater
     * @param context The context.
     * @param targetItemsUri The target items uri is used currently displayed.
     * @param isWhiteTheme The white theme flag.
     * @return OdekakeDownloadStatusUpdater.
     */
    public static OdekakeDownloadStatusUpdater create(Context context, Uri targetItemsUri,
            boolean isWhiteTheme) {
        // Only context is checked. A null targetItemsUri makes both target checks false, so create
        // returns null rather than throwing.
        if (context == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        // Callers must handle null, which is returned when the platform store API is missing or
        // the URI matches neither the DLNA nor the odekake preset.
        return (PlatformApi.DTCPIP_STORE.isAvailable() && (isTargetDlnaItems(context, targetItemsUri)
                || isTargetOdekakeItems(context, targetItemsUri))) ?
                new OdekakeDownloadStatusUpdater(context, targetItemsUri, isWhiteTheme) : null;
    }

    /**
     * The initial query runs in the background, so statuses of downloads already in progress
     * appear without waiting for a new broadcast. The receiver is registered twice: globally with
     * its own filter, and locally only for the restart action.
     */
    @Override
    protected void doInit(OnGetDownloadStatusListener l) {
        // Refresh download status right after the application is started
        new GetDownloadStateTask().execute();

        mContext.registerReceiver(mDownloadStatusReceiver, mDownloadStatusReceiver.getIntentFilter());
        // register for local broadcast
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mDownloadStatusReceiver,
                new IntentFilter("com.sonyericsson.video.dlna.action.DTCP_IP_RESTART_DOWNLOAD"));
        mDownloadStatusReceiver.setListener(this);
    }

    @Override
    protected void doDestroy() {
        // Both registrations made in doInit are removed. Resetting mFileSize to -1 makes the next
        // session fetch the size again.
        mDownloadStatusReceiver.setListener(null);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDownloadStatusReceiver);
        mContext.unregisterReceiver(mDownloadStatusReceiver);
        mFileSize = -1;
    }

    @Override
    public void onStarted(String uri) {
        // Only the first start with an unknown size triggers a lookup. Setting 0 first stops a
        // second start from launching another task before the first finishes.
        if (mFileSize == -1) {
            mFileSize = 0;
            // need file size in case of re-download
            new GetContentInfoTask().execute(uri);
        }

        postStartedNotification(uri);
    }

    @Override
    public void onProgress(String uri, long currentBytes) {
        // The first progress event with an unknown size only starts the lookup and is not shown.
        // Later events use mFileSize, which stays 0 until GetContentInfoTask delivers.
        if (mFileSize == -1) {
            // resumed after application has been started
            mFileSize = 0;
            new GetContentInfoTask().execute(uri);
        } else {
            // resumed
            postProgressUpdatedNotification(uri, currentBytes, mFileSize);
        }
    }

    @Override
    public void onCompleted(String uri) {
        // Reset so that the next download fetches its own size.
        mFileSize = -1;
        postNotification(uri, new Notifier() {
            @Override
            public void notifyState(String notificationUri) {
                // Builds the ongoing label followed by " 100" and the percent string, for example
                // "<ongoing> 100%".
                final String text = mContext.getString(R.string.mv_vu_list_dl_ongoing_txt)
                        + " 100" + mContext.getResources()
                        .getString(R.string.mv_percent_txt);
                DownloadStatus downloadStatus;
                // The DLNA list gets the downloaded icon with default colours. The odekake list
                // gets the star icon with theme title colour, and the sub text colour fills both
                // remaining colour slots.
                if (mIsTargetDlnaItems) {
                    int iconResId;
                    if (mIsWhiteTheme) {
                        iconResId = R.drawable.mv_vu_downloaded_light_theme_icn;
                    } else {
                        iconResId = R.drawable.mv_vu_downloaded_dark_theme_icn;
                    }
                    downloadStatus = DownloadStatus.createCompletedStatus(notificationUri, iconResId,
                            R.drawable.overlay_download_button_selector, getScaleRate(), text);
                } else {
                    int iconResId;
                    if (mIsWhiteTheme) {
                        iconResId = R.drawable.mv_grid_star_downloaded_light_theme_icn;
                    } else {
                        iconResId = R.drawable.mv_grid_star_downloaded_dark_theme_icn;
                    }
                    downloadStatus = DownloadStatus.createCompletedStatus(notificationUri, iconResId,
                            R.drawable.overlay_download_button_selector, getScaleRate(), text,
                            getTitleColor(), getSubTextColor(), getSubTextColor());
                }
                notifyCompleted(downloadStatus);
            }
        });
    }

    @Override
    public void onError(String uri, final int errorCode) {
        mFileSize = -1;
        postNotification(uri, new Notifier() {
            @Override
            public void notifyState(String notificationUri) {
                // The text shown depends on errorCode and is resolved by OdekakeDataHelper.
                notifyError(notificationUri, OdekakeDataHelper.getErrorMessage(mContext, errorCode));
            }
        });
    }

    @Override
    public void onCanceled(String uri, boolean isDataOnly) {
        mFileSize = -1;
        postNotification(uri, new Notifier() {
            @Override
            public void notifyState(String notificationUri) {
                notifyError(notificationUri, mContext.getString(
                                R.string.mv_tv_transfer_failed_download_canceled_txt));
            }
        });
    }

    /**
     * Uses the raw download URI, not the notification URI, with the DTCP MIME type so the cancel
     * target matches the download.
     */
    private Intent createCancelDownloadIntent(String uri) {
        Intent intent = new Intent("com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD");
        intent.setDataAndType(Uri.parse(uri), "application/x-dtcp1");
        return intent;
    }

    /**
     * Reads a float dimension resource. The true flag makes the resource system follow references
     * to the final value.
     */
    private float getScaleRate() {
        final TypedValue value = new TypedValue();
        mContext.getResources().getValue(R.dimen.cds_list_download_icon_scale_rate, value, true);
        return value.getFloat();
    }

    /**
     * A prefix match, so any URI below the DLNA preset's items URI counts as a DLNA target.
     */
    private static boolean isTargetDlnaItems(Context context, Uri targetItemsUri) {
        return targetItemsUri != null && targetItemsUri.toString().startsWith(BrowserUris.Default
                .getItemsUri(context.getResources().getInteger(R.integer.browser_preset_id_dlna))
                .toString());
    }

    private static boolean isTargetOdekakeItems(Context context, Uri targetItemsUri) {
        return targetItemsUri != null && targetItemsUri.toString().startsWith(BrowserUris.Default
                .getItemsUri(context.getResources().getInteger(R.integer.browser_preset_id_odekake_video))
                .toString());
    }

    /**
     * Non-DLNA targets notify at once with the raw download URI. DLNA targets need the odekake ID
     * URI: a cache hit notifies at once, otherwise NotifyTask resolves it and the notifier runs
     * later on the main thread.
     */
    private void postNotification(final String uri, final Notifier notifier) {
        if (!mIsTargetDlnaItems) {
            notifier.notifyState(uri);
            return;
        }
        String cachedUri = mUriCache.get(uri);
        if (cachedUri != null) {
            notifier.notifyState(cachedUri);
            return;
        }
        new NotifyTask(uri, notifier).execute();
    }

    private void postStartedNotification(final String uri) {
        postNotification(uri, new Notifier() {
            @Override
            public void notifyState(String notificationUri) {
                DownloadStatus downloadStatus;
                if (mIsTargetDlnaItems) {
                    downloadStatus = DownloadStatus.createStartedStatus(notificationUri,
                            R.drawable.mv_library_tv_transfer_dl_ongoing_icn,
                            R.drawable.overlay_cancel_button_selector,
                            getScaleRate(),
                            createCancelDownloadIntent(uri),
                            mContext.getString(R.string.mv_vu_list_dl_preparing_txt));
                } else {
                    // The odekake list colours the icon and both text fields with the downloading
                    // colour.
                    int iconTextColor = ResourceUtils.getColor(mContext, R.color.odekake_downloading_color);
                    downloadStatus = DownloadStatus.createStartedStatus(notificationUri,
                            R.drawable.mv_library_tv_transfer_dl_ongoing_icn,
                            R.drawable.overlay_cancel_button_selector,
                            getScaleRate(),
                            createCancelDownloadIntent(uri),
                            mContext.getString(R.string.mv_vu_list_dl_preparing_txt),
                            iconTextColor, iconTextColor, iconTextColor);
                }
                notifyStarted(downloadStatus);
            }
        });
    }

    private void postProgressUpdatedNotification(final String uri, final long bytes,
            final long allBytes) {
        postNotification(uri, new Notifier() {
            @Override
            public void notifyState(String notificationUri) {
                CharSequence desc = mContext.getString(R.string.mv_vu_list_dl_ongoing_txt);
                DownloadStatus downloadStatus;
                if (mIsTargetDlnaItems) {
                    downloadStatus = DownloadStatus.createProgressStatus(notificationUri,
                            R.drawable.mv_library_tv_transfer_dl_ongoing_icn,
                            bytes, allBytes, createCancelDownloadIntent(uri),
                            R.drawable.overlay_cancel_button_selector, getScaleRate(), desc);
                } else {
                    int iconTextColor = ResourceUtils.getColor(mContext, R.color.odekake_downloading_color);
                    // In the odekake list only the description uses the accent colour; the icon
                    // and title use the downloading colour.
                    int descTextColor = ResourceUtils.getColor(mContext, R.color.material_accent);
                    downloadStatus = DownloadStatus.createProgressStatus(notificationUri,
                            R.drawable.mv_library_tv_transfer_dl_ongoing_icn,
                            bytes, allBytes, createCancelDownloadIntent(uri),
                            R.drawable.overlay_cancel_button_selector, getScaleRate(),
                            desc, iconTextColor, iconTextColor, descTextColor);
                }
                notifyProgressUpdated(downloadStatus);
            }
        });
    }

    /**
     * Shared by the error and cancel paths. It ends in the base class's
     * notifyError(DownloadStatus) overload, not in this method.
     */
    private void notifyError(String notificationUri, CharSequence text) {
        DownloadStatus downloadStatus;
        if (mIsTargetDlnaItems) {
            downloadStatus = DownloadStatus.createErrorStatus(notificationUri, text,
                    R.drawable.overlay_download_button_selector, getScaleRate());
        } else {
            int iconTextColor = ResourceUtils.getColor(mContext, R.color.material_primary);
            downloadStatus = DownloadStatus.createErrorStatus(notificationUri, text,
                    R.drawable.overlay_download_button_selector, getScaleRate(),
                    getTitleColor(), getSubTextColor(), iconTextColor);
        }
        notifyError(downloadStatus);
    }

    private int getTitleColor() {
        return mIsWhiteTheme ? WHITE_TITLE_COLOR : DEFAULT_TITLE_COLOR;
    }

    private int getSubTextColor() {
        return mIsWhiteTheme ? WHITE_SUB_TEXT_COLOR : DEFAULT_SUB_TEXT_COLOR;
    }

    private interface Notifier {
        void notifyState(final String uri);
    }

    /**
     * Selects rows whose download_state is 2, 3, 4, 6 or 7. Only 2 (started) and 3 or 4 (progress)
     * produce notifications; the other states fall to default.
     */
    private class GetDownloadStateTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            // The cursor is opened on a background thread and closed in onPostExecute on the main
            // thread once all rows are read.
            return mContext.getContentResolver().query(
                    DtcpIpStore.EXTERNAL_CONTENT_URI,
                    null,
                    "download_state='2' OR download_state='3' OR download_state='4'"
                            + " OR download_state='6' OR download_state='7'", null,
                    null);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (result != null) {
                try {
                    // An empty result notifies nothing. moveToFirst also positions the cursor for
                    // the do-while in notifyAllDownloadStatus.
                    if (result.moveToFirst()) {
                        notifyAllDownloadStatus(result);
                    }
                } finally {
                    result.close();
                }
            }
        }

        /**
         * Expects the cursor already on its first row. The do-while handles that row before
         * calling moveToNext.
         */
        private void notifyAllDownloadStatus(Cursor cursor) {
            do {
                // where download file
                String uri = CursorHelper.getString(cursor, "bdr_uri");
                // A missing state reads as 0 and is ignored by the default branch.
                final int downloadState = CursorHelper.getInt(cursor, "download_state", 0);
                switch (downloadState) {
                    case 2:
                        postStartedNotification(uri);
                        break;
                    case 3:
                    case 4:
                        // current downloaded bytes
                        final long bytes = CursorHelper.getLong(
                                cursor, "odf_filesize", 0);
                        // Overwrites the shared total with each matching row, so with several
                        // downloads the last row's size stays in mFileSize.
                        mFileSize = CursorHelper.getLong(
                                cursor, "filesize", 0);
                        postProgressUpdatedNotification(uri, bytes, mFileSize);
                        break;
                    default:
                        break;
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Fills mFileSize from the store for a single download URI. An empty URI returns null and
     * leaves the size at 0.
     */
    private class GetContentInfoTask extends AsyncTask<String, Void, Cursor> {

        @Override
        protected Cursor doInBackground(String... params) {
            String uri = params[0];
            if (!TextUtils.isEmpty(uri)) {
                return queryContent(uri);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            if (result != null) {
                try {
                    // With no matching row, mFileSize stays 0 and progress is reported against a
                    // total of 0.
                    if (result.moveToFirst()) {
                        mFileSize = CursorHelper.getLong(
                                result, "filesize", 0);
                    }
                } finally {
                    result.close();
                }
            }
        }

        private Cursor queryContent(String uri) {
            String[] projection = {
                    "_id",
                    "filesize"
            };

            final String selection = "bdr_uri= ?";
            return mContext.getContentResolver().query(
                    DtcpIpStore.EXTERNAL_CONTENT_URI, projection, selection, new String[] {uri},
                    null);
        }
    }

    /**
     * Resolves the odekake ID URI in the background and then runs the notifier on the main thread.
     */
    private class NotifyTask extends AsyncTask<Void, Void, String> {
        private final String mUri;
        private final Notifier mNotifier;

        private NotifyTask(String uri, Notifier notifier) {
            mUri = uri;
            mNotifier = notifier;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Checked again here because another NotifyTask may have filled the cache since
            // postNotification looked.
            String notificationUri = mUriCache.get(mUri);
            if (notificationUri == null) {
                // This is NotifyTask's own queryContent, whose projection holds exactly the four
                // columns OdekakeIdCreator reads.
                Cursor cursor = queryContent(mUri);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            notificationUri = OdekakeIdCreator.createFromDtcpIpStoreCursor(cursor);
                            // Only successful lookups are cached, so a URI with no row is queried
                            // again on every notification.
                            mUriCache.put(mUri, notificationUri);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            return notificationUri;
        }

        @Override
        protected void onPostExecute(String uri) {
            // Falls back to the raw download URI when no store row was found.
            if (uri != null) {
                mNotifier.notifyState(uri);
            } else {
                mNotifier.notifyState(mUri);
            }
        }

        private Cursor queryContent(String uri) {
            String[] projection = {
                    "title",
                    "record_date",
                    "station_name",
                    "udn",
            };
            final String selection = "bdr_uri= ?";
            return mContext.getContentResolver().query(
                    DtcpIpStore.EXTERNAL_CONTENT_URI, projection, selection, new String[] {uri},
                    null);
        }
    }
}
