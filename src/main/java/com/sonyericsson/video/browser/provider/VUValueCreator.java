/*
 * Converts one row of a VU metadata cursor into the strings, icons and launch descriptions the
 * browser shows. Three checks classify a row. It is downloaded when it has a local video id of
 * zero or more, ABS when it carries an ABS content id, and downloadable when it lists at least one
 * download item. The nested ABS, Downloaded and Downloadable classes each build an action string,
 * a data string and an extras bundle serialized to bytes for their state. createContextMenuInfo
 * picks among these states in that order for play and information items, and their Intent and
 * ButtonIntent classes give the same triples for the row and its button. Every member is static
 * and keeps no state; isExpired also reads the system clock.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.metadata.provider.vu.VUMetadataCursorUtils;
import com.sonyericsson.video.player.PlayerIntentFactory;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUDownloadIntentHelper;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.EnumSet;

/**
 * Static class for converting VU content data to the values shown in the browser.
 */
final class VUValueCreator {

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private VUValueCreator() {
    }

    /**
     * Leaves the decision to the shared rule in BrowserValueCreator, using the row's played
     * timestamp; a null cursor is rejected before any column is read.
     */
    static int getNeverPlayedIconForVUDownloadedIfNeeded(Cursor wrappedCursor) {
        if (wrappedCursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        long time = VUMetadataCursorUtils.getPlayedTimestamp(wrappedCursor);
        return BrowserValueCreator.getNeverPlayedIconIfNeeded(time);
    }

    /**
     * ABS items decide from the stored first-playing flag rather than from a timestamp: the star
     * drawable when the flag is set, otherwise -1.
     */
    static int getNeverPlayedIconForVUABSIfNeeded(Cursor wrappedCursor) {
        if (wrappedCursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        boolean absFirstPlaying = VUMetadataCursorUtils.getAbsFirstPlaying(wrappedCursor);
        return absFirstPlaying ? R.drawable.star : -1;
    }

    /**
     * Formats the row's duration through the common play-time formatter; both arguments are
     * required.
     */
    static String createPlayTimeTextForVU(Context context, Cursor wrappedCursor) {
        if (context == null || wrappedCursor == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        int duration = VUMetadataCursorUtils.getDuration(wrappedCursor);
        return BrowserValueCreator.createPlayTimeText(context, duration);
    }

    /**
     * Joins the formatted file size and the play time with " | " between them, so "12 MB" and
     * "1:30" give "12 MB | 1:30". When either part is empty, the other part is returned alone with
     * no separator.
     */
    static String createFileSizeAndPlayTimeTextForVU(Context context, Cursor cursor) {

        String ret = StringConverter.convertSize(context, VUMetadataCursorUtils
                .getFileSize(cursor));
        String remain = createPlayTimeTextForVU(context, cursor);
        // The mark is added only when play time text exists, so an empty play time still yields
        // the size alone; when both parts exist, the mark lands right after the separator.
        if (BidiUtils.isRtlLanguage(context) && !TextUtils.isEmpty(remain)) {
            // Add RLM entity to the play time text.
            remain = "&#8207;" + remain;
        }
        // An empty size makes the result just the play time text, which may itself be empty.
        if (TextUtils.isEmpty(ret)) {
            ret += remain;
        } else {
            ret += TextUtils.isEmpty(remain) ? "" : (" | " + remain);
        }
        return ret;
    }

    /**
     * Builds a context menu holding only the requested ids that fit the row's state. Every item is
     * added as enabled with the same MIME type, and its action, data and serialized extras come
     * from the state classes below. A requested id that fits no state is left out, so the result
     * can be empty.
     */
    static BrowserContextMenuInfo createContextMenuInfo(Context context, Cursor wrappedCursor,
            EnumSet<BrowserContextMenuInfo.MenuId> items) {
        if (context == null || wrappedCursor == null || items == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        BrowserContextMenuInfo info = new BrowserContextMenuInfo();

        Resources res = context.getResources();

        // Play resumes (resumePlay true). The downloaded check runs before the ABS check, so a row
        // that is both plays the local copy.
        if (items.contains(BrowserContextMenuInfo.MenuId.PLAY)) {
            if (isDownloaded(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.PLAY,
                        res.getString(R.string.mvp_accessibility_play_txt),
                        true,
                        Downloaded.getPlaybackAction(),
                        "video/vnd.sony.mnv",
                        Downloaded.getPlaybackData(wrappedCursor),
                        Downloaded.getPlaybackExtras(wrappedCursor, true));
            } else if (isABS(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.PLAY,
                        res.getString(R.string.mvp_accessibility_play_txt),
                        true,
                        ABS.getPlaybackAction(),
                        "video/vnd.sony.mnv",
                        ABS.getPlaybackData(wrappedCursor),
                        ABS.getPlaybackExtras(wrappedCursor, true));
            }
        }

        // Uses the same targets as PLAY, but with resumePlay false so playback starts from the
        // beginning.
        if (items.contains(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING)) {
            if (isDownloaded(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                        res.getString(R.string.mv_context_list_play_beginning_txt),
                        true,
                        Downloaded.getPlaybackAction(),
                        "video/vnd.sony.mnv",
                        Downloaded.getPlaybackData(wrappedCursor),
                        Downloaded.getPlaybackExtras(wrappedCursor, false));
            } else if (isABS(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                        res.getString(R.string.mv_context_list_play_beginning_txt),
                        true,
                        ABS.getPlaybackAction(),
                        "video/vnd.sony.mnv",
                        ABS.getPlaybackData(wrappedCursor),
                        ABS.getPlaybackExtras(wrappedCursor, false));
            }
        }

        // Download is offered whenever the row has download items, whether or not it is also
        // downloaded or ABS.
        if (items.contains(BrowserContextMenuInfo.MenuId.START_DOWNLOAD)
                && isDownloadable(wrappedCursor)) {
            info.addContextMenuItem(
                    BrowserContextMenuInfo.MenuId.START_DOWNLOAD,
                    res.getString(R.string.mv_download_txt),
                    true,
                    Downloadable.getDownloadAction(),
                    "video/vnd.sony.mnv",
                    Downloadable.getDownloadData(wrappedCursor),
                    Downloadable.getDownloadExtras(wrappedCursor));
        }

        // Delete is added for any row when requested, with the local video id and title in the
        // extras; this is the same bundle Downloaded.getDeleteExtras builds.
        if (items.contains(BrowserContextMenuInfo.MenuId.DELETE_CONTENT)) {
            Bundle bundle = new Bundle();
            int id = VUMetadataCursorUtils.getLocalVideoId(wrappedCursor);
            bundle.putInt("key_video_db_id", id);
            String title = VUMetadataCursorUtils.getTitle(wrappedCursor);
            bundle.putString("key_title", title);
            byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
            info.addContextMenuItem(
                    BrowserContextMenuInfo.MenuId.DELETE_CONTENT,
                    res.getString(R.string.option_delete),
                    true,
                    "com.sonyericsson.video.action.DELETE_CONTENT",
                    "video/vnd.sony.mnv",
                    VUMetadataCursorUtils.getLocalContentUri(wrappedCursor),
                    extras);
        }

        // Downloaded and ABS rows open detail with their playback data and resumable extras. A row
        // that is only downloadable opens the detail view built from its product id instead.
        if (items.contains(BrowserContextMenuInfo.MenuId.INFORMATION)) {
            if (isDownloaded(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.INFORMATION,
                        res.getString(R.string.mv_context_list_information_txt),
                        true,
                        Downloaded.getShowDetailAction(),
                        "video/vnd.sony.mnv",
                        Downloaded.getPlaybackData(wrappedCursor),
                        Downloaded.getPlaybackExtras(wrappedCursor, true));
            } else if (isABS(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.INFORMATION,
                        res.getString(R.string.mv_context_list_information_txt),
                        true,
                        ABS.getShowDetailAction(),
                        "video/vnd.sony.mnv",
                        ABS.getPlaybackData(wrappedCursor),
                        ABS.getPlaybackExtras(wrappedCursor, true));
            } else if (isDownloadable(wrappedCursor)) {
                info.addContextMenuItem(
                        BrowserContextMenuInfo.MenuId.INFORMATION,
                        res.getString(R.string.mv_context_list_information_txt),
                        true,
                        Downloadable.getShowDetailAction(),
                        "video/vnd.sony.mnv",
                        Downloadable.getShowDetailData(wrappedCursor),
                        Downloadable.getShowDetailExtras(wrappedCursor));
            }
        }

        return info;
    }

    /**
     * Creates the first title row for a TV item.
     *
     * @param context A Context.
     * @return First title row, with the episode number if there is one.
     */
    public static String createTvTitle1(Context context, Cursor cursor) {
        String tvTitle1;
        long episodeNumber = VUMetadataCursorUtils.TvSeries.getTvEpisodeNumber(cursor);
        // An episode number below 1, such as 0, means there is no episode, so the item's own title
        // is used. From 1 upward, the series title from the TV columns is combined with the number
        // through mv_episode_number_txt; episode 3 gives that format applied to the series title
        // and 3.
        if (episodeNumber < 1) {
            tvTitle1 = VUMetadataCursorUtils.getTitle(cursor);
        } else {
            String seriesName = VUMetadataCursorUtils.TvSeries.getTitle(cursor);
            tvTitle1 = StringConverter.convertTitleWithEpisodeNumber(context, seriesName,
                    episodeNumber, R.string.mv_episode_number_txt);
        }
        return tvTitle1;
    }

    /**
     * Creates the second title row for a TV item.
     *
     * @param context A Context.
     * @return Second title row with the season, or null if there is no series name.
     */
    public static String createTvTitle2(Context context, Cursor cursor) {
        String tvTitle2;
        String seriesName = VUMetadataCursorUtils.TvSeries.getTvSeriesName(cursor);
        // With no series name there is no second row; otherwise the season order and series name
        // are formatted together.
        if (TextUtils.isEmpty(seriesName)) {
            tvTitle2 = null;
        } else {
            long seriesOrder = VUMetadataCursorUtils.TvSeries.getTvSeasonOrder(cursor);
            tvTitle2 = StringConverter.convertTitleWithSeasonString(context, seriesOrder,
                    seriesName);
        }
        return tvTitle2;
    }

    /**
     * Checks whether the current entry is downloaded or not.
     *
     * @param c The cursor.
     * @return True if the current entry is downloaded, <code>false</code> otherwise.
     */
    static boolean isDownloaded(Cursor c) {
        // Zero is a valid local id, so only a negative id marks the row as not downloaded.
        return VUMetadataCursorUtils.getLocalVideoId(c) >= 0;
    }

    /**
     * Checks whether an ABS entry is valid or not.
     *
     * @param c The cursor.
     * @return <code>true</code> if it is ABS and has a valid ABS content ID, <code>false</code>
     * otherwise
     */
    static boolean isABS(Cursor c) {
        // Any non-null content id counts, an empty one included, whereas the STREAMING_AVAILABLE
        // extra below requires a non-empty id.
        return VUMetadataCursorUtils.getAbsContentId(c) != null;
    }

    /**
     * Checks whether the current entry is downloadable or not.
     *
     * @param c The cursor.
     * @return True if the current entry is downloadable, <code>false</code> otherwise.
     */
    static boolean isDownloadable(Cursor c) {
        // Needs at least one download item; a count of zero or below means there is nothing to
        // download.
        return VUMetadataCursorUtils.getNumOfDownloadItems(c) > 0;
    }

    /**
     * Checks whether the expiration period has gone or not.
     *
     * @param expireDate The expiration time.
     * @return <code>true</code> if the expiration time has passed, <code>false</code> otherwise
     */
    static boolean isExpired(long expireDate) {
        boolean expired = false;
        // An expire date of 0 means no expiry and is never expired. Otherwise the date is compared
        // with the current time in milliseconds, and reaching it exactly already counts. With
        // expireDate equal to now, remainingTime is 0 and the result is true; with one second
        // still to go, remainingTime is 1000 and the result is false.
        if (expireDate != 0) {
            long remainingTime = expireDate - System.currentTimeMillis();
            if (remainingTime <= 0) {
                expired = true;
            }
        }
        return expired;
    }

    /**
     * Launch values for ABS streaming rows; playback goes to the streaming action with a URI built
     * from the ABS content id.
     */
    static class ABS {

        private ABS() {
        }

        /**
         * Returns the class id, not the playback URI that getPlaybackData gives.
         */
        static String getData(Cursor wrappedCursor) {
            return VUMetadataCursorUtils.getClassId(wrappedCursor);
        }

        private static String getPlaybackAction() {
            return "com.sonyericsson.video.action.ABS_STREAMING_PLAYBACK";
        }

        private static String getShowDetailAction() {
            return "com.sonyericsson.video.action.SHOW_VU_DETAIL_ABS";
        }

        /**
         * Wraps the content id in a URI through AbsUtils and returns it as text; the row is
         * expected to have passed isABS.
         */
        private static String getPlaybackData(Cursor wrappedCursor) {
            return AbsUtils.createUri(VUMetadataCursorUtils.getAbsContentId(wrappedCursor))
                    .toString();
        }

        /**
         * Gathers everything sent to the streaming player into one bundle, then serializes it so
         * it can travel as a byte array. resumePlay is the only value that varies between callers:
         * true for play and information, false for play from beginning.
         */
        private static byte[] getPlaybackExtras(Cursor wrappedCursor, boolean resumePlay) {
            Bundle bundle = new Bundle();
            bundle.putString("android.intent.extra.TITLE",
                    VUMetadataCursorUtils.getTitle(wrappedCursor));

            // The first-playing flag here is the same column that decides the star icon above.
            bundle.putBoolean("com.sonyericsson.video.extra.FIRST_TIME_PLAYING",
                    VUMetadataCursorUtils.getAbsFirstPlaying(wrappedCursor));
            bundle.putLong("com.sonyericsson.video.extra.EXPIRE_TIME_AFTER_PLAYED",
                    VUMetadataCursorUtils.getFirstExpiration(wrappedCursor));
            bundle.putString("com.sonyericsson.video.extra.MPD_URL",
                    VUMetadataCursorUtils.getAbsContentUri(wrappedCursor));
            bundle.putBoolean("com.sonyericsson.video.extra.RESUME_PLAY", resumePlay);
            bundle.putBoolean("internal_launch", true);
            bundle.putString("com.sonyericsson.video.extra.CONTENT_ID",
                    VUMetadataCursorUtils.getAbsContentId(wrappedCursor));
            bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID",
                    VUMetadataCursorUtils.getProductId(wrappedCursor));
            bundle.putLong("com.sonyericsson.video.extra.EXPIRATION",
                    VUMetadataCursorUtils.getExpireDate(wrappedCursor));
            // Streaming is marked available only for a non-empty content id.
            bundle.putBoolean("com.sonyericsson.video.extra.STREAMING_AVAILABLE", !TextUtils
                    .isEmpty(VUMetadataCursorUtils.getAbsContentId(wrappedCursor)));
            bundle.putSerializable("vu_content_type", VUContentType.Abs);

            return BrowserBundleHelper.createByteArrayFromBundle(bundle);
        }

        /**
         * Values for tapping an ABS row: playback that always resumes.
         */
        static class Intent {

            static String getAction() {
                return ABS.getPlaybackAction();
            }

            static String getData(Cursor wrappedCursor) {
                return ABS.getPlaybackData(wrappedCursor);
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return ABS.getPlaybackExtras(wrappedCursor, true);
            }

        }

        /**
         * Button values for ABS rows mirror Intent; getButtonResId returns -1 for every row.
         */
        static class ButtonIntent {

            private ButtonIntent() {
            }

            static int getButtonResId() {
                return -1;
            }

            static String getAction() {
                return ABS.getPlaybackAction();
            }

            static String getData(Cursor wrappedCursor) {
                return ABS.getPlaybackData(wrappedCursor);
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return ABS.getPlaybackExtras(wrappedCursor, true);
            }

        }

    }

    /**
     * Launch values for rows with a local copy. Playback and detail use the local content URI, and
     * an expired copy gets a delete action on its button.
     */
    static class Downloaded {

        private Downloaded() {
        }

        /**
         * Returns the same local content URI as getPlaybackData and getDeleteData.
         */
        static String getData(Cursor wrappedCursor) {
            return VUMetadataCursorUtils.getLocalContentUri(wrappedCursor);
        }

        private static String getPlaybackAction() {
            return "com.sonyericsson.video.action.START_PLAYBACK";
        }

        private static String getShowDetailAction() {
            return "com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL";
        }

        private static String getDeleteAction() {
            return "com.sonyericsson.video.action.DELETE_CONTENT";
        }

        private static String getPlaybackData(Cursor wrappedCursor) {
            return VUMetadataCursorUtils.getLocalContentUri(wrappedCursor);
        }

        private static String getDeleteData(Cursor wrappedCursor) {
            return VUMetadataCursorUtils.getLocalContentUri(wrappedCursor);
        }

        /**
         * Starts from the common play extras, with a null first argument, and adds the VU product
         * id, the expiry and the content type. If the base bundle is null, nothing is added and
         * null is passed on to serialization.
         */
        private static byte[] getPlaybackExtras(Cursor wrappedCursor, boolean resumePlay) {
            Bundle bundle = BrowserValueCreator.createPlayIntentExtras(null, resumePlay);
            if (bundle != null) {
                bundle.putString("com.sonyericsson.video.extra.PRODUCT_ID",
                        VUMetadataCursorUtils.getProductId(wrappedCursor));
                bundle.putLong("com.sonyericsson.video.extra.EXPIRATION",
                        VUMetadataCursorUtils.getExpireDate(wrappedCursor));
                bundle.putSerializable("vu_content_type",
                        VUContentType.Downloaded);
            }
            return BrowserBundleHelper.createByteArrayFromBundle(bundle);
        }

        /**
         * Carries the local video id and title for the delete action; createContextMenuInfo puts
         * the same pair in its delete item.
         */
        private static byte[] getDeleteExtras(Cursor wrappedCursor) {
            Bundle bundle = new Bundle();
            int id = VUMetadataCursorUtils.getLocalVideoId(wrappedCursor);
            bundle.putInt("key_video_db_id", id);
            String title = VUMetadataCursorUtils.getTitle(wrappedCursor);
            bundle.putString("key_title", title);
            return BrowserBundleHelper.createByteArrayFromBundle(bundle);
        }

        /**
         * Values for tapping a downloaded row: playback that resumes.
         */
        static class Intent {

            static String getAction() {
                return Downloaded.getPlaybackAction();
            }

            static String getData(Cursor wrappedCursor) {
                return Downloaded.getPlaybackData(wrappedCursor);
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return Downloaded.getPlaybackExtras(wrappedCursor, true);
            }

        }

        /**
         * The button acts only for an expired copy. Each getter returns the delete action, data or
         * extras once the expire date has passed, and null otherwise, including when the date is
         * 0. getButtonResId returns -1 for every row.
         */
        static class ButtonIntent {

            private ButtonIntent() {
            }

            static int getButtonResId(Cursor wrappedCursor) {
                return -1;
            }

            static String getAction(Cursor wrappedCursor) {
                return isExpired(VUMetadataCursorUtils.getExpireDate(wrappedCursor)) ?
                        Downloaded.getDeleteAction() : null;
            }

            static String getData(Cursor wrappedCursor) {
                return isExpired(VUMetadataCursorUtils.getExpireDate(wrappedCursor)) ?
                        Downloaded.getDeleteData(wrappedCursor) : null;
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return isExpired(VUMetadataCursorUtils.getExpireDate(wrappedCursor)) ?
                        Downloaded.getDeleteExtras(wrappedCursor) : null;
            }

        }

    }

    /**
     * Launch values for rows that can be downloaded: tapping the row opens a detail view keyed by
     * product id, and its button starts a download keyed by class id.
     */
    static class Downloadable {

        private Downloadable() {
        }

        /**
         * Returns the class id, the same value the download helper receives.
         */
        static String getData(Cursor wrappedCursor) {
            return VUMetadataCursorUtils.getClassId(wrappedCursor);
        }

        static String getDownloadAction() {
            return VUDownloadIntentHelper.getDownloadAction();
        }

        private static String getShowDetailAction() {
            return "com.sonyericsson.video.action.SHOW_VU_DETAIL_AVAILABLE";
        }

        /**
         * Download targets come from VUDownloadIntentHelper, using the row's class id.
         */
        static String getDownloadData(Cursor wrappedCursor) {
            return VUDownloadIntentHelper.getDownloadData(VUMetadataCursorUtils
                    .getClassId(wrappedCursor));
        }

        /**
         * The detail URI is built by the content plugin from a fixed provider name and the row's
         * product id.
         */
        private static String getShowDetailData(Cursor cursor) {

            return VideoContentPlugin.Items.Detail.getUri(
                    "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider",
                    VUMetadataCursorUtils.getProductId(cursor)).toString();
        }

        /**
         * The ABS flag passed to the helper is true only for a non-empty ABS content id, and the
         * content type is added before serializing.
         */
        static byte[] getDownloadExtras(Cursor wrappedCursor) {
            Bundle bundle = VUDownloadIntentHelper.getDownloadExtras(VUMetadataCursorUtils
                    .getClassId(wrappedCursor), VUMetadataCursorUtils
                    .getTitle(wrappedCursor), !TextUtils
                    .isEmpty(VUMetadataCursorUtils.getAbsContentId(wrappedCursor)),
                    VUMetadataCursorUtils.getExpireDate(wrappedCursor));
            bundle.putSerializable("vu_content_type", VUContentType.Available);
            return BrowserBundleHelper.createByteArrayFromBundle(bundle);
        }

        /**
         * Builds the same download bundle as getDownloadExtras and nests it as the third argument
         * of the show-detail extras, with an empty string as the second argument; internal_launch
         * is set on the outer bundle afterwards.
         */
        static byte[] getShowDetailExtras(Cursor cursor) {

            Bundle dlBundle = VUDownloadIntentHelper.getDownloadExtras(VUMetadataCursorUtils
                    .getClassId(cursor), VUMetadataCursorUtils
                    .getTitle(cursor), !TextUtils
                    .isEmpty(VUMetadataCursorUtils.getAbsContentId(cursor)),
                    VUMetadataCursorUtils.getExpireDate(cursor));

            dlBundle.putSerializable("vu_content_type", VUContentType.Available);

            Bundle bundle = PlayerIntentFactory.getShowDetailAvailableExtras(
                    VUMetadataCursorUtils.getProductId(cursor),
                    "",
                    dlBundle);

            bundle.putBoolean("internal_launch", true);

            return BrowserBundleHelper.createByteArrayFromBundle(bundle);
        }

        /**
         * Tapping a downloadable row opens its detail view rather than downloading.
         */
        static class Intent {

            static String getAction() {
                return Downloadable.getShowDetailAction();
            }

            static String getData(Cursor cursor) {
                return Downloadable.getShowDetailData(cursor);
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return Downloadable.getShowDetailExtras(wrappedCursor);
            }
        }

        /**
         * The button starts the download directly; getButtonResId returns -1 for every row.
         */
        static class ButtonIntent {

            private ButtonIntent() {
            }

            static int getButtonResId() {
                return -1;
            }

            static String getAction() {
                return Downloadable.getDownloadAction();
            }

            static String getData(Cursor wrappedCursor) {
                return Downloadable.getDownloadData(wrappedCursor);
            }

            static byte[] getExtras(Cursor wrappedCursor) {
                return Downloadable.getDownloadExtras(wrappedCursor);
            }

        }

    }

}
