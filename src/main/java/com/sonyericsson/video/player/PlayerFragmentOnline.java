/*
 * Plays streamed video, labelling the screen as streaming and reporting buffering. onViewCreated
 * shows the streaming labels, hides the normal title and gives the seek bar a buffering style.
 * onReadyToPlay stores the video data and puts its title in the streaming URL field. For live
 * content it also hides the seek bar and time labels, detaches seek listeners and shows a live
 * indicator. While live content plays, the play button shows a stop drawable instead of the usual
 * state. A buffering icon appears on onBuffering and is hidden when playback starts or pauses.
 */
package com.sonyericsson.video.player;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.VideoFragment;
import com.sonyericsson.video.player.controller.VideoData;

import java.util.Locale;

/**
 * @see VideoFragment
 *
 */
public class PlayerFragmentOnline extends PlayerFragment {

    static final String LOG_TAG = "OnlinePlayerFragment";
    /**
     * @see VideoFragment
     */
    public static final String FRAGMENT_TAG = "PlayerFragmentOnline";
    private TextView mStreamingTitle;
    private TextView mStreamingUrl;
    private VideoData mVideoData;
    private TextView mSlash;
    private Drawable mStopSelector;
    ImageView mLiveIndicator;
    private ProgressBar mBufferingIcon;

    /**
     * @see VideoFragment
     */
    public static VideoFragment newInstance() {
        PlayerFragmentOnline fragmentInstance = new PlayerFragmentOnline();
        return fragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here and reused by changePlayState and onPlaybackStarted whenever live
        // content is playing.
        mStopSelector = getResources().getDrawable(R.drawable.player_stop_selector);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStreamingUrl = (TextView)view.findViewById(R.id.streaming_url);
        mStreamingUrl.setVisibility(View.VISIBLE);

        view.findViewById(R.id.streaming_text).setVisibility(View.VISIBLE);

        mStreamingTitle = (TextView)view.findViewById(R.id.streaming_title);
        String streaming = getResources().getText(R.string.streaming).toString();
        mStreamingTitle.setText(streaming.toUpperCase(Locale.getDefault()));
        mLiveIndicator = (ImageView)view.findViewById(R.id.live_indicator);

        mVideoTitle.setVisibility(View.GONE);

        // Replaces the progress drawable with the buffering style used for streams.
        mSeekBar.setProgressDrawable(getResources()
                .getDrawable(R.drawable.player_seekbar_buffering_style));
        mBufferingIcon = (ProgressBar)view.findViewById(R.id.player_buffering_icon);

        mSlash = (TextView)mRootView.findViewById(R.id.slash);
    }

    @Override
    protected void stopSeeking(SeekBar seekBar) {
        super.stopSeeking(seekBar);
        // The seek is committed only when the drag ends, at the bar's final progress.
        mControllerWrapper.seekTo(seekBar.getProgress());
    }

    @Override
    protected void changePlayState(boolean isPlaying) {
        // Super runs unless live content is playing; for example, isPlaying true on a live stream
        // shows the stop drawable, while a pause, non-live content or no video data yet goes to
        // super.
        if (!isPlaying || mVideoData == null || !mVideoData.isLiveContent()) {
            super.changePlayState(isPlaying);
        } else {
            mPlayButton.setBackgroundDrawable(mStopSelector);
        }
    }

    @Override
    public void onReadyToPlay(VideoData videoData, boolean isPlaying) {
        sendAddControllersMessage();
        super.onReadyToPlay(videoData, isPlaying);

        mVideoData = videoData;
        mStreamingUrl.setText(mVideoData.getTitle());
        if (mVideoData.isLiveContent()) {
            mSeekBar.setVisibility(View.INVISIBLE);
            // Listeners are detached so a live stream cannot be seeked from the bar.
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setOnTouchListener(null);
            mSlash.setVisibility(View.GONE);
            mTotalTime.setVisibility(View.GONE);
            mRemainingTime.setVisibility(View.GONE);
            mLiveIndicator.setVisibility(View.VISIBLE);
            String live = getResources().getText(R.string.streaming_live).toString();
            mStreamingTitle.setText(live.toUpperCase(Locale.getDefault()));
        }
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        // This relies on onReadyToPlay having set mVideoData.
        if (mVideoData.isLiveContent()) {
            mPlayButton.setBackgroundDrawable(mStopSelector);
        }
        mBufferingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        mBufferingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBuffering() {
        // Controllers are shown while buffering; unlike the other callbacks here, super is not
        // called.
        sendShowControllersMessage(0);
        mBufferingIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }
}
