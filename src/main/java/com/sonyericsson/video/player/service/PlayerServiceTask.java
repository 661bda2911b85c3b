package com.sonyericsson.video.player.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.Capability;
import com.sonyericsson.video.player.PlaylistSeed;
import com.sonyericsson.video.player.controller.AudioFocusController;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.MediaPlayerHandler;
import com.sonyericsson.video.player.controller.SetDisplaySafeCaller;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.engine.states.State;

import java.util.concurrent.CountDownLatch;

/**
 * Abstract class for handling Service Tasks.
 */
abstract class PlayerServiceTask {

    /**
     * Executes the main task.
     * @return If this return value is true, the {@link #onPostExecute()} will be executed after this.
     *         If false, {@link #onPostExecute()} will not be executed.
     */
    abstract boolean execute();

    /**
     * Executes after {@link #execute()}.
     * Note that this function may not be executed depending on the return value of
     * {@link #execute()}.
     */
    abstract void onPostExecute();

    /**
     * Releases task for controller
     * @param controller The {@link VideoPlayerController} to release.
     * @param isForce true if should force release.
     * @return If release was successful the return value will be true;
     */
    private static boolean releasePlayer(VideoPlayerController controller, boolean isForce) {
        // Returns false for a null controller, or when a non-forced release finds the controller
        // playing. In both cases the controller is left untouched.
        boolean released = false;
        if (controller != null) {
            boolean toRelease = true;
            if (!isForce) {
                // If isPlaying() throws RemoteException, toRelease stays true and the controller
                // is released anyway.
                try {
                    if (controller.isPlaying()) {
                        toRelease = false;
                    }
                } catch (RemoteException e) {
                    // This method cannot be invoked on the dead controller.
                    // So ignore this exception.
                    Logger.e("isPlaying() is failed. " + e.getMessage());
                }
            }

            // A forced release skips the isPlaying() check, so a non-null controller is always
            // released.
            if (toRelease) {
                controller.release();
                released = true;
            }
        }

        return released;
    }

    /**
     * Checks if there currently any listeners attached.
     * @param notifier
     * @return boolean should return true if listeners are attached
     */
    static boolean isAttached(VideoPlayerServiceListenerNotifier notifier) {
        // notifier must not be null.
        return !notifier.isListenerEmpty();
    }

    /**
     * Control Type Task.
     */
    abstract static class PlayerControllerTask extends PlayerServiceTask {
        private final VideoPlayerController mController;
        private final AudioFocusController mAudioFocusController;
        private final MediaPlayerHandler mPlayerHandler;

        /**
         * Contructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller. this could be null
         * if not using this.
         */
        PlayerControllerTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController) {
            // audioFocusController may be null only for subclasses that never dereference it.
            mController = controller;
            mAudioFocusController = audioFocusController;
            mPlayerHandler = playerHandler;
        }

        /**
         * Body implementation. see {@link PlayerControllerTask#execute} for detail.
         * @return false;
         */
        @Override
        boolean execute() {
            // Tasks aimed at a released controller are dropped silently. mController must not be
            // null. Returning false means onPostExecute never runs for any PlayerControllerTask.
            if (!mController.isReleased()) {
                execute(mController, mPlayerHandler, mAudioFocusController);
            }
            return false;
        }

        /**
         * Do nothing.
         */
        @Override
        void onPostExecute() {
            // do nothing.
        }

