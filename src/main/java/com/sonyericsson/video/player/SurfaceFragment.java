/*
 * Hosts the video surface and ties a VideoPlayerController's lifetime to it. surfaceCreated builds
 * the controller through the wrapper, with this fragment as its only listener, and
 * surfaceDestroyed or onDestroyView releases it. When the controller calls onReadyToPlay, the
 * video's width and height give an aspect ratio; that ratio and the content view's measured size
 * then set the SurfaceView's layout size. onStart and onStop pair the storage receiver and the
 * system UI listener. The saved-state flag blocks toasts and error dialogs from
 * onSaveInstanceState until the next onResume.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.IVideoActivity;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoFragment;
import com.sonyericsson.video.player.controller.MediaPlayerListenerListBuilder;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.controller.VideoData;
import com.sonyericsson.video.player.controller.VideoPlayerController;
import com.sonyericsson.video.player.settings.SoundSettings;

import java.util.List;

/**
 * Main fragment class. All video content related logic should be handled here.
 */
public class SurfaceFragment extends VideoFragment implements SurfaceHolder.Callback,
        VideoPlayerController.MediaPlayerListener, View.OnSystemUiVisibilityChangeListener {

    static final String LOG_TAG = "SurfaceFragment";

    public static final int ERROR_ALERT_DIALOG = 1;

    protected View mRootView;

    private StorageBroadcastReceiver mStorageBroadcastReceiver;
    protected SurfaceView mSurfaceView;

    private int mScreenWidth;
    private int mScreenHeight;

    private int mVideoOriginalWidth;
    private int mVideoOriginalHeight;

    /**
     * True means the surface takes the full screen width and its height comes from the aspect
     * ratio; false means full height with a derived width. Only calculateAspectRatio sets it.
     */
    private boolean mAdjustForWidth;

    /**
     * Long side over short side of the content view: width/height in landscape, height/width in
     * portrait. It is compared with mVideoAspectRatio, which is video width over height.
     */
    private double mScreenAspectRatio;

    /**
     * Falls back to 1.0 whenever the player reports a non-positive width or height.
     */
    private double mVideoAspectRatio = 1.0;

    private boolean mStretchVideo = false;

    /**
     * Read only in onCreate; later configuration changes do not update it.
     */
    private int mOrientation;

    protected SoundSettings mSoundSettings;

    /*package*/ VideoData mVideoData;

    protected final VideoControllerWrapper mControllerWrapper = new VideoControllerWrapper();

    /*package*/ Uri mVideoUri;

    protected boolean mIsOnlineContent;

    protected boolean mIsReadyToPlay;

    /**
     * Set by onSaveInstanceState and cleared in onResume. While true, the storage receiver skips
     * its toast, and playback errors other than -1085 finish the activity instead of showing a
     * dialog.
     */
    private boolean mIsSavedInstanceStateCalled = false;

    /**
     * Guards registerListeners and unregisterListeners so a repeated onStart or onStop neither
     * registers the receiver twice nor unregisters one that is absent.
     */
    private boolean mIsListenersRegistered = false;

    /**
     * surfaceCreated does nothing unless this is true; release clears it when it removes the
     * callback.
     */
    private boolean mIsSurfaceCallbackAdded = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mOrientation = getResources().getConfiguration().orientation;

        Activity activity = getActivity();

        // Lets the hardware volume keys change the music stream while this activity is focused.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = activity.getIntent();

        mVideoUri = intent.getData();

        // Fixed here for the fragment's lifetime; it decides later whether the storage receiver is
        // registered and unregistered.
        mIsOnlineContent = Utils.isOnlineContent(intent.getScheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;

        mSurfaceView = (SurfaceView)mRootView.findViewById(R.id.video_view);
        mSurfaceView.getHolder().addCallback(this);
        mIsSurfaceCallbackAdded = true;
    }

    @Override
    public void onResume() {
        mIsSavedInstanceStateCalled = false;

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        registerListeners();

        // Added again on each start because release removes this callback when the surface is
        // destroyed or the view is torn down.
        mSurfaceView.getHolder().addCallback(this);
        mIsSurfaceCallbackAdded = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only pauses; the controller itself is released when the surface is destroyed.
        mControllerWrapper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mIsSavedInstanceStateCalled = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mRootView = null;

        // If surfaceDestroyed has already released the wrapper, the wrapper's release does nothing
        // here.
        release();
    }

    private void registerListeners() {
        if (!mIsListenersRegistered) {
            Activity activity = getActivity();
            if (activity != null) {
                // Storage removal only matters for local files, so online content skips the
                // receiver.
                if (!mIsOnlineContent) {
                    mStorageBroadcastReceiver = new StorageBroadcastReceiver();
                    IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
                    filter.addAction(Intent.ACTION_MEDIA_EJECT);
                    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
                    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
                    // Media mount broadcasts carry a file URI as data, and an IntentFilter with no
                    // data scheme does not match intents that have data.
                    filter.addDataScheme("file");
                    activity.registerReceiver(mStorageBroadcastReceiver, filter);
                }

                mRootView.setOnSystemUiVisibilityChangeListener(this);

                mIsListenersRegistered = true;
            }
        }
    }

    private void unregisterListeners() {
        if (mIsListenersRegistered) {
            Activity activity = getActivity();
            if (activity != null) {
                // Same condition as registration, and mIsOnlineContent never changes after
                // onCreate, so the receiver exists exactly when this branch runs.
                if (!mIsOnlineContent) {
                    activity.unregisterReceiver(mStorageBroadcastReceiver);
                    mStorageBroadcastReceiver = null;
                }
                mRootView.setOnSystemUiVisibilityChangeListener(null);
                mIsListenersRegistered = false;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mIsSurfaceCallbackAdded) {
            Activity activity = getActivity();

            mSurfaceView.setVisibility(View.VISIBLE);

            // The controller is built first; the screen measurement that follows also sizes the
            // surface.
            create();

            updateScreenDimensions(activity);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reapplies the layout size from the current screen and aspect-ratio fields; it does not
        // re-measure the screen.
        adjustVideoSize();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void create() {
        // Keeps a live controller from being replaced when the surface is recreated without a
        // release in between.
        if (mControllerWrapper.isReleased()) {
            MediaPlayerListenerListBuilder builder = new MediaPlayerListenerListBuilder();
            // This fragment is the only listener, so every player callback reaches the methods
            // below.
            List<VideoPlayerController.MediaPlayerListener> listeners = builder.add(this).build();

            mControllerWrapper.setVideoPlayerController(new VideoPlayerController(
                    getActivity().getApplicationContext(),
                    mSurfaceView.getHolder(),
                    listeners,
                    mVideoUri,
                    mIsOnlineContent,
                    VideoConfig.createDefaultVideoConfig()
                ));
        }
    }

    private void release() {
        // Cleared first so onKeyDown ignores media keys once the controller is gone.
        mIsReadyToPlay = false;

        if (mSoundSettings != null) {
            mSoundSettings.release();
            mSoundSettings = null;
        }

        mSurfaceView.getHolder().removeCallback(this);
        mIsSurfaceCallbackAdded = false;

        mControllerWrapper.release();
    }

    protected void toggleStretchVideo() {
        mStretchVideo = !mStretchVideo;
        adjustVideoSize();
    }

    protected boolean isVideoStretched() {
        return mStretchVideo;
    }

    protected boolean showStretchButton() {
        // Tenths are compared after truncation. In landscape, a 1920x1080 screen (1.77 gives 17)
        // with 16:9 video (17) hides the button; 4:3 video (1.33 gives 13) shows it.
        return !(mOrientation == Configuration.ORIENTATION_PORTRAIT
                || mVideoAspectRatio == 0
                || ((int)Math.abs(mScreenAspectRatio * 10))
                        == ((int)Math.abs(mVideoAspectRatio * 10)));
    }

    private void adjustVideoSize() {
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // Stretch fills both dimensions and ignores the ratio. Otherwise, a 1920x1080 screen with
        // a 640x480 video has mAdjustForWidth false, so height is 1080 and width is round(1080 *
        // 1.333) = 1440.
        if (mStretchVideo) {
            params.height = mScreenHeight;
            params.width = mScreenWidth;
        } else if (mAdjustForWidth) {
            params.width = mScreenWidth;
            params.height = (int)Math.round(mScreenWidth / mVideoAspectRatio);
        } else {
            params.height = mScreenHeight;
            params.width = (int)Math.round(mScreenHeight * mVideoAspectRatio);
        }
        mSurfaceView.setLayoutParams(params);
    }

    private void updateScreenDimensions(Activity activity) {
        View v = activity.getWindow().findViewById(android.R.id.content);

        // Measures the window's content view, so the size follows system bar visibility rather
        // than the physical display.
        mScreenWidth = v.getWidth();
        mScreenHeight = v.getHeight();

        // Need to update the surface size when view measurements are changed
        mSurfaceView.getHolder().setFixedSize(mScreenWidth, mScreenHeight);

        // In landscape the stored width is forced to be the larger side before the ratio is taken;
        // the fixed surface size above still uses the unswapped values.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mScreenHeight > mScreenWidth) {
                int temp = mScreenHeight;
                mScreenHeight = mScreenWidth;
                mScreenWidth = temp;
            }
            mScreenAspectRatio = (double)mScreenWidth / (double)mScreenHeight;
        } else {
            mScreenAspectRatio = (double)mScreenHeight / (double)mScreenWidth;
        }

        // Recomputes layout at once so orientation or system UI changes take effect without
        // waiting for surfaceChanged.
        adjustVideoSize();
    }

    protected void closePlayer() {
        ((IVideoActivity)getActivity()).closePlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false until onReadyToPlay, so the activity can handle the keys normally.
        if (!mIsReadyToPlay) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The hook and play/pause keys toggle rather than force a state.
                mControllerWrapper.togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // PLAY only starts playback; it never pauses a running video.
                if (!mControllerWrapper.isPlaying()) {
                    mControllerWrapper.togglePlayPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                mControllerWrapper.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                closePlayer();
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    private final class StorageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = getActivity();
            // Skips the toast once the activity's state has been saved, until onResume clears the
            // flag.
            if (activity != null && !mIsSavedInstanceStateCalled) {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_MEDIA_EJECT) ||
                        action.equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                        action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                        action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                    int messageResource;
                    // The message names a memory card when external storage is removable, and USB
                    // storage otherwise.
                    if (Environment.isExternalStorageRemovable()) {
                        messageResource = R.string.no_memory_card;
                    } else {
                        messageResource = R.string.no_usb_storage;
                    }
                    Toast.makeText(activity,
                            activity.getResources().getString(messageResource),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public void onLoadingVideo() {
        // do nothing
    }

    @Override
    public void onReadyToPlay(VideoData videoData, boolean restart) {
        mVideoData = videoData;

        // Bound to the player's audio session; release frees it and sets the field back to null.
        mSoundSettings = new SoundSettings(getActivity().getApplicationContext(),
                mVideoData.getAudioSessionId());

        int width = mVideoData.getWidth();
        int height = mVideoData.getHeight();

        // When either dimension is not positive, the ratio becomes 1.0 but no resize runs, and
        // mAdjustForWidth keeps its old value.
        if (width > 0 && height > 0) {
            calculateAspectRatio(width, height);
        } else {
            // in case the resolution can't be retrieved
            mVideoAspectRatio = 1.0;
        }

        mIsReadyToPlay = true;
    }

    private void calculateAspectRatio(int width, int height) {
        mVideoAspectRatio = (double)width / (double)height;
        mVideoOriginalWidth = width;
        mVideoOriginalHeight = height;

        // Relies on the screen fields that updateScreenDimensions sets. For a 1920x1080 landscape
        // screen and 640x480 video: 1280 < 600 is false and 1.333 > 1.778 is false, so the height
        // is fitted.
        mAdjustForWidth = (mScreenWidth - mVideoOriginalWidth)
                < (mScreenHeight - mVideoOriginalHeight)
                || mVideoAspectRatio > mScreenAspectRatio;

        adjustVideoSize();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            // Recalculates only when the size differs from the one last recorded, so repeated
            // identical reports cause no relayout.
            boolean changed = (mVideoOriginalWidth != width) || (mVideoOriginalHeight != height);
            if (changed) {
                calculateAspectRatio(width, height);
            }
        } else {
            mVideoAspectRatio = 1.0;
        }
    }

    @Override
    public void onInfo(int id) {
        // do nothing
    }

    @Override
    public void onProgressUpdated(int millis) {
        // do nothing
    }

    @Override
    public void onPlaybackStarted() {
        // do nothing
    }

    @Override
    public void onPlaybackPaused() {
        // do nothing
    }

    @Override
    public void onBuffering() {
        // do nothing
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // do nothing
    }

    @Override
    public void onPlayBackError(int error) {
        Activity activity = getActivity();
        if (activity != null) {
            // Error code -1085 opens the DRM dialog for this URI and closes the player, whatever
            // the saved-state flag.
            if (error == -1085) {
                Utils.startDrmDialog(activity, mVideoUri.toString());
                closePlayer();
            } else if (!mIsSavedInstanceStateCalled) {
                DialogFragment fragment = PlaybackErrorFragment.newInstance(MediaCodes
                        .getErrorMessage(error));
                fragment.show(activity.getFragmentManager(), PlaybackErrorFragment.class.getName());

            } else {
                activity.finish();
            }
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // System bars appearing or hiding change the content view's size, so the screen is
        // re-measured and the surface resized.
        updateScreenDimensions(getActivity());
    }
}
