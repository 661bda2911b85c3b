/*
 * Builds a fixed snapshot of what the playback notification needs from the current video's
 * metadata and the intent that reopens the player. The static create method checks its inputs,
 * sorts the content into a type, rewrites the now-playing intent through getNowPlaying, picks a
 * title and decides whether next/previous controls apply. It then hands all of this to the private
 * constructor, and the getters only read back the stored values. A null result means no parameters
 * are built for this video.
 */
package com.sonyericsson.video.player.service;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.VideoApplication;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.Date;

class NotificationParams {
    /**
     * Content types chosen by create. Its checks run in a fixed order, so live content is reported
     * as live even when its URI scheme would also count as online.
     */
    static final int CONTENT_TYPE_LOCAL = 0;
    static final int CONTENT_TYPE_ONLINE = 1;
    static final int CONTENT_TYPE_LIVE = 2;
    static final int CONTENT_TYPE_ODEKAKE = 3;
    static final int CONTENT_TYPE_DTCPIP = 4;
    private final String mTitle;
    private final Uri mUri;
    private final Intent mIntent;
    private final int mContentType;
    private final int mDuration;
    private final boolean mIsForceUpdate;
    private final String mMimeType;
    private final boolean mIsEnableNextPrev;

    /**
     * Returns null in three cases: the metadata or application is null, the metadata has no URI,
     * or Utils.isBackgroundPlayable rejects the video. Callers must handle null. The nowPlaying
     * intent may be changed in place by getNowPlaying.
     */
    static NotificationParams create(VideoMetadata videoMetadata, VideoApplication application,
            int duration, boolean isForceUpdate, Intent nowPlaying) {
        if (videoMetadata == null || application == null) {
            Logger.e("arguments are not allowed to be null!");
            return null;
        }
        Uri uri = videoMetadata.getUri();
        if (uri == null) {
            Logger.e("Uri is not allowed be null!");
            return null;
        }
        if (!Utils.isBackgroundPlayable(videoMetadata)) {
            return null;
        }
        // The first matching check wins: live, then online by URI scheme, then odekake by URI,
        // then DTCP-IP by MIME type. Anything else stays local.
        int type = CONTENT_TYPE_LOCAL;
        if (videoMetadata.isLiveContent()) {
            type = CONTENT_TYPE_LIVE;
        } else if (VideoTypeChecker.isOnlineContent(uri.getScheme())) {
            type = CONTENT_TYPE_ONLINE;
        } else if (VideoTypeChecker.isOdekakeContent(uri)) {
            type = CONTENT_TYPE_ODEKAKE;
        } else if (VideoTypeChecker.isDtcpIpContent(videoMetadata.getMimeType())) {
            type = CONTENT_TYPE_DTCPIP;
        }
        Intent intent = getNowPlaying(nowPlaying);
        String title = null;
        boolean isEnableNextPrev = false;
        if (intent != null) {
            title = intent.getStringExtra(Intent.EXTRA_TITLE);
            PlaylistSeed playlistSeed = intent.getParcelableExtra("playlist_seed");
            if (playlistSeed != null) {
                // Next/previous is enabled only when the seed allows sequential play and there are
                // at least two tracks. With one track the controls stay off even for a seed that
                // allows sequential play.
                if (playlistSeed.getParams().canSequencePlay()
                        && videoMetadata.getNumOfAllTracks() > 1) {
                    isEnableNextPrev = true;
                }
            }
        }
        // For camera clips with a positive date taken, the formatted date and time replaces any
        // title from the intent. A date taken of 0 keeps the intent title.
        if (videoMetadata.isCameraContent()) {
            long dateTaken = videoMetadata.getDateTaken();
            if (dateTaken > 0) {
                title = DateFormatter.formatDateAndTime(application, new Date(dateTaken));
            }
        }
        // Falls back to the metadata title when neither the intent nor the date gave a non-empty
        // title.
        if (TextUtils.isEmpty(title)) {
            title = videoMetadata.getTitle();
        }
        return new NotificationParams(title, uri, intent, type, duration, isForceUpdate,
                videoMetadata.getMimeType(), isEnableNextPrev);
    }

    /**
     * Returns the same instance it receives, so the rewrite below changes the caller's intent
     * directly. A null intent passes through as null.
     */
    private static Intent getNowPlaying(Intent intent) {
        Intent ret = intent;
        if (intent != null) {
            Capability capability = intent.getParcelableExtra("capability_prefs");
            if (capability != null && capability.isMiniPlayerEnable()) {
                // Reopen the full player through the browser when the mini player is used
                intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
                intent.setComponent(new ComponentName(
                        "com.sonyericsson.video",
                        "com.sonyericsson.video.browser.BrowserActivity"));
                intent.putExtra("internal_launch", true);
                intent.putExtra("key_start_player_mode", "full_player");
            }
        }
        return ret;
    }

    private NotificationParams(String title, Uri uri, Intent intent, int contentType,
            int duration, boolean isForceUpdate, String mimeType, boolean isEnableNextPrev) {
        mTitle = title;
        mUri = uri;
        mIntent = intent;
        mContentType = contentType;
        mIsForceUpdate = isForceUpdate;
        mDuration = duration;
        mMimeType = mimeType;
        mIsEnableNextPrev = isEnableNextPrev;
    }

    String getTitle() {
        return mTitle;
    }

    Uri getUri() {
        return mUri;
    }

    Intent getIntent() {
        return mIntent;
    }

    int getContentType() {
        return mContentType;
    }

    int getDuration() {
        return mDuration;
    }

    boolean isForceUpdate() {
        return mIsForceUpdate;
    }

    String getMimeType() {
        return mMimeType;
    }

    boolean isEnableNextPrev() {
        return mIsEnableNextPrev;
    }
}
