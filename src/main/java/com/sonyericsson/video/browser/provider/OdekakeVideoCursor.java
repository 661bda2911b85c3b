/*
 * Exposes rows of the DTCP-IP store as browser items, mapping each browser column to a value
 * derived from the row's download_state and metadata. Builder collects query options and build()
 * calls create, which queries DtcpIpStore with the default projection and wraps the result; a
 * failed query yields null instead of a cursor. The constructor immediately prunes duplicate
 * suspended rows through DtcpIpServiceClient, so building the cursor can delete store content.
 * Afterwards the get*Impl overrides read the wrapped cursor's current row, re-reading the state on
 * each call so values follow the row the cursor is on.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.ImageView;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.dlna.DtcpIpItemState;
import com.sonyericsson.video.dlna.DtcpIpServiceClient;
import com.sonyericsson.video.dlna.DtcpIpStoreMetadataGetter;
import com.sonyericsson.video.dlna.OdekakeDataHelper;
import com.sonyericsson.video.dlna.OdekakeIdCreator;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class OdekakeVideoCursor extends BrowserItemsCursorWrapper {

    /**
     * Where clause when retrieving content of certain state.
     */
    private static final String ODEKAKE_VIDEO_SELECTION = "download_state='2'"
            + " OR download_state='5'"
            + " OR download_state='3'"
            + " OR download_state='4'"
            + " OR download_state='6'"
            + " OR download_state='7'";

    private final Context mContext;

    /**
     * When true, getSubTextIcon2 returns the never-played icon lookup as is, without mapping it to
     * a downloaded icon.
     */
    private final boolean mIsTopItemSelection;

    private final int mDownloadingTextColor;

    private final int mErrorMessageColor;

    /**
     * Passed into context-menu info and play-intent extras together with the cursor position; null
     * unless Builder.createPlaylistSeed was called.
     */
    private final PlaylistSeed mPlaylistSeedForSequence;

    private final IMetadataGetter mMetadataGetter;

    static class Builder {
        private final Context mContext;
        private String mSelection = ODEKAKE_VIDEO_SELECTION;
        private String mSortOrder;
        private PlaylistSeed mPlaylistSeed;
        private CancellationSignal mCancellationSignal;
        private ObserverProxy mObserverProxy;
        private boolean mIsTopItem = false;

        Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context not allowed to be null.");
            }
            mContext = context;
        }


        Builder setSelection(String selection) {
            mSelection = selection;
            return this;
        }

        Builder setSortOrder(String sortOrder) {
            mSortOrder = sortOrder;
            return this;
        }

        /**
         * The seed is built from the context at the time of this call, not at build(); without
         * this call the cursor gets a null seed.
         */
        Builder createPlaylistSeed() {
            mPlaylistSeed = OdekakeDataHelper.createSequencePlaylistSeed(mContext);
            return this;
        }

        Builder setCancellationSignal(CancellationSignal cancellationSignal) {
            mCancellationSignal = cancellationSignal;
            return this;
        }

        Builder setObserverProxy(ObserverProxy observerProxy) {
            mObserverProxy = observerProxy;
            return this;
        }

        Builder setIsTopItem(boolean isTopItem) {
            mIsTopItem = isTopItem;
            return this;
        }


        Cursor build() {
            return OdekakeVideoCursor.create(mContext,
                                             mSelection,
                                             mSortOrder,
                                             mPlaylistSeed,
                                             mCancellationSignal,
                                             mObserverProxy,
                                             mIsTopItem);
        }

    }

    private static Cursor create(Context context, String selection, String sortOrder,
            PlaylistSeed playlistSeedForSequence, CancellationSignal cancellationSignal,
            ObserverProxy observerProxy, boolean isTopItem) {

        sortOrder = OdekakeDataHelper.convertSortOrder(sortOrder);

        Cursor cursor = null;
        // Any query failure, including cancellation through the signal, is logged and leaves
        // cursor null, so create returns null rather than throwing.
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(DtcpIpStore.EXTERNAL_CONTENT_URI,
                    OdekakeDataHelper.getDefaultProjection(), selection, null, sortOrder,
                    cancellationSignal);
        } catch (Exception e) {
            Logger.e("Query error " + e.getMessage());
        }

        Cursor ret = null;
        if (cursor != null) {
            ret = new OdekakeVideoCursor(context, cursor, observerProxy, playlistSeedForSequence,
                    isTopItem);
        }

        return ret;
    }

    /**
     * Uses a DtcpIpStoreMetadataGetter over the same cursor, so metadata reads follow the wrapped
     * cursor's position.
     */
    OdekakeVideoCursor(Context context, Cursor cursor, ObserverProxy observerProxy,
            PlaylistSeed playlistSeedForSequence, boolean isTopItemSelection) {
        this(context, cursor, observerProxy, playlistSeedForSequence,
                new DtcpIpStoreMetadataGetter(cursor, context), isTopItemSelection);
    }

    OdekakeVideoCursor(Context context, Cursor cursor, ObserverProxy observerProxy,
            PlaylistSeed playlistSeedForSequence, IMetadataGetter metadataGetter,
            boolean isTopItemSelection) {
        super(cursor, observerProxy);
        mContext = context;
        mPlaylistSeedForSequence = playlistSeedForSequence;
        mMetadataGetter = metadataGetter;
        mIsTopItemSelection = isTopItemSelection;
        // Both colors are resolved once here and reused for every row.
        mErrorMessageColor = ResourceUtils.getColor(mContext, R.color.material_primary);
        mDownloadingTextColor = ResourceUtils.getColor(mContext,
                R.color.odekake_downloading_color);

        // Runs after all fields are set because deleteContent needs mContext; it walks every row,
        // so the wrapped cursor is left past its last row and readers must move it before reading.
        removeDuplicateDownloadingContent(cursor);
    }

    /**
     * Only VIEW_TYPE has a value, always NO_THUMBNAIL; every other int column reads as -1.
     */
    @Override
    int getIntImpl(ColumnName columnName) {
        int ret = -1;
        switch (columnName) {
            case VIEW_TYPE:
                ret = BrowserColumns.Item.ViewType.NO_THUMBNAIL;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        // Only ID is served, from the row's _id; other long columns, and a row without _id, give
        // -1.
        long ret = -1;
        if (ColumnName.ID.equals(columnName)) {
            ret = CursorHelper.getLong(getWrappedCursor(), "_id", -1);
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        // State is read once per call from download_state, with 0 when the column is absent, and
        // decides the coloring, the URI choice and the error text below.
        DtcpIpItemState itemState = getState();
        switch (columnName) {
            case TITLE1:
                ret = mMetadataGetter.getTitle();
                // Only ONGOING rows get the downloading color; every other state keeps the plain
                // title.
                if (itemState == DtcpIpItemState.ONGOING) {
                    ret = StringConverter.getStringWithTextColor(ret, mDownloadingTextColor);
                }
                break;
            case CONTENT_TYPE:
                ret = mMetadataGetter.getMimeType();
                break;
            case CONTENT_URI:
                // Content uri will be different on download complete
                // so if content is fully download -> odekake uri
                // not fully downloaded -> stream uri
                if (DtcpIpItemState.DOWNLOADED.equals(itemState)) {
                    ret = BrowserValueCreator.createFileUri(mMetadataGetter);
                } else {
                    Uri streamUri = mMetadataGetter.getContentUri();
                    // A row that is not downloaded and has no stream URI yields a null content
                    // URI.
                    ret = (streamUri != null) ? streamUri.toString() : null;
                }
                break;
            case THUMBNAIL_SCALE:
                ret = BrowserValueCreator.createThumbnailScaleType(mMetadataGetter);
                break;
            case THUMBNAIL_SCALE_FOR_LIST:
                ret = ImageView.ScaleType.FIT_CENTER.name();
                break;
            case SUB_TEXT1:
                ret = mMetadataGetter.getTVStation();
                break;
            case SUB_TEXT2:
                ret = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
                break;
            case SUB_TEXT1_FOR_LIST:
                ret = mMetadataGetter.getRecordedStartEndDate();
                if (itemState == DtcpIpItemState.ONGOING) {
                    ret = StringConverter.getStringWithTextColor(ret, mDownloadingTextColor);
                }
                break;
            case SUB_TEXT2_FOR_LIST:
                // Any state other than DOWNLOADED shows an error line in mErrorMessageColor from
                // getErrorMessage instead of station and play time.
                if (DtcpIpItemState.DOWNLOADED.equals(itemState)) {
                    ret = MetadataFormatter.createStationNameAndPlayTimeText(mContext,
                                                                             mMetadataGetter);
                } else {
                    ret = StringConverter.getStringWithTextColor(getErrorMessage(),
                            mErrorMessageColor);
                }
                break;
            case FONT_TYPE:
                ret = "font_type_arib";
                break;
            default:
                break;
        }
        return ret;
    }


    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        DtcpIpItemState itemState = getState();
        switch (columnName) {
            case CONTEXT_MENU_INFO:
                EnumSet<BrowserContextMenuInfo.MenuId> items;
                // Downloaded rows can be played from the start, all others offer to start the
                // download, and both can be deleted.
                if (DtcpIpItemState.DOWNLOADED.equals(itemState)) {
                    items = EnumSet.of(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                            BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
                } else {
                    items = EnumSet.of(BrowserContextMenuInfo.MenuId.START_DOWNLOAD,
                            BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
                }
                // The wrapped cursor's current position goes in with the seed, so the stored menu
                // info is tied to the row being read at this moment.
                BrowserContextMenuInfo info = BrowserValueCreator.createContextMenuInfo(mContext,
                        mMetadataGetter, null, mPlaylistSeedForSequence, getWrappedCursor()
                                .getPosition(), items);
                ret = BrowserValueCreator.createByteArrayFrom(info);
                break;
            case INTENT:
                ret = createIntentBlob();
                break;
            case BUTTON_INTENT:
                ret = createButtonIntentBlob();
                break;
            case THUMBNAIL:
                // The thumbnail is a genre picture chosen from the row's genre column, not an
                // image stored for the item.
                String genreName = CursorHelper.getString(getWrappedCursor(), "genre");
                ret = OdekakeDataHelper.getGenreThumbnail(mContext, genreName);
                break;
            case SUB_TEXT_ICON2:
            case SUB_TEXT_ICON2_FOR_LIST:
                // -1 marks no icon: a row that is not downloaded, or a top item whose lookup
                // returns -1, leaves the blob null.
                int resId = -1;
                if (DtcpIpItemState.DOWNLOADED.equals(itemState)) {
                    resId = getSubTextIcon2(columnName == ColumnName.SUB_TEXT_ICON2_FOR_LIST);
                }
                if (resId != -1) {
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
     * Downloaded rows get a playback action on the local file URI; all others get the detail
     * action on the info URI, which may be null. Both use the same MIME type and the same play
     * extras.
     */
    private byte[] createIntentBlob() {
        String intentAction;
        String intentData;
        if (DtcpIpItemState.DOWNLOADED.equals(getState())) {
            intentAction = "com.sonyericsson.video.action.START_PLAYBACK";
            intentData = BrowserValueCreator.createFileUri(mMetadataGetter);
        } else {
            intentAction = "com.sonyericsson.video.action.SHOW_VIDEO_DETAIL";
            Uri streamUri = mMetadataGetter.getInfoUri();
            intentData = (streamUri != null) ? streamUri.toString() : null;
        }

        return convertToIntentBlob(intentAction, "application/x-dtcp1", intentData,
                getPlayIntentExtras());
    }

    private Bundle getPlayIntentExtras() {
        return BrowserValueCreator.createPlayIntentExtras(mPlaylistSeedForSequence,
                true, getWrappedCursor().getPosition(), mMetadataGetter);
    }

    /**
     * The delete button targets the file URI whatever the download state, with a db id of -1 in
     * its extras.
     */
    private byte[] createButtonIntentBlob() {
        return convertToIntentBlob("com.sonyericsson.video.action.DELETE_CONTENT", null,
                BrowserValueCreator.createFileUri(mMetadataGetter),
                getDeleteIntentExtras());
    }

    private Bundle getDeleteIntentExtras() {
        Bundle extras = new Bundle();
        extras.putInt("key_video_db_id", -1);
        return extras;
    }

    /**
     * A canceled row gets the fixed canceled text; otherwise the store's result_code picks the
     * message, and a row without that column is handled as code 3.
     */
    private String getErrorMessage() {
        String message;
        if (isCanceled()) {
            message = mContext.getString(R.string.mv_tv_transfer_failed_download_canceled_txt);
        } else {
            int errorCode = CursorHelper.getInt(getWrappedCursor(), "result_code", 3);
            message = OdekakeDataHelper.getErrorMessage(mContext, errorCode);
        }
        return message;
    }

    /**
     * Compares the raw download_state with 7 directly rather than through DtcpIpItemState; a
     * missing column reads as 0 and counts as not canceled.
     */
    private boolean isCanceled() {
        int state = CursorHelper.getInt(getWrappedCursor(), "download_state", 0);
        return 7 == state;
    }

    /**
     * Get resource id for the thumbnail icon of a downloaded item.
     *
     * When this item is the top item, only the never played icon is returned.
     */
    private int getSubTextIcon2(boolean isForList) {
        int resId = BrowserValueCreator.getNeverPlayedIconForCameraIfNeeded(mMetadataGetter);
        // For a normal item, a star result from the lookup selects the starred downloaded icon and
        // any other result the plain downloaded icon; isForList picks the light_theme variant,
        // otherwise the dark_theme one.
        if (!mIsTopItemSelection) {
            if (resId == R.drawable.star) {
                if (isForList) {
                    resId = R.drawable.mv_grid_star_downloaded_light_theme_icn;
                } else {
                    resId = R.drawable.mv_grid_star_downloaded_dark_theme_icn;
                }
            } else {
                if (isForList) {
                    resId = R.drawable.mv_vu_downloaded_light_theme_icn;
                } else {
                    resId = R.drawable.mv_vu_downloaded_dark_theme_icn;
                }
            }
        }
        return resId;
    }

    private DtcpIpItemState getState() {
        // A missing download_state column reads as 0 before it is mapped to a DtcpIpItemState.
        int state = CursorHelper.getInt(getWrappedCursor(), "download_state", 0);
        return DtcpIpItemState.getItemState(state);
    }

    /**
     * Groups rows by the key OdekakeIdCreator builds from each row. Among SUSPENDED rows sharing a
     * key only the one with the largest _id survives and the others are deleted; afterwards any
     * surviving suspended row whose key also has an ONGOING row is deleted too. Example: for key k
     * with suspended ids 5 then 3 and one ongoing row, the loop deletes 3 and the final pass
     * deletes 5. Duplicate ONGOING rows are not pruned.
     */
    private void removeDuplicateDownloadingContent(Cursor cursor) {
        if (null != cursor && cursor.moveToFirst()) {
            Map<String, Long> downloadingMap = new HashMap<String, Long>();
            Map<String, Long> suspendMap = new HashMap<String, Long>();
            do {
                int state = CursorHelper.getInt(cursor, "download_state", 0);
                long id;
                DtcpIpItemState itemStat = DtcpIpItemState.getItemState(state);
                String key = OdekakeIdCreator.createFromDtcpIpStoreCursor(cursor);
                Long prevId;
                if (DtcpIpItemState.ONGOING.equals(itemStat)) {
                    id = CursorHelper.getLong(cursor, "_id", -1);
                    downloadingMap.put(key, id);
                } else if (DtcpIpItemState.SUSPENDED.equals(itemStat)) {
                    id = CursorHelper.getLong(cursor, "_id", -1);
                    // put returns the id stored earlier for this key, or null for the first
                    // suspended row of that key.
                    prevId = suspendMap.put(key, id);
                    if (prevId != null) {
                        long deleteId = prevId;
                        // The earlier id is larger, so it is put back and put returns the current
                        // id, which becomes deleteId; e.g. earlier 5, current 3 deletes 3.
                        // Otherwise the earlier, smaller or equal, id is deleted and the current
                        // one stays.
                        if (prevId > id) {
                            // Put back the larger id.
                            deleteId = suspendMap.put(key, prevId);
                        }
                        deleteContent(deleteId);
                    }
                }
            } while (cursor.moveToNext());

            // Runs after the whole scan, so an ONGOING row is matched whether it came before or
            // after its suspended counterpart.
            for (String uri : downloadingMap.keySet()) {
                Long id = suspendMap.get(uri);
                if (null != id) {
                    deleteContent(id);
                }
            }

        }
    }

    private void deleteContent(long id) {
        Uri uri = ContentUris.withAppendedId(DtcpIpStore.EXTERNAL_CONTENT_URI, id);
        DtcpIpServiceClient.deleteContent(mContext, uri);
    }

}
