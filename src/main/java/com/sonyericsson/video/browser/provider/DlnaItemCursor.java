/*
 * Builds a browser cursor over the items of one DLNA content-directory container. The static
 * factory queries the CDS provider for the container named in the request URI and wraps the
 * result, and the column getters turn each row into browser columns such as title, launch intents,
 * thumbnails, overlays and context-menu data. At construction it takes a snapshot of DTCP-IP store
 * rows into a map keyed by content URI, so rows found there play from a local file instead of
 * streaming. A broadcast receiver and a network monitor registered in the constructor send change
 * notifications through a DispatchChangeController, and close() unregisters them.
 */
package com.sonyericsson.video.browser.provider;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.TypedValue;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserOptionMenuSettings;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DispatchChangeController;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.dlna.DeviceInfo;
import com.sonyericsson.video.dlna.DlnaItemMetadataGetter;
import com.sonyericsson.video.dlna.OdekakeIdCreator;
import com.velnenor.mediacontent.ContentPlugin;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A wrapper which wraps the cursor of the DLNA CDS items.
 * Column information is according to {@link BrowserItemsCursorWrapper.ColumnName}
 */
class DlnaItemCursor extends BrowserItemsCursorWrapper {

    /**
     * Projection for the query.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "duration",
            "thumbnail",
            "class",
            "mimetype",
            "title",
            "_data",
            "download_mimetype",
            "is_downloadable",
    };

    /**
     * Used instead of PROJECTION when the device reports DTCP support; it adds the broadcast and
     * recording columns between _data and the two download columns.
     */
    private static final String[] PROJECTION_DTCP = new String[] {
            "_id",
            "duration",
            "thumbnail",
            "class",
            "mimetype",
            "title",
            "_data",
            "genre",
            "recorded_time",
            "broadcast_station",
            "channel_number",
            "live_program",
            "scheduled_start_time",
            "scheduled_end_time",
            "is_recording",
            "download_mimetype",
            "is_downloadable",
    };

    private final Context mContext;

    private final String mAuthority;

    private final DeviceInfo mDeviceInfo;

    /**
     * Built once in the constructor from DTCP-IP store rows and not refreshed afterwards, so a
     * finished download only shows up after observers re-query. Values carry the local file path
     * that the local-playback intent uses.
     */
    private final Map<String, OdekakeInfo> mDownloadedMap = new ConcurrentHashMap<String, OdekakeInfo>();

    /**
     * Built on the same wrapped cursor as mCursorBase, so both read whichever row the wrapper is
     * positioned on.
     */
    private final IMetadataGetter mMetadataGetter;

    private final DlnaItemCursorBase mCursorBase;

    private final DispatchChangeController mDispatchChangeController;

    private final ConnectedManagerWrapper mConnectedManager;

    /**
     * Set before the network monitor starts, so only a real change from this starting value
     * triggers a notification.
     */
    private boolean mIsWiFiConnected;

    /**
     * Stays UNKNOWN until the first Wi-Fi Direct callback, so the first report only records the
     * state.
     */
    private WifiDirectState mWifiDirectState = WifiDirectState.UNKNOWN;

    /**
     * Remains Bundle.EMPTY unless the CDS query returned no rows at construction time.
     */
    private Bundle mExtras = Bundle.EMPTY;

