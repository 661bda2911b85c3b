/*
 * Reads a launch Intent once in the constructor and keeps its data URI, extras bundle and selected
 * playback fields as immutable values behind package-private getters. Several fields try a
 * namespaced key first and fall back to a short key. Missing values become null, -1 or true,
 * depending on the field. The content ID falls back to one derived from the data URI through
 * AbsUtils. The service info object is built only when both the beacon token and the beacon URL
 * are non-empty.
 */
package com.sonyericsson.video.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.player.abs.AbsUtils;

public final class IntentExtraMetadata {
    private final Bundle mExtraBundle;
    private final int mStartPosition;
    private final String mTitle;
    private final int mEpisode;
    private final String mSeason;
    private final String mSeries;
    private final boolean mIsInternalLaunch;
    private final boolean mIsResumePlay;
    private final String mMpdUrl;
    private final long mFileSize;
    private final String mContentId;
    private final String mProductId;
    private final String mActionToken;
    private final String mCurrentPageUrl;
    private final AbsServiceInfo mAbsServiceInfo;
    private final int mLaunchedFrom;
    private final Uri mUri;

    /**
     * A null intent throws IllegalArgumentException; every value is read here, so later changes to
     * the intent are not seen by the getters.
     */
    IntentExtraMetadata(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }

