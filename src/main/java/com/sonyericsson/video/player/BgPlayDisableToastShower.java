/*
 * Shows one of two short toasts when playback has been marked as paused for disabled background
 * playback. init stores the activity and registers a status listener on its
 * PlayerTransitionManager. setIsPausedForDisableBackgroundPlayback marks the pause, and show then
 * displays the toast. A player replacement or end sets the user-pause flag, which suppresses the
 * toast until reset clears both flags. destroy unregisters the listener and drops the activity,
 * after which show does nothing.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Class that show Toast when video is not played because Background play is disabled an user
 * tried to open an application.
 */
class BgPlayDisableToastShower {

    /**
     * Set by the status listener on onPlayerReplace and onEnd, and cleared only by reset.
     */
    private boolean mIsPausedByUser;
    private boolean mIsPausedForDisableBackgroundPlayback;
    private Activity mActivity;

    void init(Activity activity){
        if(activity == null){
            throw new IllegalArgumentException("activity cannot be null");
        }
        mActivity = activity;
        // If the accessor yields null, no listener is registered and mIsPausedByUser stays
        // unchanged until reset.
        PlayerTransitionManager playerTransitionManager = PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (playerTransitionManager != null) {
            playerTransitionManager.addPlayerStatusListener(mPlayerStatusListener);
        }
    }

    void destroy(){
        // A second call finds mActivity null and does nothing.
        if(null != mActivity){
            PlayerTransitionManager playerTransitionManager = PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (playerTransitionManager != null) {
                playerTransitionManager.removePlayerStatusListener(mPlayerStatusListener);
            }
            mActivity = null;
        }
    }

    void setIsPausedForDisableBackgroundPlayback(boolean value){
        mIsPausedForDisableBackgroundPlayback = value;
    }

    void show(VideoMetadata videoMetadata){
        if(mActivity == null || videoMetadata == null){
            return;
        }

        // Both conditions are needed: for example, once onEnd has fired, no toast appears even
        // with the pause flag set, until reset clears it.
        if(mIsPausedForDisableBackgroundPlayback && !mIsPausedByUser){
            final Uri uri = videoMetadata.getUri();
            // A VU check on URI and MIME type, or an ABS check on the URI, selects the message
            // that embeds the service name from VUBrandInformationAccessor.
            if(VUUtils.isVUContent(uri, videoMetadata.getMimeType())
                    || AbsUtils.isAbsContent(uri)){
                String message = mActivity.getString(R.string.mv_toast_cannot_play_sen_v_app_background_mv_vd_txt,
                        VUBrandInformationAccessor.getServiceName(mActivity, true));
                Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
                toast.show();
            } else {
                String message = mActivity.getString(R.string.mv_toast_cannot_play_drm_background_txt);
                Toast toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    void reset(){
        mIsPausedForDisableBackgroundPlayback = false;
        mIsPausedByUser = false;
    }

    /**
     * Only onPlayerReplace and onEnd change state; the other callbacks are empty.
     */
    private final PlayerTransitionManager.IPlayerStatusListener mPlayerStatusListener = new PlayerTransitionManager.IPlayerStatusListener() {

        @Override
        public void onStart(boolean isMiniPlayer) {
        }

        @Override
        public void onReadyForPlayback(Intent intent) {
        }

        @Override
        public void onModeChange(boolean isMiniPlayer) {
        }

        @Override
        public void onPlayerReplace() {
            mIsPausedByUser = true;
        }

        @Override
        public void onEnd() {
            mIsPausedByUser = true;
        }
    };
}