    /**
     * Registered only while the DTCP-IP store is available; it notifies observers when store
     * content is deleted or a download completes.
     */
    private final BroadcastReceiver mDtcpIpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The availability check repeats the one done at registration, and a null intent is
            // ignored.
            if (!PlatformApi.DTCPIP_STORE.isAvailable() || intent == null) {
                return;
            }
            String action = intent.getAction();
            // A deletion triggers a notification only when it matches a row in the snapshot, but
            // every completed download triggers one.
            if ("com.sonyericsson.dtcpctrl.intent.action.CONTENT_DELETED".equals(action)) {
                onOdekakeContentDeleted(intent);
            } else if ("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED".equals(action)) {
                dispatchChange();
            }
        }
    };

    private final ConnectedManagerWrapper.Listener mConnectedManagerListener =
            new ConnectedManagerWrapper.Listener() {

        @Override
        public void onWifiDirectConnectionChanged(boolean connected) {
            WifiDirectState state;
            if (connected) {
                state = WifiDirectState.CONNECTED;
            } else {
                state = WifiDirectState.NOT_CONNECTED;
            }
            // The first callback only records the state. For example, UNKNOWN to CONNECTED stays
            // silent, while a later CONNECTED to NOT_CONNECTED dispatches a change.
            if (mWifiDirectState != WifiDirectState.UNKNOWN
                    && state != mWifiDirectState) {
                dispatchChange();
            }
            mWifiDirectState = state;
        }

        @Override
        public void onNetworkConnectionChanged() {
            // Notifies only on a transition against the cached value, then updates that value so
            // repeated identical callbacks stay silent.
            boolean isWiFiConnected = mConnectedManager.isWiFiConnected();
            if (mIsWiFiConnected != isWiFiConnected) {
                mIsWiFiConnected = isWiFiConnected;
                dispatchChange();
            }
        }
    };

    /**
     * Reads dlna_authority, dlna_container_id and the device info from the request URI, then
     * queries the CDS items of that container; with no container id it queries the device-level
     * item URI. Any query exception is logged. A null result becomes an empty MatrixCursor with no
     * columns, so the wrapper always gets a cursor and the empty-state extras are produced.
     */
    static Cursor create(Context context, Uri uri, String sortOrder,
            CancellationSignal cancellationSignal, ObserverProxy observerProxy) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        String authority = uri.getQueryParameter("dlna_authority");
        DeviceInfo deviceInfo = DeviceInfo.URI_PARAMETERIZABLE_CREATOR.createFromUri(uri);
        String containerId = uri.getQueryParameter("dlna_container_id");
        Uri dlnaCdsUri = getDlnaCdsUri(authority, deviceInfo.getDeviceId(), containerId);
        Cursor cursor = null;
        try {
            // DTCP-capable devices need the extra broadcast columns that the metadata getter and
            // the download-id creator read.
            String[] projection = deviceInfo.isDtcpSupport() ? PROJECTION_DTCP : PROJECTION;
            cursor = context.getContentResolver()
                    .query(dlnaCdsUri, projection, null, null, sortOrder, cancellationSignal);
        } catch (Exception e) {
            Logger.e("CDS query failed." + e.getMessage());
        }

        if (cursor == null) {
            cursor = new MatrixCursor(new String[0]);
        }
        return new DlnaItemCursor(context, cursor, observerProxy, authority, deviceInfo);
    }

    /**
     * The order matters: the metadata getter must exist before mCursorBase uses it, and the Wi-Fi
     * state must be read before createNoItemText uses it and before the monitor starts, so the
     * cached baseline is right.
     */
    private DlnaItemCursor(Context context, Cursor cursor, ObserverProxy observerProxy,
            String authority, DeviceInfo deviceInfo) {
        super(cursor, observerProxy);
        mContext = context;
        mAuthority = authority;
        mDeviceInfo = deviceInfo;
        mMetadataGetter = new DlnaItemMetadataGetter(context, cursor);
        mCursorBase = new DlnaItemCursorBase(context, cursor, mMetadataGetter);
        createDownloadedContentMap();
        mDispatchChangeController = new DispatchChangeController();
        registerDtcpIpBroadcastReceiver();
        mConnectedManager = new ConnectedManagerWrapper(context);
        mIsWiFiConnected = mConnectedManager.isWiFiConnected();
        mConnectedManager.startNetworkMonitor(mConnectedManagerListener);
        if (cursor.getCount() == 0) {
            createNoItemText(cursor, mIsWiFiConnected);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Stops the sources of change notifications before closing the controller, so no callback
        // can dispatch through a closed controller.
        mConnectedManager.stopNetworkMonitor();
        unregisterDtcpIpBroadcastReceiver();
        mDispatchChangeController.close();
        super.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerContentObserver(ContentObserver observer) {
        // Observers are also added to the controller, because dispatchChange() notifies them
        // through it rather than through the wrapped cursor.
        super.registerContentObserver(observer);
        if (observer != null) {
            mDispatchChangeController.registerContentObserver(observer);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        if (observer != null) {
            mDispatchChangeController.unregisterContentObserver(observer);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getExtras() {
        // Returns this wrapper's own extras, not the wrapped cursor's, so the UI sees the no-item
        // texts built in createNoItemText.
        return mExtras;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int getIntImpl(ColumnName columnName) {
        // Every column except VIEW_TYPE yields -1.
        int ret = -1;
        switch (columnName) {
            case VIEW_TYPE:
                // Containers and videos use different view types.
                if (mMetadataGetter.isContainer()) {
                    ret = BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL;
                } else {
                    ret = BrowserColumns.Item.ViewType.NORMAL;
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    long getLongImpl(ColumnName columnName) {
        long ret = -1L;
        if (ColumnName.ID.equals(columnName)) {
            // The ID is the 0-based row position, not a provider value. For example, the third row
            // gets 2.
            ret = getWrappedCursor().getPosition();
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        switch (columnName) {
            case TITLE1:
                ret = mMetadataGetter.getTitle();
                break;

            case CONTENT_TYPE:
                ret = mMetadataGetter.getMimeType();
                break;

            case CONTENT_URI:
                // Live content gets a null CONTENT_URI.
                if (!mMetadataGetter.isLiveContent()) {
                    ret = getContentUri();
                }
                break;

            case THUMBNAIL_SCALE:
                // Containers get no thumbnail scale type; only items do.
                if (!mMetadataGetter.isContainer()) {
                    ret = BrowserValueCreator
                            .createThumbnailScaleType(mMetadataGetter);
                }
                break;

            case SUB_TEXT1:
            case SUB_TEXT2:
            case SUB_TEXT1_FOR_LIST:
            case SUB_TEXT2_FOR_LIST:
            case THUMBNAIL_SCALE_FOR_LIST:
            case FONT_TYPE:
                // These columns are delegated to the shared base, which reads the same metadata
                // getter.
                ret = mCursorBase.getStringImpl(columnName);
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        switch (columnName) {
            // Downloaded items get a local-playback holder and others a streaming one, both with
            // RESUME_PLAY false. The downloadable check comes before the live check. For example,
            // a downloadable live item gets PLAY_FROM_BEGINNING, START_DOWNLOAD and INFORMATION,
            // not only INFORMATION.
            case CONTEXT_MENU_INFO:
                if (!mMetadataGetter.isContainer()) {
                    IntentHolder intentHolder;
                    if (isDownloaded()) {
                        intentHolder = createLocalPlaybackIntentHolder(false);
                    } else {
                        intentHolder = createStreamingPlaybackIntentHolder(false);
                    }
                    EnumSet<BrowserContextMenuInfo.MenuId> items;
                    if (mMetadataGetter.isDownloadable()) {
                        items = EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                                BrowserContextMenuInfo.MenuId.START_DOWNLOAD,
                                BrowserContextMenuInfo.MenuId.INFORMATION);
                    } else if (mMetadataGetter.isLiveContent()) {
                        items = EnumSet.of(BrowserContextMenuInfo.MenuId.INFORMATION);
                    } else {
                        items = EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                                BrowserContextMenuInfo.MenuId.INFORMATION);
                    }
                    BrowserContextMenuInfo info = DlnaValueCreator.createContextMenuInfo(mContext,
                            items, mMetadataGetter, mAuthority, mDeviceInfo.getDeviceId(),
                            mDeviceInfo.getDeviceName(), intentHolder);
                    ret = BrowserValueCreator.createByteArrayFrom(info);
                }
                break;

            // The row's main intent opens the child container, or plays the item with RESUME_PLAY
            // true. A null holder, such as for a container with an empty id, leaves the blob null.
            case INTENT:
                IntentHolder intentHolder;
                if (mMetadataGetter.isContainer()) {
                    intentHolder = createContainerIntentHolder();
                } else {
                    if (isDownloaded()) {
                        intentHolder = createLocalPlaybackIntentHolder(true);
                    } else {
                        intentHolder = createStreamingPlaybackIntentHolder(true);
                    }
                }
                if (intentHolder != null) {
                    ret = intentHolder.getByteArray();
                }
                break;

            // Downloadable DTCP-IP items get no thumbnail blob here; instead they get the download
            // overlay and a thumbnail intent below.
            case THUMBNAIL:
                if (mMetadataGetter.isContainer()) {
                    ret = createContainerImageResourceBlob();
                } else if (!isDownloadableDtcpIp()) {
                    ret = createVideoImageResourceBlob();
                }
                break;
            case THUMBNAIL_OVERLAY:
                if (!mMetadataGetter.isContainer() && isDownloadableDtcpIp()) {
                    TypedValue val = new TypedValue();
                    Resources res = mContext.getResources();
                    // The scale rate is stored as a dimension resource and read as a raw float
                    // through TypedValue, with references resolved.
                    res.getValue(R.dimen.cds_list_download_icon_scale_rate, val, true);
                    float scaleRate = val.getFloat();
                    ret = BrowserValueCreator.createByteArrayFrom(
                            new ImageResource.Builder()
                                    .setImageResId(R.drawable.overlay_download_button_selector)
                                    .setScaleRate(scaleRate)
                                    .build());
                }
                break;

            case THUMBNAIL_INTENT:
                // Tapping the overlay on a downloadable DTCP-IP item sends the download intent
                // instead of the playback intent.
                if (!mMetadataGetter.isContainer() && isDownloadableDtcpIp()) {
                    ret = createDownloadIntentBlob();
                }
                break;

            case SUB_TEXT_ICON2:
            case SUB_TEXT_ICON2_FOR_LIST:
                if (!mMetadataGetter.isContainer() && isDownloaded()) {
                    int resId;
                    // The non-list column uses the dark-theme icon, and the _FOR_LIST variant uses
                    // the light-theme one.
                    if (columnName == ColumnName.SUB_TEXT_ICON2) {
                        resId = R.drawable.mv_vu_downloaded_dark_theme_icn;
                    } else {
                        resId = R.drawable.mv_vu_downloaded_light_theme_icn;
                    }
                    ret = BrowserValueCreator.createByteArrayFrom(
                            new ImageResource.Builder()
                                    .setImageResId(resId)
                                    .build());
                }
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * Returns null when the row has no item id. Otherwise the data is a DLNA items URI for the
     * child container with the same authority and device, so launching it leads back to create()
     * for that container.
     */
    private IntentHolder createContainerIntentHolder() {
        IntentHolder holder = null;
        String action = "com.sonyericsson.video.action.SHOW_CATEGORY";
        String containerId = mMetadataGetter.getItemId();
        if (!TextUtils.isEmpty(containerId)) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dlna_authority", mAuthority);
            parameters.put("dlna_container_id", containerId);
            String data =  BrowserUris.Default.getDlnaItemsUri(mContext, parameters, mDeviceInfo)
                    .toString();
            Bundle extra = new Bundle();
            extra.putString("key_title", mMetadataGetter.getTitle());
            extra.putBoolean("key_is_category_child", true);
            extra.putInt("key_option_menu_mode", BrowserOptionMenuSettings.CDS_MODE);
            extra.putBoolean("key_is_network_usage", true);
            extra.putBoolean("internal_launch", true);
            holder = createIntentHolder(action, null, data, extra);
        }
        return holder;
    }

    /**
     * Create intent for streaming playback.
     */
    private IntentHolder createStreamingPlaybackIntentHolder(boolean playToEnd) {
        // Create intent
        String action = "com.sonyericsson.video.action.DLNA_PLAYBACK";

        // Set uri to Android Intent
        String data = getDlnaCdsUri(mAuthority, mDeviceInfo.getDeviceId(),
                mMetadataGetter.getItemId()).toString();

        // The data URI points at this item on the CDS provider, and the extras carry the
        // authority, device info, item id and DTCP flag the player needs.
        Bundle extra = new Bundle();
        extra.putString("key_dlna_authority", mAuthority);
        extra.putParcelable("key_dlna_device_info", mDeviceInfo);
        extra.putString("key_dlna_item_id", mMetadataGetter.getItemId());
        extra.putBoolean("key_dlna_dtcp_content", mMetadataGetter.isDtcpIp());
        // The network path is added only when the metadata provides a file URI.
        Uri networkPath = mMetadataGetter.getFileUri();
        if (networkPath != null) {
            extra.putString("key_dlna_network_path", networkPath.toString());
        }
        extra.putString("key_title", mMetadataGetter.getTitle());
        extra.putBoolean("internal_launch", true);
        extra.putBoolean("com.sonyericsson.video.extra.RESUME_PLAY", playToEnd);
        // The thumbnail comes from the current row's thumbnail column and is omitted when that
        // column is empty.
        ImageResource thumbnail = createThumbnailImageResource(getWrappedCursor());
        if (thumbnail != null) {
            extra.putParcelable("key_thumbnail_image_resource", thumbnail);
        }
        return createIntentHolder(action, mMetadataGetter.getMimeType(), data, extra);
    }

    /**
     * Create intent for playing the downloaded content.
     */
    private IntentHolder createLocalPlaybackIntentHolder(boolean playToEnd) {
        IntentHolder holder = null;
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            String contentUri = getContentUri();
            if (!TextUtils.isEmpty(contentUri)) {
                // Create intent
                String action = "com.sonyericsson.video.action.START_PLAYBACK";

                // Set uri to Android Intent
                OdekakeInfo odekakeInfo = mDownloadedMap.get(contentUri);
                String filePath = null;
                if (odekakeInfo != null) {
                    filePath = odekakeInfo.getFilePath();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    Bundle extra = new Bundle();
                    extra.putBoolean("internal_launch", true);
                    extra.putString("dtcp_ip_record_date",
                            mMetadataGetter.getRawRecordedDate());
                    extra.putString("dtcp_ip_station_name",
                            mMetadataGetter.getTVStation());
                    extra.putBoolean("com.sonyericsson.video.extra.RESUME_PLAY", playToEnd);
                    String data = Uri.fromFile(new File(filePath)).toString();
                    holder = createIntentHolder(action,
                            "application/x-dtcp1", data, extra);
                }
            }
        }
        return holder;
    }

    /**
     * Every container uses the same bundled folder icon.
     */
    private byte[] createContainerImageResourceBlob() {
        return BrowserValueCreator.createByteArrayFrom(
                new ImageResource.Builder()
                        .setImageResId(R.drawable.mv_library_folder_default_thumbnail_icn)
                        .build());
    }

    private byte[] createVideoImageResourceBlob() {
        return BrowserValueCreator.createByteArrayFrom(
                createThumbnailImageResource(getWrappedCursor()));
    }

    /**
     * Returns null when the row's thumbnail column is empty, so callers must handle a missing
     * image.
     */
    private ImageResource createThumbnailImageResource(Cursor c) {
        String thumbnailUri = CursorHelper.getString(c,
                "thumbnail");
        return TextUtils.isEmpty(thumbnailUri)
                ? null : new ImageResource.Builder().setImageUri(thumbnailUri).build();
    }

    /**
     * Return content uri.
     *
     * @return The content uri.
     */
    private String getContentUri() {
        // Containers have no content URI. Downloadable DTCP-IP items use an id built from the
        // current row and the device id, which is the form looked up in mDownloadedMap. Other
        // items use a file URI from the metadata.
        return mMetadataGetter.isContainer() ? null
                : (isDownloadableDtcpIp()
                ? OdekakeIdCreator.createFromDlnaItemCursor(getWrappedCursor(),
                        mDeviceInfo.getDeviceId())
                : BrowserValueCreator.createFileUri(mMetadataGetter));
    }

    /**
     * Registration and unregistration use the same availability check, so close() unregisters only
     * what was registered.
     */
    private void registerDtcpIpBroadcastReceiver() {
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            IntentFilter dtcpIpFilter = new IntentFilter();
            dtcpIpFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.CONTENT_DELETED");
            dtcpIpFilter.addAction("com.sonyericsson.dtcpctrl.intent.action.DOWNLOAD_COMPLETED");
            mContext.registerReceiver(mDtcpIpReceiver, dtcpIpFilter);
        }
    }

    private void unregisterDtcpIpBroadcastReceiver() {
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            mContext.unregisterReceiver(mDtcpIpReceiver);
        }
    }

    /**
     * Returns the URI used to query/open the delivery Uris.
     * @param authority Content provider authority to query from.
     * @param deviceId Identifier of UPnP device to query.
     * @param itemId Identifier of item to query.
     * @return Concatenated uri.
     */
    private static Uri getDlnaCdsUri(String authority, String deviceId, String itemId) {
        // A null itemId gives the device-level item URI without an item segment. create() passes
        // the container id here, and streaming playback passes the item id.
        Uri dlnaCdsUri = null;
        if (itemId == null) {
            dlnaCdsUri = ContentPlugin.Items.getUri(authority,
                    "video", deviceId);
        } else {
            dlnaCdsUri = ContentPlugin.Items.getUri(authority,
                    "video", deviceId, itemId);
        }
        return dlnaCdsUri;
    }

    /**
     * Packs the download intent for the current item into a blob for the THUMBNAIL_INTENT column.
     */
    private byte[] createDownloadIntentBlob() {
        Intent buttonIntent = DlnaValueCreator.createDownloadIntent(mAuthority,
                mDeviceInfo.getDeviceId(), mDeviceInfo.getDeviceName(), mMetadataGetter);
        return convertToIntentBlob(buttonIntent);
    }

    /**
     * Notifications after close() are dropped, because callbacks may still arrive while the
     * monitor and receiver are being torn down.
     */
    private void dispatchChange() {
        if (!isClosed()) {
            mDispatchChangeController.dispatchChange(null);
        }
    }

    /**
     * Reads the deleted content's URI from the "uri" extra and acts only when delete_result is
     * true. The last path segment is compared with the store ids in the snapshot; for example, an
     * id of 42 matches an entry whose store _id is 42. The map is not updated here, since
     * observers are expected to re-query.
     */
    private void onOdekakeContentDeleted(Intent intent) {
        Bundle extras = intent.getExtras();
        Object object = extras.get("uri");
        if (object != null) {
            boolean isSuccess = intent.getBooleanExtra("delete_result",
                    false);
            String uriString = object.toString();
            if (isSuccess && !TextUtils.isEmpty(uriString)) {
                Uri uri = Uri.parse(uriString);
                String id = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(id)) {
                    for (OdekakeInfo info : mDownloadedMap.values()) {
                        if (id.equals(info.getStoreId())) {
                            dispatchChange();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * An item counts as downloaded only when it has a non-empty content URI that is a key of the
     * snapshot. Containers and rows with an empty URI are never downloaded.
     */
    private boolean isDownloaded() {
        String uri = getContentUri();
        return !TextUtils.isEmpty(uri) ? mDownloadedMap.containsKey(uri) : false;
    }

    /**
     * Rows without a file path are skipped. When two rows map to the same content URI, the larger
     * file size wins. For example, with 500 already stored and a new 300, the new entry is put and
     * then replaced by the previous one, while a new 800 stays. With equal sizes, the later row
     * stays.
     */
    private void createDownloadedContentMap() {
        mDownloadedMap.clear();
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            String selection = "download_state='5'";
            Cursor cursor = queryOdekakeContents(selection);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contentUri = OdekakeIdCreator.createFromDtcpIpStoreCursor(cursor);
                    String storeId = CursorHelper.getString(cursor,
                            "_id");
                    String filePath = CursorHelper.getString(cursor,
                            "filepath");
                    long fileSize = CursorHelper.getLong(cursor,
                            "odf_filesize", -1);
                    if (!TextUtils.isEmpty(filePath)) {
                        OdekakeInfo odekakeInfo = new OdekakeInfo(storeId, filePath, fileSize);
                        OdekakeInfo previousInfo = mDownloadedMap.put(contentUri, odekakeInfo);
                        if (previousInfo != null
                                && previousInfo.getFileSize() > fileSize) {
                            mDownloadedMap.put(contentUri, previousInfo);
                        }
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the store is unavailable or the query throws; the exception is only
     * logged.
     */
    private Cursor queryOdekakeContents(String selection) {
        Cursor cursor = null;
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            try {
                ContentResolver contentResolver = mContext.getContentResolver();
                cursor = contentResolver.query(DtcpIpStore.EXTERNAL_CONTENT_URI, null, selection,
                        null, null);
            } catch (Exception e) {
                Logger.e("Query error " + e.getMessage());
            }
        }
        return cursor;
    }


    /**
     * Holds one DTCP-IP store row: its _id (matched by deletion broadcasts), its local file path
     * and its size, which is -1 when CursorHelper falls back to its default.
     */
    private static class OdekakeInfo {
        private final String mStoreId;

        private final String mFilePath;

        private final long mFileSize;

        private OdekakeInfo(String storeId, String filePath, long fileSize) {
            mStoreId = storeId;
            mFilePath = filePath;
            mFileSize = fileSize;
        }

        private String getStoreId() {
            return mStoreId;
        }

        private String getFilePath() {
            return mFilePath;
        }

        private long getFileSize() {
            return mFileSize;
        }
    }

    /**
     * Called only for an empty cursor. When the provider's extras report type 1, its message is
     * passed on as key_dlna_error_message and the description id stays -1. Otherwise the
     * description is the out-of-Wi-Fi-range text or the unknown-error text. The no-information
     * title is always set.
     */
    private void createNoItemText(Cursor cursor, boolean isWiFiConnected) {
        mExtras = new Bundle();
        int noItemDescResId = -1;
        Bundle cursorExtras = cursor.getExtras();
        if (cursorExtras.getInt("type")
                == 1) {
            String errorMessage = cursorExtras.getString("message");
            mExtras.putString("key_dlna_error_message", errorMessage);
        } else if (!isWiFiConnected) {
            noItemDescResId = R.string.my_mycollection_error_out_of_wifi_range_txt;
        } else {
            noItemDescResId = R.string.mv_detailview_unknown_error_txt;
        }
        mExtras.putInt("key_no_item_text",
                R.string.mv_detailview_no_information_txt);
        mExtras.putInt("key_no_item_desc", noItemDescResId);
    }

    /**
     * All three must hold, so on a device without the DTCP-IP store no item is treated as
     * downloadable DTCP-IP, and getContentUri falls back to the file URI.
     */
    private boolean isDownloadableDtcpIp() {
        return PlatformApi.DTCPIP_STORE.isAvailable() && mMetadataGetter.isDtcpIp()
                && mMetadataGetter.isDownloadable();
    }

    /**
     * The extra UNKNOWN state lets the listener tell the first callback apart from a real change.
     */
    private enum WifiDirectState {

        UNKNOWN, CONNECTED, NOT_CONNECTED;

    }
}
