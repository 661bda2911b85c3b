package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserOptionMenuSettings;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SortType;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.ValueCreator;
import com.sonyericsson.video.details.LookupStartInfo;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.PlaylistSeedParams;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUUtils;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.EnumSet;

/**
 * Helper class with static methods for creating values (mainly) for the UI.
 *
 */
class BrowserValueCreator extends ValueCreator {

    /** Mime type for MP4 */
    static final String MIME_TYPE_MP4 = "video/mp4";

    /** Enum describing the different context menu types. */
    enum MenuType {
        /** Folder content. */
        FOLDER,
        /** Camera content. */
        CAMERA,
        /** Odekake content. */
        ODEKAKE,
        /** CDS content. */
        CDS,
        /** History content. */
        HISTORY
    }

    /**
     * Methods which provides folder metadata for the context menu.
     */
    interface FolderMetadataGetter {
        /**
         * Gets the folder title.
         *
         * @return the title
         */
        String getTitle();

        /**
         * Gets the folder data.
         *
         * @return the data
         */
        String getData();
    }

    /**
     * Constructor.
     */
    private BrowserValueCreator() {
    }

    /**
     * Creates a never played icon if needed. That is, if the event played time
     * value is set to 0.
     *
     * @param getter
     *            the metadata getter
     * @return never played icon if haven't been played, otherwise -1
     */
    static int getNeverPlayedIconForLocalIfNeeded(IMetadataGetter getter) {
        if (getter == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        // A played timestamp of 0 is taken to mean the item has never been played.
        return getNeverPlayedIconIfNeeded(getter.getPlayedTimestamp());
    }

    /**
     * Creates a never played icon if needed. That is, if the event played time
     * value is set to 0.
     *
     * @param timestamp
     *            the played timestamp
     * @return never played icon if haven't been played, otherwise -1
     */
    static int getNeverPlayedIconIfNeeded(long timestamp) {
        // -1 means "no icon". Callers must check for it before using the value as a drawable
        // resource id.
        int ret = -1;
        if (timestamp == 0) {
            ret = R.drawable.star;
        }
        return ret;
    }

    /**
     * Creates a never played icon if needed, using the bookmark as never played
     * indicator.
     *
     * @param getter
     *            the metadata getter
     * @return never played icon, if haven't been played, otherwise -1
     */
    static int getNeverPlayedIconForCameraIfNeeded(IMetadataGetter getter) {
        if (getter == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        int ret = -1;
        // For camera content a null bookmark, not the played timestamp, marks the item as never
        // played.
        if (getter.isBookmarkNull()) {
            ret = R.drawable.star;
        }
        return ret;
    }

    /**
     * Creates the play time text.
     *
     * @param context
     *            the context
     * @param getter
     *            the metadata getter
     * @return the formated play time
     */
    static String createPlayTimeText(Context context, IMetadataGetter getter) {
        if (context == null || getter == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        int duration = getter.getDuration();

        return createPlayTimeText(context, duration);
    }

    /**
     * Creates the play time text.
     *
     * @param context
     *            the context
     * @param duration
     *            the duration for which the formatted time is desired
     * @return the formated play time
     */
    static String createPlayTimeText(Context context, int duration) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        String ret = StringConverter.convertPlayTime(context, duration);

        return ret;
    }

    /**
     * @param getter
     *            metadata getter
     * @return file uri string
     */
    static String createFileUri(IMetadataGetter getter) {
        if (getter == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        // Stays null when the getter has no file Uri, so callers must accept a null result.
        String ret = null;
        Uri fileUri = getter.getFileUri();
        if (fileUri != null) {
            ret = fileUri.toString();
        }
        return ret;
    }

    /**
     * Creates context menu info
     *
     * @param context
     *            the context
     * @param metadataGetter
     *            the metadata getter
     * @param folderMetadataGetter
     *            the folder metadata getter
     * @param seedForSequence
     *            the playback seed
     * @param playPosition
     *            play position
     * @param items
     *            the menu ids
     * @return the menu info
     */
    static BrowserContextMenuInfo createContextMenuInfo(Context context, IMetadataGetter metadataGetter,
            FolderMetadataGetter folderMetadataGetter, PlaylistSeed seedForSequence, int playPosition,
            EnumSet<BrowserContextMenuInfo.MenuId> items) {
        if (context == null || items == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        // An entry is added only for menu ids contained in items. When metadataGetter is null,
        // every per-item entry is skipped and at most PLAYBACK_ALL can be added.
        BrowserContextMenuInfo info = new BrowserContextMenuInfo();
        Resources res = context.getResources();
        if (metadataGetter != null) {
            // Built once and shared by the CANCEL_DOWNLOAD, DELETE_CONTENT and CLEAR_METADATA
            // entries.
            byte[] browseExtras = BrowserBundleHelper.createByteArrayFromBundle(createBrowseIntentExtras(metadataGetter));
            if (items.contains(BrowserContextMenuInfo.MenuId.PLAY)) {
                Uri fileUri = metadataGetter.getFileUri();
                String uri = fileUri == null ? null : fileUri.toString();
                // PLAY passes resumePlay true, while PLAY_FROM_BEGINNING below passes false. Both
                // pass the same playPosition.
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY, res
                        .getString(R.string.mvp_accessibility_play_txt), true,
                        "com.sonyericsson.video.action.START_PLAYBACK", metadataGetter.getMimeType(), uri,
                        BrowserBundleHelper.createByteArrayFromBundle(createPlayIntentExtras(seedForSequence, true,
                                playPosition, metadataGetter)));
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING)) {
                Uri fileUri = metadataGetter.getFileUri();
                String uri = fileUri == null ? null : fileUri.toString();
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING, res
                        .getString(R.string.mv_context_list_play_beginning_txt), true,
                        "com.sonyericsson.video.action.START_PLAYBACK", metadataGetter.getMimeType(), uri,
                        BrowserBundleHelper.createByteArrayFromBundle(createPlayIntentExtras(seedForSequence, false,
                                playPosition, metadataGetter)));
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.START_DOWNLOAD)) {
                Uri dataUri = metadataGetter.getContentUri();
                String data = dataUri == null ? null : dataUri.toString();
                // Download takes its extras from the getter's download bundle rather than the
                // shared browse extras.
                Bundle bundle = metadataGetter.getDownloadExtra();
                byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.START_DOWNLOAD, res
                        .getString(R.string.mv_download_txt), true, "com.sonyericsson.video.action.DLNA_START_DOWNLOAD",
                        metadataGetter.getMimeType(), data, extras);
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.CANCEL_DOWNLOAD)) {
                Uri dataUri = metadataGetter.getContentUri();
                String data = dataUri == null ? null : dataUri.toString();
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.CANCEL_DOWNLOAD, res
                        .getString(R.string.mv_cancel_dl_txt), true, "com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD",
                        metadataGetter.getMimeType(), data, browseExtras);
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.DELETE_CONTENT)) {
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.DELETE_CONTENT, res.getString(
                        R.string.option_delete), true, "com.sonyericsson.video.action.DELETE_CONTENT", metadataGetter
                        .getMimeType(), createFileUri(metadataGetter), browseExtras);
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.INFORMATION)) {

                // With a file Uri, the detail is shown through playback. Otherwise the info Uri is
                // used, and the entry is added even if that Uri is null.
                String action;
                String uri = null;
                Uri fileUri = metadataGetter.getFileUri();
                if (fileUri != null) {
                    action = "com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL";
                    uri = fileUri.toString();
                } else {
                    action = "com.sonyericsson.video.action.SHOW_VIDEO_DETAIL";
                    Uri infoUri = metadataGetter.getInfoUri();
                    if (infoUri != null) {
                        uri = infoUri.toString();
                    }
                }
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.INFORMATION, res
                        .getString(R.string.mv_context_list_information_txt), true, action, metadataGetter
                        .getMimeType(), uri, BrowserBundleHelper.createByteArrayFromBundle(createPlayIntentExtras(
                        seedForSequence, true, playPosition, metadataGetter)));
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.LOOKUP)) {
                // The lookup passes 0 as the second LookupStartInfo argument and uses plain text
                // as its mime type instead of the item's.
                Bundle bundle = new Bundle();
                bundle.putParcelable("lookup_start_info", new LookupStartInfo(metadataGetter
                        .getDatabaseId(), 0, metadataGetter.getTitle()));
                byte[] lookupBrowseExtras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.LOOKUP, res.getString(
                        R.string.gracenote_option_lookup_info), true, "com.sonyericsson.video.action.LOOKUP", res
                        .getString(R.string.mv_type_text_plain), createFileUri(metadataGetter), lookupBrowseExtras);
            }
            if (items.contains(BrowserContextMenuInfo.MenuId.CLEAR_METADATA)) {
                // This entry is added in every case, but it is enabled only when the item already
                // has metadata.
                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.CLEAR_METADATA, res.getString(
                        R.string.gracenote_option_clear_info), metadataGetter.hasMetadata(),
                        "com.sonyericsson.video.action.CLEAR_METADATA", res.getString(R.string.mv_type_text_plain),
                        createFileUri(metadataGetter), browseExtras);
            }
        }
        // Play-all depends only on the folder getter: it starts at position 0 with no current id
        // (-1) and never resumes. It carries no mime type or data Uri.
        if (folderMetadataGetter != null && items.contains(BrowserContextMenuInfo.MenuId.PLAYBACK_ALL)) {
            String data = folderMetadataGetter.getData();
            PlaylistSeed seed = createFolderPlaylistSeed(context, data, 0, -1);
            Bundle b = createPlayAllIntentExtras(seed, false);
            byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(b);
            info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAYBACK_ALL, res.getString(
                    R.string.mvp_playmode_sequence_txt), true, "com.sonyericsson.video.action.START_PLAYBACK", null, null,
                    extras);
        }
        return info;
    }

    /**
     * Creates the extras for starting category child detail view
     *
     * @param getter
     *            the folder metadata getter
     * @param type
     *            the menu type
     * @return the category child start extras
     */
    static Bundle createCategoryChildIntentExtras(FolderMetadataGetter getter, MenuType type) {
        if (getter == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        // The category child view is opened with the folder title, the sort menu for the type, and
        // its option menu mode.
        Bundle bundle = new Bundle();
        String title = getter.getTitle();
        bundle.putString("key_title", title);
        BrowserSortMenuInfo info = createSortMenuInfo(type);
        bundle.putParcelable("key_sort_menu_info", info);
        bundle.putBoolean("key_is_category_child", true);
        int mode = getOptionMenuMode(type);
        bundle.putInt("key_option_menu_mode", mode);
        return bundle;
    }

    /**
     * Creates a {@link PlaylistSeed} for entries in a folder
     *
     * @param context
     *            the context
     * @param categoryName
     *            the folder path
     * @param currentPosition
     *            the current position
     * @param currentDbId
     *            the current db id, -1 for none
     * @return the seed for the specified folder
     */
    static PlaylistSeed createFolderPlaylistSeed(Context context, String categoryName, int currentPosition,
            int currentDbId) {
        // The playlist is ordered by the user's folder sort setting, whatever the menu type.
        PlaylistSeed seed = PlaylistSeed.createSequencePlaylistSeed(QueryType.NORMAL.getUri(),
                "_id", "uri",
                QueryType.NORMAL.getSelection(categoryName),
                QueryType.NORMAL.getSelectionArgs(categoryName),
                UserSetting.getInstance(context).getFolderSortType().getSortOrder(), currentPosition, currentDbId);
        return seed;
    }

    /**
     * Creates a {@link BrowserSortMenuInfo}
     *
     * @param type
     *            the menu type
     * @return the sort menu info
     */
    static BrowserSortMenuInfo createSortMenuInfo(MenuType type) {
        BrowserSortMenuInfo ret = new BrowserSortMenuInfo();
        // Only FOLDER, CAMERA and ODEKAKE have sort menus. CDS and HISTORY fall to default and
        // return an info with no pref key and no items. A null type throws NullPointerException at
        // the switch.
        switch (type) {
        case FOLDER:
            ret.setSortTypePrefKey("folder_sort_type_prefs");
            ret.addSortMenuItem(SortType.TITLE, R.string.mv_sort_menu_alphabetical_atoz_txt);
            ret.addSortMenuItem(SortType.DATE_ADDED_DESC, R.string.mv_sort_menu_date_added_newest_txt);
            ret.addSortMenuItem(SortType.FILE_SIZE, R.string.mv_sort_menu_filesize_largest_txt);
            ret.addSortMenuItem(SortType.DURATION, R.string.mv_sort_menu_duration_shortest_txt);
            break;
        case CAMERA:
            ret.setSortTypePrefKey("camera_sort_type_prefs");
            ret.addSortMenuItem(SortType.DATE_ADDED_ASC, R.string.mv_sort_menu_date_added_oldest_txt);
            ret.addSortMenuItem(SortType.DATE_ADDED_DESC, R.string.mv_sort_menu_date_added_newest_txt);
            ret.addSortMenuItem(SortType.FILE_SIZE, R.string.mv_sort_menu_filesize_largest_txt);
            ret.addSortMenuItem(SortType.DURATION, R.string.mv_sort_menu_duration_shortest_txt);
            break;
        case ODEKAKE:
            ret.setSortTypePrefKey("odekake_sort_type_prefs");
            ret.addSortMenuItem(SortType.TITLE, R.string.mv_sort_menu_alphabetical_atoz_txt);
            ret.addSortMenuItem(SortType.DATE_ADDED_DESC, R.string.mv_sort_menu_date_added_newest_txt);
            ret.addSortMenuItem(SortType.FILE_SIZE, R.string.mv_sort_menu_filesize_largest_txt);
            ret.addSortMenuItem(SortType.DURATION, R.string.mv_sort_menu_duration_shortest_txt);
            ret.addSortMenuItem(SortType.RECORD_TIME, R.string.mv_sort_menu_date_recorded_newest_txt);
            break;
        default:
            Logger.e("Sort type is illegal.");
            break;
        }
        return ret;
    }

    /**
     * Creates an option menu mode from menu type.
     *
     * @param type
     *            the menu type
     * @return the option menu mode
     */
    static int getOptionMenuMode(MenuType type) {
        // Mapping: CDS 2, FOLDER 3, CAMERA 4, ODEKAKE 5, HISTORY 6. Any unlisted value leaves 0. A
        // null type throws at the switch.
        int mode = BrowserOptionMenuSettings.NORMAL_MODE;
        switch (type) {
        case FOLDER:
            mode = BrowserOptionMenuSettings.FOLDER_MODE;
            break;
        case CAMERA:
            mode = BrowserOptionMenuSettings.CAMERA_MODE;
            break;
        case ODEKAKE:
            mode = BrowserOptionMenuSettings.ODEKAKE_MODE;
            break;
        case CDS:
            mode = BrowserOptionMenuSettings.CDS_MODE;
            break;
        case HISTORY:
            mode = BrowserOptionMenuSettings.HISTORY_MODE;
            break;
        default:
            break;
        }
        return mode;
    }

    /**
     * Create standard extras for play intent.
     *
     * @param seed
     *            The seed for playback
     * @param resumePlay
     *            true if resume play should be done
     * @return relevant extras
     */
    static Bundle createPlayIntentExtras(PlaylistSeed seed, boolean resumePlay) {
        Bundle b = new Bundle();
        // A null seed is simply left out. internal_launch and the resume flag are always set.
        if (seed != null) {
            b.putParcelable("playlist_seed", seed);
        }
        b.putBoolean("internal_launch", true);
        b.putBoolean("com.sonyericsson.video.extra.RESUME_PLAY", resumePlay);
        return b;
    }

    /**
     * Create standard extras for play all intent.
     *
     * @param seed
     *            The seed for playback
     * @param resumePlay
     *            true if resume play should be done
     * @return relevant extras
     */
    static Bundle createPlayAllIntentExtras(PlaylistSeed seed, boolean resumePlay) {
        Bundle b = createPlayIntentExtras(seed, resumePlay);
        // Play-all extras are the normal play extras plus the is_play_all flag.
        b.putBoolean("is_play_all", true);
        return b;
    }

    /**
     * Create standard extras for play intent.
     *
     * @param seed
     *            The seed for playback
     * @param resumePlay
     *            true if resume play should be done
     * @param playPosition
     *            the initial play position
     * @return relevant extras
     */
    static Bundle createPlayIntentExtras(PlaylistSeed seed, boolean resumePlay, int playPosition) {
        return createPlayIntentExtras(seed, resumePlay, playPosition, null);
    }

    /**
     * Create standard extras for play intent.
     *
     * @param seed
     *            The seed for playback
     * @param resumePlay
     *            true if resume play should be done
     * @param playPosition
     *            the initial play position
     * @param getter
     *            the getter, can be null
     * @return relevant extras
     */
    static Bundle createPlayIntentExtras(PlaylistSeed seed, boolean resumePlay, int playPosition, IMetadataGetter getter) {
        // The start position is set on the object returned by copy(), not on the seed passed in.
        PlaylistSeed newSeed = null;
        if (seed != null) {
            newSeed = seed.copy();
            PlaylistSeedParams params = newSeed.getParams();
            // -1 is passed as the database id when no getter is given.
            int databaseId = -1;
            if (getter != null) {
                databaseId = getter.getDatabaseId();
            }
            params.setStartPosition(playPosition, databaseId);
        }

        Bundle bundle = createPlayIntentExtras(newSeed, resumePlay);
        // VU info is appended only when a getter is supplied.
        if (bundle != null && getter != null) {
            appendVuInfo(bundle, getter);
        }
        return bundle;
    }

    /**
     * Creates the thumbnail scale type name.
     *
     * @param getter the metadata getter
     * @return the imageView scale type
     */
    static String createThumbnailScaleType(IMetadataGetter getter) {
        // getter must be non-null. VU content is fitted whole (e.g. "FIT_CENTER"), and everything
        // else is cropped to fill ("CENTER_CROP"). The enum name is returned as a string.
        return VUUtils.isVUContent(getter.getFileUri(), getter.getMimeType())
                ? ImageView.ScaleType.FIT_CENTER.name()
                : ImageView.ScaleType.CENTER_CROP.name();
    }

    /**
     * Creates extras for browser play intent
     *
     * @param getter
     *            the metadata getter, might be null
     * @return the intent extras
     */
    static Bundle createBrowseIntentExtras(IMetadataGetter getter) {
        // A null getter yields an empty bundle rather than null.
        Bundle bundle = new Bundle();
        if (getter != null) {
            int id = getter.getVideoDbId();
            Uri deleteUri = getter.getDeleteUri();
            String selection = getter.getDeleteSelection();
            bundle.putInt("key_video_db_id", id);
            bundle.putParcelable("key_delete_uri", deleteUri);
            bundle.putString("key_selection", selection);

            String title = getter.getTitle();
            bundle.putString("key_title", title);
        }
        return bundle;
    }

    /**
     * Converts a parcelable to a byte array
     *
     * @param info
     *            the parcelable to convert
     * @return the byte[], null if info is null
     */
    static byte[] createByteArrayFrom(Parcelable info) {
        byte[] ret = null;
        if (info != null) {
            // The Parcel comes from the shared pool and is recycled after marshall() has produced
            // the byte array. It is written with flags 0.
            Parcel parcel = Parcel.obtain();
            info.writeToParcel(parcel, 0);
            ret = parcel.marshall();
            parcel.recycle();
        }
        return ret;
    }

    /**
     * Creates an uri for the detail view of VU program
     *
     * @param vuAuthority
     *            the authority of the VU content plugin
     * @param wrappedCursor
     *            the wrapped cursor with VU metadata
     * @return the content uri
     */
    static Uri getDetailUri(String vuAuthority, Cursor wrappedCursor) {
        if (wrappedCursor == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        // The cursor's class id is used as the product id of the detail Uri.
        String productId = VUMetadataCursorUtils.getClassId(wrappedCursor);
        return VideoContentPlugin.Items.Detail.getUri(vuAuthority, productId);
    }

    /**
     * Combines playtime and filesize as a text
     *
     * @param context the context
     * @param getter the metadata getter
     * @return the created text
     */
    static String createFileSizeAndPlayTimeText(Context context, IMetadataGetter getter) {
        String filesize = createFileSizeText(context, getter);
        String playtime = createPlayTimeText(context, getter);
        if (BidiUtils.isRtlLanguage(context) && !TextUtils.isEmpty(playtime)) {
            // The prefix is added only for RTL languages and a non-empty play time. It goes on
            // before joining, so it sits after the " | " separator.
            playtime = "&#8207;" + playtime;
        }

        String ret;
        // Example: "12 MB" and "1:30" give "12 MB | 1:30", and an empty play time gives just "12
        // MB".
        if (TextUtils.isEmpty(filesize)) {
            ret = filesize + playtime;
        } else {
            ret = filesize +
                    (TextUtils.isEmpty(playtime) ? "" : (" | " + playtime));
        }
        return ret;
    }

    /**
     * If the {@link IMetadataGetter} has a product ID, appends the product ID,
     * the content type and expiration time to the {@link Bundle}.
     *
     * @param bundle the {@link Bundle} to add the VU info to
     * @param getter the {@link IMetadataGetter} to get VU info from
     */
    private static void appendVuInfo(Bundle bundle, IMetadataGetter getter) {
        String productId = getter.getProductId();
        // VU extras are added only when a product id exists, and the content type is then always
        // Downloaded.
        if (productId != null) {
            bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID", productId);
            bundle.putLong("com.sonyericsson.video.extra.EXPIRATION", getter.getExpireDateLong());
            bundle.putSerializable("vu_content_type", VUContentType.Downloaded);
        }
    }
}