        /**
         * Will be implemented in subclasses.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        abstract void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController);
    }

    /**
     * Execute play task.
     */
    static class PlayTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        PlayTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // audioFocusController must not be null for this task. The playing flag is set only
            // after focus is granted. When focus is refused, the same what (3) that PauseTask
            // sends is queued, and the flag is left unchanged.
            if (audioFocusController.setPlaying(true)) {
                controller.setIsPlaying(true);
                playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PLAY);
            } else {
                playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                controller.showAudioErrorToast();
            }
        }
    }

    /**
     * Execute pause task.
     */
    static class PauseTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        PauseTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
        }
    }

    /**
     * Execute rewind task.
     */
    static class RewindTask extends PlayerControllerTask {

        private final float mSpeed;
        private final boolean mIsMute;
        private final boolean mIsPlayback;
        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param speed speed of playing
         * @param isMute mute or not
         * @param isPlayback playback or not. used for controller.
         */
        RewindTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, float speed,
                boolean isMute, boolean isPlayback) {
            super(controller, playerHandler, audioFocusController);
            mSpeed = speed;
            mIsMute = isMute;
            mIsPlayback = isPlayback;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // Packed as [Float speed, Boolean mute, Boolean playback]. Any code reading obj
            // depends on this order, which FastforwardTask shares.
            Object[] obj = {mSpeed, mIsMute, mIsPlayback};
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_REWIND, obj);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute fast forward task.
     */
    static class FastforwardTask extends PlayerControllerTask {

        private final float mSpeed;
        private final boolean mIsMute;
        private final boolean mIsPlayback;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param speed speed of playing
         * @param isMute mute or not
         * @param isPlayback playback or not. used for controller.
         */
        FastforwardTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, float speed,
                boolean isMute, boolean isPlayback) {
            super(controller, playerHandler, audioFocusController);
            mSpeed = speed;
            mIsMute = isMute;
            mIsPlayback = isPlayback;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // Same layout as RewindTask: [Float speed, Boolean mute, Boolean playback].
            Object[] obj = {mSpeed, mIsMute, mIsPlayback};
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_FASTFORWARD, obj);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute stop winding task.
     */
    static class StopWindingTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        StopWindingTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_STOPWINDING);
        }
    }

    /**
     * Execute next chapter task.
     */
    static class NextChapterTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        NextChapterTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_NEXT_CHAPTER);
        }
    }

    /**
     * Execute prev chapter task.
     */
    static class PrevChapterTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        PrevChapterTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PREV_CHAPTER);
        }
    }

    /**
     * Execute flash forward task.
     */
    static class FlashForwardTask extends PlayerControllerTask {

        private final int mSpan;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param span span to skip forward
         */
        FlashForwardTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int span) {
            super(controller, playerHandler, audioFocusController);
            mSpan = span;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The span travels in arg1; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_FLASH_FORWARD, mSpan, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute flash rewind task.
     */
    static class FlashRewindTask extends PlayerControllerTask {

        private final int mSpan;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param span span to skip backward
         */
        FlashRewindTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int span) {
            super(controller, playerHandler, audioFocusController);
            mSpan = span;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The span travels in arg1 and is not negated here; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_FLASH_REWIND, mSpan, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute request channel info task.
     */
    static class RequestChannelInfoTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        RequestChannelInfoTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_REQUEST_CHANNEL_INFO);
        }
    }

    /**
     * Execute request switch channel task.
     */
    static class RequestSwitchChannelTask extends PlayerControllerTask {

        private final int mChannelIndex;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        RequestSwitchChannelTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int channelIndex) {
            super(controller, playerHandler, audioFocusController);
            mChannelIndex = channelIndex;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The channel index travels in arg1; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_REQUEST_SWITCH_CHANNEL,
                    mChannelIndex, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute set playback control task.
     */
    static class MediaPlaybackControlActionTask extends PlayerControllerTask {

        private final int mAction;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param action key action for playback control
         */
        MediaPlaybackControlActionTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                int action) {
            super(controller, playerHandler, audioFocusController);
            mAction = action;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The key action travels in arg1; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(
                    MediaPlayerHandler.MSG_MEDIA_PLAYBACK_CONTROL_ACTION,
                    mAction, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Execute set subtitle visible/invisible.
     */
    static class SetSubtitleVisibilityTask extends PlayerControllerTask {

        private final boolean mVisible;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param visibility subtitle visibility
         */
        SetSubtitleVisibilityTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                boolean visibility) {
            super(controller, playerHandler, audioFocusController);
            mVisible = visibility;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The visibility travels as a boxed Boolean in obj, not in arg1.
            Message msg = playerHandler.obtainMessage(
                    MediaPlayerHandler.MSG_ACTION_SET_SUBTITLE_VISIBILITY, Boolean.valueOf(mVisible));
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to add listener.
     */
    static class AddListenerTask extends PlayerControllerTask {

        /**
         * Interface for Controller.
         */
        interface AddListenerCallback {
            /**
             * Callback function after listener has been added
             */
            void onAddListenerCallback();
        }

        private final VideoPlayerControllerListenerNotifier mNotifier;
        private final VideoPlayerControllerListener mListener;
        private final AddListenerCallback mCallback;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param notifier VideoPlayerControllerListenerNotifier used for callbacks between
         * service and controller
         * @param listener
         * @param audioFocusController Audio focus controller.
         */
        AddListenerTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                VideoPlayerControllerListenerNotifier notifier,
                VideoPlayerControllerListener listener, AddListenerCallback callback) {
            super(controller, playerHandler, audioFocusController);
            mNotifier = notifier;
            mListener = listener;
            mCallback = callback;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The callback runs right after the listener is added, on the same thread. mCallback
            // must not be null.
            mNotifier.addListener(mListener);
            mCallback.onAddListenerCallback();
        }
    }

    /**
     * Class to remove listener.
     */
    static class RemoveListenerTask extends PlayerControllerTask {

        private final VideoPlayerControllerListenerNotifier mNotifier;
        private final VideoPlayerControllerListener mListener;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param notifier VideoPlayerControllerListenerNotifier used for callbacks between
         * service and controller
         * @param listener the listener to remove.
         * @param audioFocusController Audio focus controller.
         */
        RemoveListenerTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                VideoPlayerControllerListenerNotifier notifier,
                VideoPlayerControllerListener listener) {
            super(controller, playerHandler, audioFocusController);
            mNotifier = notifier;
            mListener = listener;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // Runs only while the controller is not released, because the base execute() skips
            // this body otherwise.
            mNotifier.removeListener(mListener);
        }
    }

    /**
     * Class to destroy.
     */
    static class DestroyTask extends PlayerServiceTask {

        private final VideoPlayerControllerHolder mControllerHolder;
        private final HandlerThread mHandlerThread;

        /**
         * Constructor.
         * @param controllerHolder PlayerHolder class for releasing controllers
         * @param handlerThread Service task thread used to run the task
         */
        DestroyTask(VideoPlayerControllerHolder controllerHolder, HandlerThread handlerThread) {
            mControllerHolder = controllerHolder;
            mHandlerThread = handlerThread;
        }

        /**
         * Body implementation.
         * Get controller, release it and exit the thread (The exit will be executed in
         * {@link #onPostExecute()}).
         * @return return always true to quit thread post execution.
         */
        @Override
        boolean execute() {
            // A forced release ignores isPlaying(), so a non-null controller is always released
            // and the holder is cleared.
            VideoPlayerController controller = mControllerHolder.getPlayerController();
            if (controller != null) {
                if (releasePlayer(controller, true)) {
                    mControllerHolder.setPlayerController(null);
                }
            }
            // Always true, so onPostExecute quits the thread even when the holder had no
            // controller.
            return true;
        }

        /**
         * Quit handler thread.
         */
        @Override
        void onPostExecute() {
            // Looper.quit drops any messages still queued, so tasks posted after this one never
            // run.
            mHandlerThread.quit();
        }
    }

    /**
     * Class to release.
     */
    static class ReleaseTask extends PlayerServiceTask {

        private final VideoPlayerControllerHolder mControllerHolder;
        private final boolean mIsForceRelease;
        private final OnPlayerReleasedListener mPlayerReleasedListener;
        private final VideoPlayerServiceListenerNotifier mListenerNotifier;

        /**
         * Constructor.
         * @param controllerHolder PlayerHolder for releasing controllers.
         * @param releasePlayerController A flag which controller to be released forcefully.
         * @param playerReleasedListener OnPlayerReleasedListener object used for callbacks
         * @param notifier to be notified.
         */
        ReleaseTask(VideoPlayerControllerHolder controllerHolder,
                boolean releasePlayerController,
                OnPlayerReleasedListener playerReleasedListener,
                VideoPlayerServiceListenerNotifier notifier) {
            // All three are required, because execute and onPostExecute dereference them without
            // further checks.
            if (controllerHolder == null
                    || playerReleasedListener == null
                    || notifier == null) {
                throw new IllegalArgumentException(
                        "OnReleaseListener should not be null.");
            }
            mControllerHolder = controllerHolder;
            mIsForceRelease = releasePlayerController;
            mPlayerReleasedListener = playerReleasedListener;
            mListenerNotifier = notifier;
        }

        /**
         * Body implementation.
         * @return false if a controller exists but could not be released, otherwise true.
         */
        @Override
        boolean execute() {
            // With no controller in the holder this stays true, and onReleased still fires.
            boolean ret = true;
            VideoPlayerController controller = mControllerHolder.getPlayerController();
            if (controller != null) {
                // isAttached is checked first, so releasePlayer, and with it isPlaying(), is not
                // called while listeners remain. Either of the two refusals makes execute return
                // false, and onReleased is then not reported.
                if (!isAttached(mListenerNotifier)
                        && releasePlayer(controller, mIsForceRelease)) {
                    mControllerHolder.setPlayerController(null);
                } else {
                    ret = false;
                }
            }
            return ret;
        }

        /**
         * Callback to notify objects.
         */
        @Override
        public void onPostExecute() {
            mPlayerReleasedListener.onReleased();
        }
    }

    /**
     * Class to detach.
     */
    static class DetachTask extends PlayerServiceTask {

        private final VideoPlayerControllerHolder mControllerHolder;
        private final VideoPlayerServiceListener mServiceListener;
        private final VideoPlayerServiceListenerNotifier mListenerNotifier;
        private final OnPlayerReleasedListener mPlayerReleasedListener;

        /**
         * Constructor.
         * @param controllerHolder PlayerHolder for releasing controllers.
         * @param serviceListener VideoPlayerServiceListener to detach.
         * @param notifier The notifier the listener is removed from.
         * @param playerReleasedListener OnPlayerReleasedListener object used for callbacks
         */
        DetachTask(VideoPlayerControllerHolder controllerHolder,
                VideoPlayerServiceListener serviceListener,
                VideoPlayerServiceListenerNotifier notifier,
                OnPlayerReleasedListener playerReleasedListener) {
            // All four are required, because execute and onPostExecute dereference them without
            // further checks.
            if (controllerHolder == null
                    || serviceListener == null
                    || notifier == null
                    || playerReleasedListener == null) {
                throw new IllegalArgumentException(
                        "Input parameters should not be null.");
            }
            mControllerHolder = controllerHolder;
            mServiceListener = serviceListener;
            mListenerNotifier = notifier;
            mPlayerReleasedListener = playerReleasedListener;
        }

        /**
         * Body implementation.
         * Removes the service listener and releases the controller if it is not playing
         * and no other listener is attached.
         * @return false if a controller exists but could not be released, otherwise true.
         */
        @Override
        boolean execute() {
            boolean ret = true;
            // Removed first so that isAttached sees only the remaining listeners. Detaching the
            // last listener can then release the controller.
            mListenerNotifier.removeListener(mServiceListener);
            VideoPlayerController controller = mControllerHolder.getPlayerController();
            if (controller != null) {
                if (!isAttached(mListenerNotifier)
                        && releasePlayer(controller, false)) {
                    mControllerHolder.setPlayerController(null);
                } else {
                    ret = false;
                }
            }
            return ret;
        }

        /**
         * Callback to notify objects.
         */
        @Override
        public void onPostExecute() {
            mPlayerReleasedListener.onReleased();
        }
    }

    /**
     * Class to create the player controller.
     */
    static class CreateTask extends PlayerServiceTask {
        /**
         * Null after a failed execute(). onPostExecute only dereferences it on the success path.
         */
        private VideoPlayerController mController;

        private VideoMetadata mVideoMetadata;
        private boolean mHasSubtitle;
        private boolean mHasClosedCaption;
        private int mAudioSessionId;
        private int mDuration;

        /**
         * volatile because listener callbacks and cancel() may write these flags from threads
         * other than the one running execute().
         */
        private volatile boolean mIsCreateError;
        private volatile boolean mCanceled;
        private Bundle mPlaybackErrorInfo;

        private final Context mContext;
        private final VideoPlayerControllerHolder mControllerHolder;
        private final VideoPlayerServiceTaskHandler mTaskHandler;
        private final PlaylistSeed mPlaylistSeed;
        private final VideoConfig mVideoConfig;
        private final VideoPlayerControllerListener mControllerListener;
        private final VideoPlayerServiceListener mServiceListener;
        private final VideoPlayerServiceListenerNotifier mServiceListenerNotifier;
        private final boolean mIsPlayingOnDevice;
        private final boolean mIsPauseBeforeSeek;
        private final MediaButtonControl mMediaButtonControl;
        private final SetDisplaySafeCaller mSetDisplaySafeCaller;
        private final WifiDisplayModeSelector mWifiDisplayModeSelector;
        private final CallbackListener mCallback;
        private final Intent mIntent;

        private final CountDownLatch mCountDownLatch;
        private final Capability mCapability;

        private final NotificationController mNotificationController;
        private final MediaPlaybackController mMediaPlaybackController;

        /**
         * A listener used during the controller creation.
         */
        private final VideoPlayerControllerListener mListener = new VideoPlayerControllerListenerWrapper() {
            @Override
            public void onPlaybackReady(VideoMetadata videoMetadata, boolean hasSubtitle,
                    boolean hasClosedCaption, int audioSessionId, int duration) {
                // These fields are written on the thread that delivers the callback and are read
                // by execute() after await returns. countDown must stay last so the writes are
                // visible to the waiting thread.
                mVideoMetadata = videoMetadata;
                mHasSubtitle = hasSubtitle;
                mHasClosedCaption = hasClosedCaption;
                mAudioSessionId = audioSessionId;
                mDuration = duration;
                mCountDownLatch.countDown();
            }

            @Override
            public void onPlaybackError(Bundle data) {
                // The error flag and data are set before countDown, for the same visibility reason
                // as in onPlaybackReady.
                mIsCreateError = true;
                mPlaybackErrorInfo = data;
                mCountDownLatch.countDown();
            }

            @Override
            public void onDownloadLicense(int what) {
                // mControllerListener is not checked in the constructor and may be null. A
                // RemoteException from it is dropped.
                if (mControllerListener != null) {
                    try {
                        mControllerListener.onDownloadLicense(what);
                    } catch (RemoteException e) {
                    }
                }
            }

        };

        CreateTask(Context context,
                VideoPlayerControllerHolder holder,
                VideoPlayerServiceTaskHandler taskHandler,
                PlaylistSeed playlistSeed,
                VideoConfig videoConfig,
                VideoPlayerControllerListener controllerListener,
                VideoPlayerServiceListener serviceListener,
                VideoPlayerServiceListenerNotifier serviceListenerNotifier,
                boolean isPlayingOnDeviceOrCloud,
                boolean isPauseBeforeSeek,
                MediaButtonControl mediaButtonControl,
                Capability capability,
                NotificationController notificationController,
                MediaPlaybackController mediaPlaybackController,
                SurfaceHolder surfaceHolder,
                WifiDisplayModeSelector wifiDisplayModeSelector,
                CallbackListener callback,
                Intent intent) {
            // controllerListener, capability, surfaceHolder and wifiDisplayModeSelector are not
            // checked here and may be null.
            if (context == null
                    || holder == null
                    || taskHandler == null
                    || playlistSeed == null
                    || videoConfig == null
                    || serviceListener == null
                    || serviceListenerNotifier == null
                    || mediaButtonControl == null
                    || notificationController == null
                    || mediaPlaybackController == null
                    || callback == null
                    || intent == null) {
                throw new IllegalArgumentException(
                        "Input parameters should not be null.");
            }
            mContext = context;
            mControllerHolder = holder;
            mTaskHandler = taskHandler;
            mPlaylistSeed = playlistSeed;
            mVideoConfig = videoConfig;
            mControllerListener = controllerListener;
            mServiceListener = serviceListener;
            mServiceListenerNotifier = serviceListenerNotifier;
            mIsPlayingOnDevice = isPlayingOnDeviceOrCloud;
            mIsPauseBeforeSeek = isPauseBeforeSeek;
            mMediaButtonControl = mediaButtonControl;
            // The count is 1 and never reset, so each CreateTask can wait for only one creation. A
            // second execute() on the same instance would not block.
            mCountDownLatch = new CountDownLatch(1);
            mCapability = capability;
            mNotificationController = notificationController;
            mMediaPlaybackController = mediaPlaybackController;
            mSetDisplaySafeCaller = new SetDisplaySafeCaller(surfaceHolder);
            mWifiDisplayModeSelector = wifiDisplayModeSelector;
            mCallback = callback;
            mIntent = intent;
        }

        @Override
        boolean execute() {
            // Release the old controller.
            VideoPlayerController controller = mControllerHolder.getPlayerController();
            // The previous controller is released without checking whether it is playing. The
            // holder is cleared and the notification hidden before the new controller is built.
            if (controller != null) {
                controller.release();
                // Remove the old controller
                mControllerHolder.setPlayerController(null);
                // Hide notification
                mNotificationController.hideNotification();
            }

            // Create new controller.
            mController = new VideoPlayerController(mTaskHandler);
            // The creation callbacks go to mListener, not to the caller's listener. On success it
            // is removed again in onPostExecute.
            mController.init(mContext, mPlaylistSeed, mVideoConfig, mListener, mIsPlayingOnDevice,
                    mIsPauseBeforeSeek, mMediaButtonControl, mSetDisplaySafeCaller, mCapability,
                    mMediaPlaybackController, mWifiDisplayModeSelector, mIntent);

            try {
                // Blocks the task thread until onPlaybackReady, onPlaybackError or cancel() counts
                // the latch down, with no timeout. CountDownLatch also makes the fields written by
                // those callbacks visible here once await returns.
                mCountDownLatch.await();
            } catch (InterruptedException e) {
                // An interrupt is handled as a failed creation, so the new controller is released
                // below.
                mIsCreateError = true;
            }

            // A cancel that ended the wait is always seen here. A cancel arriving after this check
            // has no effect on this run.
            if (mCanceled) {
                mIsCreateError = true;
            }
            // Set service listener
            mServiceListenerNotifier.addListener(mServiceListener);

            // On both paths the service listener was added just above, so onPostExecute can notify
            // it of success or of error. On failure the holder is left null, because the old
            // controller was cleared before creation.
            if (mIsCreateError) {
                // Release controller on error.
                mController.release();
                mController = null;
            } else {
                // Set new controller to holder.
                mControllerHolder.setPlayerController(mController);
            }
            // Always true, so onPostExecute runs after both a successful and a failed creation.
            return true;
        }

        @Override
        public void onPostExecute() {
            // mPlaybackErrorInfo is only set by onPlaybackError, so it is null when the failure
            // came from an interrupt or from cancel().
            if (mIsCreateError) {
                // onExecuteDone is called before the service listener is notified, on both paths.
                mCallback.onExecuteDone();
                // Notify creation error.
                mServiceListenerNotifier.notifyOnCreateError(mServiceListener,
                        mPlaybackErrorInfo);
            } else {
                // Remove listener internally in service.
                try {
                    // Removed before the created and changed notifications are sent, so later
                    // controller events no longer reach the creation listener. A RemoteException
                    // here is dropped and does not stop the notifications.
                    mController.removeListener(mListener);
                } catch (RemoteException e) {
                }
                // on finished.
                mCallback.onExecuteDone();

                // Notify created.
                mServiceListenerNotifier.notifyOnCreated(mServiceListener, mController,
                        mControllerListener);
                // Notify changed.
                mServiceListenerNotifier.notifyOnChanged(mServiceListener, mController);
                // Call onPlaybackReady.
                notifyOnPlaybackReady();
            }
        }

        /**
         * Notify newly information to controller listener (not service listener).
         */
        private void notifyOnPlaybackReady() {
            // Reports the values captured in onPlaybackReady to the listener stored in the holder,
            // which may be a different object from mControllerListener. A RemoteException is only
            // logged.
            VideoPlayerControllerListener listenerFromHolder = mControllerHolder
                    .getPlayerControllerListener();
            try {
                listenerFromHolder.onPlaybackReady(
                        mVideoMetadata, mHasSubtitle, mHasClosedCaption, mAudioSessionId, mDuration);
            } catch (RemoteException e) {
                Logger.e("onPlaybackReady: " + e);
            }
        }

        /**
         * May be called from another thread while execute() waits. mCanceled is set before
         * countDown, so the woken thread always reads it as true. If the latch is already at zero,
         * countDown does nothing.
         */
        void cancel() {
            mCanceled = true;
            mCountDownLatch.countDown();
        }

        interface CallbackListener {
            /**
             * Callback function after Creation of controller has
             * finished
             */
            void onExecuteDone();

        }
    }

    /**
     * Class to attach.
     */
    static class AttachTask extends PlayerServiceTask {

        private final VideoPlayerControllerHolder mControllerHolder;
        private final VideoPlayerServiceListener mServiceListener;
        private final VideoPlayerServiceListenerNotifier mListenerNotifier;
        private VideoPlayerController mController;

        /**
         * Constructor.
         * Attach controller from holder to listener
         * @param controllerHolder PlayerHolder where controller is stored
         * @param serviceListener VideoPlayerServiceListener of service
         * @param listenerNotifier The notifier the service listener is attached to.
         */
        AttachTask(VideoPlayerControllerHolder controllerHolder,
                VideoPlayerServiceListener serviceListener,
                VideoPlayerServiceListenerNotifier listenerNotifier) {
            if (controllerHolder == null
                    || serviceListener == null
                    || listenerNotifier == null) {
                throw new IllegalArgumentException(
                        "Input parameters should not be null.");
            }
            mControllerHolder = controllerHolder;
            mServiceListener = serviceListener;
            mListenerNotifier = listenerNotifier;
        }

        /**
         * Attach the serviceListener
         * @return always true.
         */
        @Override
        boolean execute() {
            // The controller is captured here and checked in onPostExecute. The listener is added
            // whether or not a controller exists.
            mController = mControllerHolder.getPlayerController();
            mListenerNotifier.addListener(mServiceListener);
            return true;
        }

        /**
         * Notify to objects if attaching was successful.
         */
        @Override
        public void onPostExecute() {
            if (mController == null) {
                // The error is delivered while the listener is still registered. The listener is
                // then removed, so a failed attach leaves it unregistered.
                mListenerNotifier.notifyOnAttachError(mServiceListener);
                mListenerNotifier.removeListener(mServiceListener);
            } else {
                mListenerNotifier.notifyOnAttached(mServiceListener, mController);
            }
        }
    }

    /**
     * Class to set video position to seek bar .
     */
    static class SeekToTask extends PlayerControllerTask {

        private final int mMsec;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param msec seek position
         * @param audioFocusController Audio focus controller.
         */
        SeekToTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int msec) {
            super(controller, playerHandler, audioFocusController);
            mMsec = msec;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The seek position in milliseconds travels in arg1; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SEEK_TO, mMsec, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to start seeking of progress bar.
     */
    static class StartSeekTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        StartSeekTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_START_SEEK);
        }
    }

    /**
     * Class to end/stop seeking of progress bar.
     */
    static class StopSeekTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        StopSeekTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_STOP_SEEK);
        }
    }

    /**
     * Class to set the progress refresh interval.
     */
    static class SetProgressRefreshIntervalTask extends PlayerControllerTask {

        private final int mInterval;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         * @param interval refresh interval
         */
        SetProgressRefreshIntervalTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                int interval) {
            super(controller, playerHandler, audioFocusController);
            mInterval = interval;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The refresh interval travels in arg1; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_SET_PROGRESS_REFRESH_INTERVAL, mInterval, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to select an audio or subtitle stream.
     */
    static class SelectStreamAndResetTask extends PlayerControllerTask {

        private final int mStreamTypeVal;
        private final int mIndex;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SelectStreamAndResetTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int streamTypeVal, int index) {
            super(controller, playerHandler, audioFocusController);
            mStreamTypeVal = streamTypeVal;
            mIndex = index;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // arg1 carries the index and obj the converted stream type; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SELECT_STREAM_INDEX,
                    mIndex, 0, convStreamType(mStreamTypeVal));
            playerHandler.sendMessage(msg);
        }

        /**
         * Only 1 maps to Subtitle. Every other value, for example 0, 2 or -1, maps to Audio.
         */
        private static IPlayer.StreamType convStreamType(int val) {
            IPlayer.StreamType ret = IPlayer.StreamType.Audio;
            if (val == 1) {
                ret = IPlayer.StreamType.Subtitle;
            }
            return ret;
        }
    }

    /**
     * Class to set display for Subtitle
     */
    static class SetSubtitleDisplayTask extends PlayerControllerTask {

        private final SurfaceHolder mHolder;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetSubtitleDisplayTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, SurfaceHolder holder) {
            super(controller, playerHandler, audioFocusController);
            mHolder = holder;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The holder is sent as obj directly, without a SetDisplaySafeCaller wrapper.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SET_SUBTITLE_DISPLAY,
                    mHolder);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to set display for ClosedCaption
     */
    static class SetClosedCaptionDisplayTask extends PlayerControllerTask {

        private final SurfaceHolder mHolder;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetClosedCaptionDisplayTask(VideoPlayerController controller,
                MediaPlayerHandler playerHandler, AudioFocusController audioFocusController,
                SurfaceHolder holder) {
            super(controller, playerHandler, audioFocusController);
            mHolder = holder;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The holder is sent as obj directly, without a SetDisplaySafeCaller wrapper.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_CLOSED_CAPTION_DISPLAY,
                    mHolder);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to enable ClosedCaption Usage
     */
    static class EnableClosedCaptionTask extends PlayerControllerTask {

        private final boolean mEnable;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        EnableClosedCaptionTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, boolean enable) {
            super(controller, playerHandler, audioFocusController);
            mEnable = enable;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The enable flag travels as a boxed Boolean in obj, not in arg1.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_CLOSED_CAPTION_ENABLE,
                    Boolean.valueOf(mEnable));
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to request stream metadata
     */
    static class RequestStreamMetadataTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        RequestStreamMetadataTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_REQUEST_STREAMMETADATA);
        }
    }

    /**
     * Class to request video size from service.
     */
    static class RequestVideoSizeTask extends PlayerServiceTask {

        private final VideoPlayerController mController;
        private final VideoPlayerControllerListenerNotifier mNotifier;

        /**
         * Constructor.
         * @param controller Controller object used for returning video metadata
         * @param notifier VideoPlayerControllerListenerNotifier to notify controller of return
         */
        RequestVideoSizeTask(VideoPlayerController controller,
                VideoPlayerControllerListenerNotifier notifier) {
            mController = controller;
            mNotifier = notifier;
        }

        /**
         * @return true if the controller is not released
         */
        @Override
        boolean execute() {
            // onPostExecute, and with it the size notification, runs only for a controller that is
            // not released. mController must not be null.
            return !mController.isReleased();
        }

        /**
         * notify listeners of change of video width and height after task is complete
         */
        @Override
        void onPostExecute() {
            // Width and height are read at this point, after execute, not captured at
            // construction.
            mNotifier.notifyOnRequestVideoSize(mController.getWidth(), mController.getHeight());
        }
    }

    /**
     * Class to get current playing position
     */
    static class GetCurrentPositionTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        GetCurrentPositionTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_GET_CURRENT_POSITION);
        }
    }

    /**
     * Class to set position from looking for a particular
     * video from a list of videos (folder, playlist, ...)
     */
    static class SetPlaylistPositionTask extends PlayerControllerTask {
        private final int mPosition;
        private final SetDisplaySafeCaller mCaller;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetPlaylistPositionTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int position, SurfaceHolder holder) {
            super(controller, playerHandler, audioFocusController);
            mPosition = position;
            // The wrapper is built at construction and sent as obj, with the playlist position in
            // arg1.
            mCaller = new SetDisplaySafeCaller(holder);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SET_PLAYLIST_POSITION,
                    mPosition, 0, mCaller);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to set the video display.
     */
    static class SetVideoDisplayTask extends PlayerControllerTask {
        /** Caller to set safe surfaceholder. */
        private final SetDisplaySafeCaller mCaller;
        private final WifiDisplayModeSelector mWifiDisplayModeSelector;
        private final boolean mIsWifiModeTcp;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetVideoDisplayTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, SurfaceHolder holder,
                WifiDisplayModeSelector wifiDisplayModeSelector) {
            super(controller, playerHandler, audioFocusController);
            // The wrapper is built at construction, so it holds the holder passed to the
            // constructor, which may be null.
            mCaller = new SetDisplaySafeCaller(holder);
            mWifiDisplayModeSelector = wifiDisplayModeSelector;
            // Derived from the holder alone. A non-null holder gives display mode 0 and a null
            // holder gives mode 1.
            mIsWifiModeTcp = (holder != null);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            Message msg = playerHandler.obtainMessage(
                    MediaPlayerHandler.MSG_ACTION_SET_VIDEO_DISPLAY,
                    mCaller);
            playerHandler.sendMessage(msg);
            // The display message is queued before the mode is set. The selector is optional, and
            // when it is null only the mode change is skipped.
            if (null != mWifiDisplayModeSelector) {
                int displayMode = mIsWifiModeTcp ? 0 : 1;
                mWifiDisplayModeSelector.setWifiDisplayPlaybackMode(displayMode);
            }
        }
    }

    /**
     * Class to set Mute
     */
    static class SetMuteTask extends PlayerControllerTask {

        private final boolean mEnable;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetMuteTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, boolean enable) {
            super(controller, playerHandler, audioFocusController);
            mEnable = enable;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The message is queued only when setMute returns true; otherwise nothing is sent.
            // audioFocusController must not be null here.
            if (audioFocusController.setMute(mEnable)) {
                Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SET_MUTE,
                        Boolean.valueOf(mEnable));
                playerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Class to set scaling of video
     */
    static class SetScalingTask extends PlayerControllerTask {

        private final int mMode;

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        SetScalingTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController, int mode) {
            super(controller, playerHandler, audioFocusController);
            mMode = mode;
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // The scaling mode travels in arg1 unchanged; arg2 is always 0.
            Message msg = playerHandler.obtainMessage(MediaPlayerHandler.MSG_ACTION_SET_VIDEO_SCALING_MODE, mMode, 0);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Class to proceed next track from list of videos
     * (could be used with folderplayer, playlist...)
     */
    static class NextTrackTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        NextTrackTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_NEXT_TRACK);
        }
    }

    /**
     * Class to set previous track from list of videos
     * (could be used with folderplayer, playlist...)
     */
    static class PrevTrackTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        PrevTrackTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PREV_TRACK);
        }
    }

    /**
     * Class to set TogglePlayPause
     */
    static class TogglePlayPauseTask extends PlayerControllerTask {

        /**
         * Constructor.
         * A player controller will be used.
         * @param controller The player controller class.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        TogglePlayPauseTask(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            super(controller, playerHandler, audioFocusController);
        }

        /**
         * Body implementation.
         * @param controller Controller object.
         * @param playerHandler Task thread handler.
         * @param audioFocusController Audio focus controller.
         */
        @Override
        void execute(VideoPlayerController controller, MediaPlayerHandler playerHandler,
                AudioFocusController audioFocusController) {
            // States 3, 13 and 12 queue the same what (3) that PauseTask sends. getCurrentState()
            // is called again for every comparison.
            if (playerHandler.getCurrentState() != State.PLAYING
                    && playerHandler.getCurrentState() != State.REWINDING
                    && playerHandler.getCurrentState() != State.FASTFORWARDING) {
                // Resume playback only from the states that allow it.
                if (playerHandler.getCurrentState() == State.PAUSED
                        || playerHandler.getCurrentState() == State.PAUSEDREWINDING
                        || playerHandler.getCurrentState() == State.PAUSEDFASTFORWARDING
                        || playerHandler.getCurrentState() == State.PREPARED
                        || playerHandler.getCurrentState() == State.RESETED_PAUSED) {
                    // Only states 4, 15, 14, 2 and 20 try to resume. A state in neither list
                    // leaves the player untouched. Unlike PlayTask, controller.setIsPlaying is not
                    // called here. audioFocusController must not be null.
                    if (audioFocusController.setPlaying(true)) {
                        playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PLAY);
                    } else {
                        playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
                        controller.showAudioErrorToast();
                    }
                }
            } else {
                playerHandler.sendEmptyMessage(MediaPlayerHandler.MSG_ACTION_PAUSE);
            }
        }
    }
}
