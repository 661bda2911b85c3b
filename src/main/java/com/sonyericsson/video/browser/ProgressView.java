/*
 * A header view holding a progress bar that appears while metadata is downloading and disappears
 * when the download finishes or the online setting no longer allows it. While attached to a window
 * it listens for download broadcasts through an inner receiver; each progress broadcast with a
 * positive total fades the view in and sets the bar to a percentage. A user-setting listener,
 * registered in the constructor and removed on detach, hides the view when either of two
 * preferences changes and the setting check then returns false. Visibility only toggles between
 * VISIBLE and INVISIBLE, so the view keeps its layout space while hidden.
 */
package com.sonyericsson.video.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.MetadataService;

public class ProgressView extends RelativeLayout {

    private final ProgressBar mLoadingBar;
    private final MetadataDownloadProgressReceiver mMetadataDownloadProgressReceiver;
    private final Animation mHeaderFadeInAnimation;
    private final Animation mHeaderFadeOutAnimation;

    private final UserSetting mUserSetting;
    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {
        @Override
        public void onSharedPreferenceChanged(final String key) {
            // Only the two keys that affect whether network use is allowed trigger a check; other
            // preference changes are ignored.
            if ("online_mode_prefs".equals(key)
                    || "is_network_usage_accepted_prefs".equals(key)) {
                onOnlineModeChanged(mUserSetting.isGracenoteEnabled());
            }
        }
    };

    public ProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_view, this);
        mLoadingBar = (ProgressBar)findViewById(R.id.loading_bar);
        setBackgroundResource(R.drawable.loading_bar_background);

        mHeaderFadeInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in);
        mHeaderFadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_out);
        mMetadataDownloadProgressReceiver = new MetadataDownloadProgressReceiver();

        mUserSetting = UserSetting.getInstance(context);
        mUserSetting.addListener(mUserSettingListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered here and unregistered in onDetachedFromWindow, so broadcasts are received
        // only while the view is attached.
        getContext().registerReceiver(mMetadataDownloadProgressReceiver,
                MetadataService.getMetadataDownloadProgressIntentFilter());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mUserSetting.removeListener(mUserSettingListener);
        getContext().unregisterReceiver(mMetadataDownloadProgressReceiver);
    }

    void onOnlineModeChanged(final boolean isOnline) {
        // Going online does not show the header by itself; it appears with the next progress
        // broadcast.
        if (!isOnline) {
            hideLoadingHeader();
        }
    }

    void showLoadingHeader() {
        // Only an INVISIBLE view is faded in, so repeated progress broadcasts do not restart the
        // animation; the setting check keeps the header hidden when offline.
        if (getVisibility() == INVISIBLE && mUserSetting.isGracenoteEnabled()) {
            setAnimation(mHeaderFadeInAnimation);
            setVisibility(VISIBLE);
        }
    }

    void hideLoadingHeader() {
        // Does nothing unless currently VISIBLE, so repeated finish broadcasts or setting changes
        // do not replay the fade-out.
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            setAnimation(mHeaderFadeOutAnimation);
        }
    }

    private class MetadataDownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_PROGRESS")) {
                final int totalSize =
                        intent.getIntExtra("metadata_download_total", 0);
                final int downloadProgress =
                        intent.getIntExtra("metadata_download_count", 0);
                // A zero or missing total (the extra defaults to 0) is skipped, which also avoids
                // dividing by zero.
                if (totalSize > 0) {
                    showLoadingHeader();
                    // Converts the count to a percent with integer arithmetic, e.g. 3 of 8 gives
                    // 300 / 8 = 37, matching the ProgressBar default maximum of 100.
                    mLoadingBar.setProgress((downloadProgress * 100) / totalSize);
                }
            } else if (action.equals("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_FINISHED")) {
                hideLoadingHeader();
            }
        }
    }
}