        mUri = intent.getData();
        mExtraBundle = intent.getExtras();
        mIsInternalLaunch = intent.getBooleanExtra("internal_launch",
                false);
        // -1 when the start position extra is absent.
        mStartPosition =
            intent.getIntExtra("com.sonyericsson.video.extra.START_POSITION", -1);
        mTitle = retrieveExtraTitle(intent);
        mEpisode = retrieveExtraEpisode(intent);
        mSeason = retrieveExtraSeason(intent);
        mSeries = retrieveExtraSeries(intent);
        mIsResumePlay = retrieveExtraResumePlay(intent);
        mMpdUrl = retrieveExtraMpdUrl(intent);
        mFileSize = retrieveExtraSize(intent);
        mContentId = retrieveContentId(intent);
        mProductId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
        mAbsServiceInfo = retrieveAbsServiceInfo(intent);
        mActionToken = intent.getStringExtra("vu_action_token");
        mCurrentPageUrl = intent.getStringExtra("vu_current_page_url");
        // -1 when the extra is absent.
        mLaunchedFrom = intent.getIntExtra("vu_launched_from", -1);
    }

    Uri getUri() {
        return mUri;
    }

    /* package */int getStartPosition() {
        return mStartPosition;
    }

    /* package */String getTitle() {
        return mTitle;
    }

    /* package */int getEpisode() {
        return mEpisode;
    }

    /* package */String getSeason() {
        return mSeason;
    }

    /* package */String getSeries() {
        return mSeries;
    }

    /* package */Bundle getExtraBundle() {
        return mExtraBundle;
    }

    /* package */boolean getIsInternalLaunch() {
        return mIsInternalLaunch;
    }

    /* package */boolean getIsResumePlay() {
        return mIsResumePlay;
    }

    /* package */String getMpdUrl() {
        return mMpdUrl;
    }

    /* package */long getFileSize() {
        return mFileSize;
    }

    /* package */String getContentId() {
        return mContentId;
    }

    /* package */String getProductId() {
        return mProductId;
    }

    /* package */AbsServiceInfo getAbsServiceInfo() {
        return mAbsServiceInfo;
    }

    /* package */String getActionToken() {
        return mActionToken;
    }

    /* package */String getCurrentPageUrl() {
        return mCurrentPageUrl;
    }

    /* package */int getLaunchedFrom() {
        return mLaunchedFrom;
    }
    private static String retrieveExtraTitle(Intent intent) {
        // The standard title extra wins; "title" is the fallback, and the result is null if
        // neither key is present.
        String title = intent.getStringExtra("android.intent.extra.TITLE");
        if (title == null) {
            title = intent.getStringExtra("title");
        }
        return title;
    }

    private static int retrieveExtraEpisode(Intent intent) {
        // -1 when the episode extra is absent, while season and series come back as strings and
        // are null when missing.
        return intent.getIntExtra("vu_episode_number", -1);
    }

    private static String retrieveExtraSeason(Intent intent) {
        return intent.getStringExtra("vu_season_number");
    }

    private static String retrieveExtraSeries(Intent intent) {
        return intent.getStringExtra("vu_series_name");
    }

    private static boolean retrieveExtraResumePlay(Intent intent) {
        boolean isResume;
        // hasExtra is checked because a boolean cannot be null; when neither key is present the
        // result defaults to true, so resume is on unless explicitly turned off, for example
        // "resume_play" set to false with no namespaced key.
        if (intent.hasExtra("com.sonyericsson.video.extra.RESUME_PLAY")) {
            isResume = intent.getBooleanExtra("com.sonyericsson.video.extra.RESUME_PLAY", true);
        } else {
            isResume = intent.getBooleanExtra("resume_play", true);
        }
        return isResume;
    }

    private static String retrieveExtraMpdUrl(Intent intent) {
        String mpdUrl = intent.getStringExtra("com.sonyericsson.video.extra.MPD_URL");
        if (mpdUrl == null) {
            mpdUrl = intent.getStringExtra("mpd_url");
        }
        return mpdUrl;
    }

    private static long retrieveExtraSize(Intent intent) {
        long fileSize = intent.getLongExtra("com.sonyericsson.video.extra.SIZE", -1);
        // -1 marks the namespaced key as absent, so a namespaced value explicitly set to -1 also
        // falls through to the "size" key.
        if (fileSize == -1) {
            fileSize = intent.getLongExtra("size", -1);
        }
        return fileSize;
    }

    private static String retrieveContentId(Intent intent) {
        String contentId = intent.getStringExtra("com.sonyericsson.video.extra.CONTENT_ID");
        if (contentId == null) {
            // When no explicit content ID is given, it is derived from the intent's data URI.
            contentId = AbsUtils.getContentId(intent.getData());
        }
        return contentId;
    }

    private static AbsServiceInfo retrieveAbsServiceInfo(Intent intent) {
        AbsServiceInfo absServiceInfo = null;
        Bundle bundle = intent.getExtras();

        // Returns null unless extras exist and both the beacon token and the beacon URL are
        // non-empty.
        if ((bundle == null) || TextUtils.isEmpty(bundle.getString("vu_beacon_token"))
                || TextUtils.isEmpty(bundle.getString("vu_beacon_url"))) {
            return absServiceInfo;
        }
        AbsServiceInfo.Builder absServiceInfoBuilder = new AbsServiceInfo.Builder();
        absServiceInfoBuilder.setBeaconUrl(bundle.getString("vu_beacon_url"));
        absServiceInfoBuilder.setBeaconToken(bundle.getString("vu_beacon_token"));
        // The MPD URL here comes only from the namespaced key, without the "mpd_url" fallback that
        // retrieveExtraMpdUrl uses.
        absServiceInfoBuilder.setMpdUrl(bundle.getString(
            "com.sonyericsson.video.extra.MPD_URL"));
        // Missing boolean and int extras read as false and 0 through Bundle's defaults, not -1 as
        // in the other int fields.
        absServiceInfoBuilder.setAllowPlay(bundle.getBoolean("vu_allow_play"));
        absServiceInfoBuilder.setPosition(bundle.getInt("vu_start_position"));
        absServiceInfoBuilder.setAudioTrackIndex(bundle.getInt("vu_audio_track_index"));
        absServiceInfoBuilder.setTextTrackIndex(bundle.getInt("vu_text_track_index"));
        absServiceInfoBuilder.setAccountId(bundle.getString("vu_account_id"));
        absServiceInfoBuilder.setHashedAccountId(bundle.getString("vu_hashed_account_id"));
        absServiceInfoBuilder.setLanguageCode(bundle.getString("vu_language_code"));
        absServiceInfoBuilder.setCountryCode(bundle.getString("vu_country_code"));

        return absServiceInfoBuilder.build();

    }
}
