/*
 * Keeps the most recently played video in the private "USER_PREFERENCES" SharedPreferences file
 * and rebuilds from it a cached ACTION_VIEW Intent aimed at the player activity. getInstance
 * creates one process-wide instance, whose constructor starts a thread that registers the instance
 * as a preference listener, migrates older keys once, rewrites the stored URI in relative form and
 * builds the first Intent. writeLastPlayedVideoAsync stores the URI, mime type, title, a JSON
 * playlist seed, capability flags and preview thumbnail query details. When the URI key or the
 * mini-player key changes, onSharedPreferenceChanged rebuilds the Intent and passes it to each
 * registered OnChangeListener. The writer, the reader thread and getLastPlayedVideoIntent share
 * the instance lock, while the listener list has its own lock.
 */
package com.sonyericsson.video.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.metadata.provider.vu.VUMediaStore;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.VUContentPlaylistSeedParams;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUContentType;
import com.sonyericsson.video.vu.VUUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Saves last played video information in SharedPreferences
 */
public class LastPlayedVideoInfo implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of the stored migration version; migrateIfNeed reads it as -1 when absent, so a fresh or
     * older store runs migrateValues once and then records the current version.
     */
    private static final String KEY_PREVIEW_SETTINGS_PREFERENCES_VERSION = "key_preview_settings_preferences_version";

    /**
     * Raising this value makes migrateValues run again on the next start for every store whose
     * recorded version is lower.
     */
    private static final int PREVIEW_SETTINGS_PREFERENCES_VERSION = 1;

    /**
     * Projection handed to the preview thumbnail query; putThumbnailInfo stores it as a string set
     * that getPreviewThumbnailInfo turns back into an array.
     */
    private static final String[] VU_THUMBNAIL_PROJECTION = new String[] {
        "display_thumbnail"
    };

    /**
     * Stored with the projection so getPreviewThumbnailInfo does not fall back to its default
     * column name.
     */
    private static final String VU_THUMBNAIL_COLUMN = "display_thumbnail";

    private static LastPlayedVideoInfo sInstance;
    /**
     * Guards only the lazy creation of sInstance; the synchronized instance methods use the
     * instance monitor instead.
     */
    private static Object sLock = new Object();
    private final Context mContext;
    private final VideoUriConverter mVideoUriConverter;
    /**
     * Rebuilt by setParseIntent from the reader thread and from the preference change callback;
     * null whenever no URI is stored.
     */
    private Intent mParseIntent;
    /**
     * Guarded by its own monitor; onSharedPreferenceChanged copies it before notifying, so a
     * listener may add or remove listeners inside onChange without disturbing the loop.
     */
    private final List<OnChangeListener> mOnChangeListenerList = new ArrayList<OnChangeListener>();
    /**
     * Runs once per instance; started by the constructor.
     */
    private final Thread mReadAsyncThread = new Thread(new ReadAsyncRunnable());

    /**
     * The thread is started last, after mVideoUriConverter is assigned, because its run uses the
     * converter; the constructor does not wait for the read, so the intent may still be null just
     * after getInstance returns.
     */
    private LastPlayedVideoInfo(Context context) {
        mContext = context;
        mVideoUriConverter = new VideoUriConverter(mContext);
        mReadAsyncThread.start();
    }

    /**
     * Get an instance of this class and construct it from Context if this class is not created.
     * @param context An application context
     * @return An instance of this class
     * @throws IllegalArgumentException if context is null
     */
    public static LastPlayedVideoInfo getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }
        // Only the first caller's context is kept; later calls return the same instance and ignore
        // their context.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new LastPlayedVideoInfo(context);
            }
            return sInstance;
        }
    }

    /**
     * Get last played video intent.
     * @return An intent of last played video.
     */
    public synchronized Intent getLastPlayedVideoIntent() {
        // The reader thread holds this same lock while building the first intent, so a call
        // arriving during that read waits and then sees the result; a call made before the thread
        // takes the lock can get null.
        return mParseIntent;
    }

    /**
     * Save last played video information in SharedPreference.
     * @param videoUri The uri of the video to save.
     * @param mimeType The mimeType of the video to save.
     * @param title The title of the video to save.
     * @param playlistSeed The playlist seed of the video to save.
     * @param capability The capability of the video to save.
     */
    public synchronized void writeLastPlayedVideoAsync(
            Uri videoUri, String mimeType, String title, PlaylistSeed playlistSeed, Capability capability) {
        if (videoUri == null) {
            throw new IllegalArgumentException("Uri cannot be null");
        }

        // The reader thread registered this instance as a listener on this same file, so the apply
        // below can trigger onSharedPreferenceChanged and a rebuild of the cached intent.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        String parseUri = videoUri.toString();
        if (parseUri != null) {
            // The URI is stored relative and turned back into an absolute one by getAbsoluteUri in
            // setParseIntent.
            parseUri = mVideoUriConverter.getRelativeUri(parseUri);
        }
        editor.putString("uri_prefs", parseUri);
        editor.putString("mimetype_prefs", mimeType);
        editor.putString("title", title);
        // Without a seed both seed keys are cleared, so a seed from an earlier video is never read
        // back next to this URI.
        if (playlistSeed == null) {
            removePlaylistSeed(editor);
        } else {
            savePlaylistSeed(editor, playlistSeed);
        }
        // A null capability removes every capability key, so getCapability later falls back to its
        // defaults.
        putCapability(editor, capability);
        putThumbnailInfo(videoUri, editor, playlistSeed);

        // apply updates memory at once and writes to disk in the background, so this method does
        // not block on I/O.
        editor.apply();
    }

    /**
     * Only ABS content whose seed params report type 2 gets the four thumbnail keys; in every
     * other case all four are removed, and getPreviewThumbnailInfo then returns null because the
     * URI key is missing.
     */
    private void putThumbnailInfo(Uri videoUri, SharedPreferences.Editor editor, PlaylistSeed playlistSeed) {
        if (AbsUtils.isAbsContent(videoUri) &&
                (playlistSeed != null) &&
                playlistSeed.getParams().getType() == 2) {
            editor.putString("preview_thumbnail_uri_prefs",
                    VUMediaStore.Video.CONTENT_URI.toString());
            editor.putString("preview_thumbnail_selections_prefs",
                    createSelection(((VUContentPlaylistSeedParams)playlistSeed.getParams()).getProductId()));
            Set<String> projection = new HashSet<>();
            if (VU_THUMBNAIL_PROJECTION.length > 0) {
                Collections.addAll(projection, VU_THUMBNAIL_PROJECTION);
            }
            // A string set keeps no order; with the single projection column this does not matter.
            editor.putStringSet("preview_thumbnail_projectons_prefs",
                    projection);
            editor.putString("preview_thumbnail_column_prefs",
                    VU_THUMBNAIL_COLUMN);
        } else {
            editor.remove("preview_thumbnail_uri_prefs");
            editor.remove("preview_thumbnail_selections_prefs");
            editor.remove("preview_thumbnail_projectons_prefs");
            editor.remove("preview_thumbnail_column_prefs");
        }
    }

    /**
     * Example: product id ab'c gives the selection product_id= 'ab''c'.
     */
    private String createSelection(String productId) {
        // quotes inside the id are doubled so it stays one SQL string literal
        String escapedProductId = productId == null ? null : productId.replace("'", "''");
        return "product_id" + "= '"
                + escapedProductId + "'";
    }

    /**
     * Clear last played video information in SharedPreference.
     */
    public synchronized void clearLastPlayedVideoAsync() {
        // The removal uses commit, which writes to disk synchronously, so it runs inside an
        // AsyncTask; removing uri_prefs alone is enough for setParseIntent to treat the record as
        // empty and, through the change callback, set the cached intent to null.
        new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences settings = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                settings.edit().remove("uri_prefs").commit();
                return null;
            }
        }.execute();
    }

    /**
     * Check last played video of preference whether the file exists.
     *
     * @return {@code true} if the file exists.
     */
    public boolean validateLastPlayedVideo() {
        // Reads the field once so a concurrent rebuild cannot change it between the checks.
        // Outcomes: no intent gives false; an empty URI, a non-file URI or an existing file gives
        // true; a missing local file gives false and starts clearing the record.
        boolean valid = false;
        Intent intent = mParseIntent;

        if (intent != null) {
            String uriString = IntentHelper.getLastPlayedVideoUri(intent);
            // Clearing is asynchronous, so the cached intent is only replaced later by the change
            // callback; callers should rely on the return value.
            if (!TextUtils.isEmpty(uriString) &&
                    !isFileExists(mContext, Uri.parse(uriString))) {
                // The last played video doesn't exist. Remove this.
                clearLastPlayedVideoAsync();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Called when the contents of {@link SharedPreferences} are changed.
     *
     * @param sharedPrefs
     *            The {@link SharedPreferences} that received the change.
     * @param key
     *            The key of the preference that was changed, added, or removed.
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(SharedPreferences,
     *      String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // Keys other than these two do not trigger a rebuild; the rebuild still reads them, since
        // a notification for one edit comes after the whole edit is in memory.
        if ("uri_prefs".equals(key) ||
                "capability_is_mini_player_enable_prefs".equals(key)) {
             sharedPrefs = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
            setParseIntent(sharedPrefs);
            // Listeners are called outside the list lock, so a listener that blocks or calls back
            // into addListener cannot deadlock against it.
            List<OnChangeListener> onChangeListenerTemp;
            synchronized (mOnChangeListenerList) {
                onChangeListenerTemp = new ArrayList<OnChangeListener>(mOnChangeListenerList);
            }
            for (OnChangeListener listener : onChangeListenerTemp) {
                listener.onChange(mParseIntent);
            }
        }
    }

    /**
     * Add start play onChange listener.
     * @param setListenerData setListenerData the listener who want to set
     */
    public void addListener(OnChangeListener setListenerData) {
        // Null is ignored, and a listener already present (by equals) is not added again, so each
        // one is notified once per change.
        if (setListenerData != null) {
            synchronized (mOnChangeListenerList) {
                if (!mOnChangeListenerList.contains(setListenerData)) {
                    mOnChangeListenerList.add(setListenerData);
                }
            }
        }
    }

    /**
     * Remove start play onChange listener.
     * @param setListenerData setListenerData the listener who want to remove
     */
    public void removeListener(OnChangeListener setListenerData) {
        if (setListenerData != null) {
            synchronized (mOnChangeListenerList) {
                mOnChangeListenerList.remove(setListenerData);
            }
        }
    }

    /**
     * This interface contain "onChange()" method
     */
    public interface OnChangeListener{
        /**
         * Receives the rebuilt intent, or null when the stored URI has been removed.
         */
        public void onChange(Intent intent);
    }

    /**
     * make an Intent object that has what is needed for playback
     * @param sharedPrefs the sharedPreferences of the parsing data
     */
    private void setParseIntent(SharedPreferences sharedPrefs) {
        // Missing or empty URI clears the cached intent; otherwise a complete intent is built and
        // assigned only at the end.
        String uri = sharedPrefs.getString("uri_prefs", null);
        if (TextUtils.isEmpty(uri)) {
            mParseIntent = null;
        } else {
            String parseUri = mVideoUriConverter.getAbsoluteUri(uri);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName("com.sonyericsson.video", "com.sonyericsson.video.player.PlayerActivity"));

            // When mimetype_prefs is empty the separately stored seed mime type key is used
            // instead.
            String mimeType = sharedPrefs.getString("mimetype_prefs", null);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = sharedPrefs.getString("playlist_seed_mime_type", null);
            }
            intent.setDataAndType(Uri.parse(parseUri), mimeType);
            String title = sharedPrefs.getString("title", null);
            intent.putExtra(Intent.EXTRA_TITLE, title);

            String productId = sharedPrefs.getString("playlist_seed_product_id", null);
            // The product id comes from the key savePlaylistSeed writes for
            // VUContentPlaylistSeedParams seeds and is null for other seeds.
            intent.putExtra("com.sonyericsson.video.extra.PRODUCT_ID", productId);
            PreviewThumbnailInfo previewThumbnailInfo = getPreviewThumbnailInfo(sharedPrefs);
            if (previewThumbnailInfo != null) {
                intent.putExtra("PREVIEW_THUMBNAIL_INFO", previewThumbnailInfo);
            }

            // Content recognised as VU is always marked Downloaded; other content gets no content
            // type extra.
            VUContentType vuContentType = VUUtils.isVUContent(Uri.parse(parseUri), mimeType)
                    ? VUContentType.Downloaded : null;
            if (vuContentType != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("vu_content_type", vuContentType);
                intent.putExtras(bundle);
            }

            // The seed is loaded before the capability because getCapability passes it to
            // isAllowRotation.
            PlaylistSeed seed = loadPlaylistSeed(sharedPrefs);
            if (seed != null) {
                intent.putExtra("playlist_seed", seed);
            }

            Capability capability = getCapability(sharedPrefs, seed, parseUri);
            if (capability != null) {
                intent.putExtra("capability_prefs", capability);
            }
            mParseIntent = intent;
        }
    }

    /**
     * Builds thumbnail info only when the URI, selection and projection keys are all present; a
     * missing column name defaults to "thumbnail". Example: after putThumbnailInfo stored all four
     * keys, the result queries the VU video content URI for display_thumbnail rows matching
     * product_id.
     */
    private PreviewThumbnailInfo getPreviewThumbnailInfo(SharedPreferences sharedPrefs) {
        PreviewThumbnailInfo ret = null;
        String uriStr = sharedPrefs.getString(
                "preview_thumbnail_uri_prefs", null);
        String selections = sharedPrefs.getString(
                "preview_thumbnail_selections_prefs", null);
        Set<String> proj = sharedPrefs.getStringSet(
                "preview_thumbnail_projectons_prefs", null);
        String[] projection = null;
        if (proj != null) {
            // The stored set becomes an array in the set's iteration order.
            projection = proj.toArray(new String[0]);
        }
        String thumbnailColumn = sharedPrefs.getString(
                "preview_thumbnail_column_prefs", null);

        if (uriStr != null && selections != null && projection != null) {
            if (thumbnailColumn == null) {
                // should be at least a column name
                thumbnailColumn = "thumbnail";
            }
            Uri thumbUri = Uri.parse(uriStr);
            ret = PreviewThumbnailInfo.newInstance(thumbUri, projection, selections, thumbnailColumn);
        }
        return ret;
    }

    /**
     * Clears every key putCapability writes plus capability_allow_rotation_prefs, so getCapability
     * then reads only its defaults.
     */
    private void removeCapability(SharedPreferences.Editor editor) {
        editor.remove("capability_tag");
        editor.remove("capability_is_seek_every_drag_prefs");
        editor.remove("capability_is_enable_winding_prefs");
        editor.remove("capability_is_enable_buffering_prefs");
        editor.remove("capability_is_playabale_range_updatable_prefs");
        editor.remove("capability_show_vu_logo_prefs");
        editor.remove("capability_allow_rotation_prefs");
        editor.remove("capability_is_able_to_show_detail_prefs");
        editor.remove("capability_is_disable_seek_every_drag_in_playing_prefs");
        editor.remove("capability_force_playmode_prefs");
        editor.remove("capability_is_enable_background_playback_prefs");
        editor.remove("capability_is_enable_scene_search_prefs");
        editor.remove("capability_is_disable_seek_inside_prefs");
        editor.remove("capability_is_trick_play_prefs");
        editor.remove("capability_uses_network_prefs");
        editor.remove("capability_is_sharable_prefs");
        editor.remove("capability_is_channel_switch_prefs");
        editor.remove("capability_is_sec_flash_prefs");
        editor.remove("capability_is_enable_small_app_prefs");
        editor.remove("capability_is_enable_edit_movie_prefs");
        editor.remove("capability_is_mini_player_enable_prefs");
    }

    /**
     * The force play mode is stored by its toString value and read back with valueOf, so the two
     * must agree on the constant's name.
     */
    private void putCapability(SharedPreferences.Editor editor, Capability capability) {
        if (capability == null) {
            removeCapability(editor);
        } else {
            editor.putString("capability_tag", capability.getTag());
            editor.putBoolean("capability_is_seek_every_drag_prefs", capability.isSeekEveryDrag());
            editor.putBoolean("capability_is_enable_winding_prefs", capability.isEnableWinding());
            editor.putBoolean("capability_is_enable_buffering_prefs", capability.isEnableBuffering());
            editor.putBoolean("capability_is_playabale_range_updatable_prefs", capability.isPlayableRangeUpdatable());
            editor.putBoolean("capability_show_vu_logo_prefs", capability.showVULogo());
            // The detail flag is stored as the capability's answer for a null argument.
            editor.putBoolean("capability_is_able_to_show_detail_prefs", capability.isAbleToShowDetail(null));
            editor.putBoolean("capability_is_disable_seek_every_drag_in_playing_prefs", capability.isDisableSeekEveryDragInPlaying());
            editor.putString("capability_force_playmode_prefs", capability.getForcePlayMode().toString());
            editor.putBoolean("capability_is_enable_background_playback_prefs", capability.isEnableBackgroundPlayback());
            editor.putBoolean("capability_is_enable_scene_search_prefs", capability.isEnableSceneSearch());
            editor.putBoolean("capability_is_disable_seek_inside_prefs", capability.isDisableSeekInside());
            editor.putBoolean("capability_is_trick_play_prefs", capability.isEnableTrickPlay());
            editor.putBoolean("capability_uses_network_prefs", capability.usesNetwork());
            editor.putBoolean("capability_is_sharable_prefs", capability.isSharable());
            editor.putBoolean("capability_is_channel_switch_prefs", capability.isEnableChannelSwitch());
            editor.putBoolean("capability_is_sec_flash_prefs", capability.isEnableSecFlash());
            editor.putBoolean("capability_is_enable_small_app_prefs", capability.isEnableSmallApp());
            editor.putBoolean("capability_is_enable_edit_movie_prefs", capability.isEnableEditMovie());
            editor.putBoolean("capability_is_mini_player_enable_prefs", capability.isMiniPlayerEnable());
        }
    }

    /**
     * Each missing key takes the default given in its getBoolean or getString call; with no
     * capability keys stored, the tag is the local play string and, for example, seek every drag,
     * winding and background playback default to true while buffering defaults to false.
     */
    private Capability getCapability(SharedPreferences prefs, PlaylistSeed playlistSeed, String parseUri) {
        String tag = prefs.getString("capability_tag", mContext.getString(R.string.play_local));
        boolean isSeekEveryDrag = prefs.getBoolean("capability_is_seek_every_drag_prefs", true);
        boolean isEnableWinding = prefs.getBoolean("capability_is_enable_winding_prefs", true);
        boolean isEnableBuffering = prefs.getBoolean("capability_is_enable_buffering_prefs", false);
        boolean isPlayableRangeUpdatable = prefs.getBoolean("capability_is_playabale_range_updatable_prefs", false);
        boolean showVULogo = prefs.getBoolean("capability_show_vu_logo_prefs", false);
        // isAllowRotation is evaluated for the default on every call, whether or not the key is
        // stored.
        boolean allowRotation = prefs.getBoolean("capability_allow_rotation_prefs", isAllowRotation(playlistSeed, parseUri));
        boolean isAbleToShowDetail = prefs.getBoolean("capability_is_able_to_show_detail_prefs", true);
        boolean isDisableSeekEveryDragInPlaying = prefs.getBoolean("capability_is_disable_seek_every_drag_in_playing_prefs", false);
        String forcePlayMode = prefs.getString("capability_force_playmode_prefs", Capability.ForcePlayMode.PLAY_MODE_ONE.toString());
        boolean isEnableBackgroundPlayback = prefs.getBoolean("capability_is_enable_background_playback_prefs", true);
        boolean isEnableSceneSearch = prefs.getBoolean("capability_is_enable_scene_search_prefs", false);
        boolean isDisableSeekInside = prefs.getBoolean("capability_is_disable_seek_inside_prefs", false);
        boolean isTrickPlay = prefs.getBoolean("capability_is_trick_play_prefs", false);
        boolean usesNetwork = prefs.getBoolean("capability_uses_network_prefs", false);
        boolean isSharable = prefs.getBoolean("capability_is_sharable_prefs", false);
        boolean isEnableChannelSwitch = prefs.getBoolean("capability_is_channel_switch_prefs", false);
        boolean isEnableSecFlash = prefs.getBoolean("capability_is_sec_flash_prefs", false);
        boolean isEnableSmallApp = prefs.getBoolean("capability_is_enable_small_app_prefs", false);
        boolean isEnableEditMovie = prefs.getBoolean("capability_is_enable_edit_movie_prefs", false);
        boolean isMiniPlayerEnable = prefs.getBoolean("capability_is_mini_player_enable_prefs", true);

        Capability.Builder builder = new Capability.Builder(tag);
        builder.setIsSeekEveryDrag(isSeekEveryDrag)
                .setIsEnableWinding(isEnableWinding)
                .setIsEnableBuffering(isEnableBuffering)
                .setIsPlayableRangeUpdatable(isPlayableRangeUpdatable)
                .setShowVULogo(showVULogo)
                .setIsAbleToShowDetail(isAbleToShowDetail)
                .setIsDisableSeekEveryDragInPlaying(isDisableSeekEveryDragInPlaying)
                .setForcePlayMode(Capability.ForcePlayMode.valueOf(forcePlayMode))
                .setIsEnableBackgroundPlayback(isEnableBackgroundPlayback)
                .setIsEnableSceneSearch(isEnableSceneSearch)
                .setIsDisableSeekInside(isDisableSeekInside)
                .setIsEnableTrickPlay(isTrickPlay)
                .setUsesNetwork(usesNetwork)
                .setIsSharable(isSharable)
                .setIsEnableChannelSwitch(isEnableChannelSwitch)
                .setIsEnableSecFlash(isEnableSecFlash)
                .setIsEnableSmallApp(isEnableSmallApp)
                .setIsEnableEditMovie(isEnableEditMovie)
                .setIsMiniPlayerEnable(isMiniPlayerEnable);
        return builder.build();
    }

    /**
     * The seed is kept as its JSON form; the product id of a store seed also under its own key.
     */
    private void savePlaylistSeed(SharedPreferences.Editor editor, PlaylistSeed seed) {
        // The seed writes its fields inside one JSON object; if writing fails both seed keys are
        // removed and the method returns, leaving the other keys of the same edit unchanged.
        StringWriter out = new StringWriter();
        try (JsonWriter writer = new JsonWriter(out)) {
            writer.beginObject();
            seed.writePlaylistSeed(writer, mContext);
            writer.endObject();
        } catch (IOException e) {
            removePlaylistSeed(editor);
            return;
        }
        editor.putString("playlist_seed_json", out.toString());
        // The product id is kept under its own key only for VUContentPlaylistSeedParams, so
        // setParseIntent can pass it as an extra without parsing the JSON.
        if (seed.getParams() instanceof VUContentPlaylistSeedParams) {
            editor.putString("playlist_seed_product_id",
                    ((VUContentPlaylistSeedParams)seed.getParams()).getProductId());
        } else {
            editor.remove("playlist_seed_product_id");
        }
    }

    /**
     * Returns null when no JSON is stored or reading it fails; readPlaylistSeed receives both a
     * reader and the raw string.
     */
    private PlaylistSeed loadPlaylistSeed(SharedPreferences prefs) {
        String json = prefs.getString("playlist_seed_json", null);
        try {
            return json == null ? null
                    : PlaylistSeed.readPlaylistSeed(new JsonReader(new StringReader(json)), json, mContext);
        } catch (IOException e) {
            return null;
        }
    }

    private static void removePlaylistSeed(SharedPreferences.Editor editor) {
        // Both calls go to the same editor, since remove returns it.
        editor.remove("playlist_seed_json").remove("playlist_seed_product_id");
    }

    /**
     * With a seed, its params decide. Without one, a non-empty URI allows rotation unless its
     * scheme is classed as online content, and an empty URI gives false.
     */
    private boolean isAllowRotation(PlaylistSeed playlistSeed, String parseUri) {
        boolean ret = false;
        if (playlistSeed != null) {
            ret = playlistSeed.getParams().isAllowRotation();
        } else if (!TextUtils.isEmpty(parseUri)) {
            // Rotation is allowed unless the content is online
            ret = VideoTypeChecker.isOnlineContent(Uri.parse(parseUri).getScheme()) ? false : true;
        }
        return ret;
    }

    /**
     * Only URIs with no scheme or the file scheme are checked against the file system; a null URI
     * or any other scheme counts as existing. Example: /sdcard/a.mp4 has no scheme, so its path is
     * checked.
     */
    private boolean isFileExists(Context context, Uri uri) {
        boolean ret = true;

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Holds the instance lock for the whole read, so writeLastPlayedVideoAsync and
     * getLastPlayedVideoIntent wait until the first intent is built.
     */
    private class ReadAsyncRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (LastPlayedVideoInfo.this) {
                SharedPreferences sharedPrefs = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                // SharedPreferences holds listeners weakly; the static instance keeps this one
                // reachable. Registering before the commits below means they can trigger
                // onSharedPreferenceChanged as well.
                sharedPrefs.registerOnSharedPreferenceChangeListener(LastPlayedVideoInfo.this);

                migrateIfNeed(sharedPrefs);

                String uri = sharedPrefs.getString("uri_prefs", null);
                if (uri != null) {
                    // Converted to the relative form writeLastPlayedVideoAsync stores, then
                    // committed synchronously before the intent is built.
                    uri = mVideoUriConverter.getRelativeUri(uri);
                    SharedPreferences settings = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("uri_prefs", uri);
                    editor.commit();
                }

                // Built last, after migration and the URI rewrite, so the first intent reflects
                // the migrated keys.
                setParseIntent(sharedPrefs);
            }
        }

        private void migrateIfNeed(SharedPreferences prefs) {
            // Example: a store with no version reads -1, which is below 1, so migration runs; a
            // store already at 1 skips it.
            int storedVersion = prefs.getInt(KEY_PREVIEW_SETTINGS_PREFERENCES_VERSION, -1);
            if (storedVersion < PREVIEW_SETTINGS_PREFERENCES_VERSION) {
                SharedPreferences.Editor editor = prefs.edit();
                migrateValues(prefs, editor);
                // The version goes into the same commit as the migrated values, so both are
                // written together.
                editor.putInt(KEY_PREVIEW_SETTINGS_PREFERENCES_VERSION,
                        PREVIEW_SETTINGS_PREFERENCES_VERSION);
                editor.commit();
            }
        }

        private void migrateValues(SharedPreferences prefs, SharedPreferences.Editor editor) {
            // Copies the value under the older key name to the current one, defaulting to false;
            // the older key is left in place.
            boolean isPlayableRangeUpdatable = prefs.getBoolean("capability_is_progressive_playing_prefs", false);
            editor.putBoolean("capability_is_playabale_range_updatable_prefs", isPlayableRangeUpdatable);

            // The projection set is stored as a comma separated string
            Set<String> projSrc = prefs.getStringSet("playlist_seed_projection", null);
            // Example: a set holding a and b becomes "a,b," with a trailing comma, in the set's
            // iteration order; a null or empty set becomes an empty string.
            String projDst = "";
            if (projSrc != null && projSrc.size() > 0) {
                Iterator<String> iterator = projSrc.iterator();
                StringBuffer buff = new StringBuffer();
                while (iterator.hasNext()) {
                    buff.append(iterator.next() + ",");
                }
                projDst = buff.toString();
            }
            // The key keeps its name but now holds a string rather than a string set.
            editor.putString("playlist_seed_projection", projDst);
        }

    }
}
