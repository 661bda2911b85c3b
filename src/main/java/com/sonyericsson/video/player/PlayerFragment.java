/*
 * Runs the video player screen: it reads the launch intent and saved state, connects to a player
 * service, and walks the user through a chain of gates before playback starts. The gates run in
 * order: network usage dialog, then the denied-usage check, then the VU/Wi-Fi check, then the
 * pre-process tasks, and finally initPlayer. initPlayer either creates a new remote player
 * controller or attaches to one the service already holds. The service and controller listeners
 * then build the controller views, restore the resume position and decide whether to play. The
 * same fragment switches between full player, detail view, mini player and scene search, and
 * detaches from the player in onPause or onStop. Flags such as mIsReadyToPlay, mAutoStartPlayback
 * and mShouldAttachVideoPlayerService are shared by all these paths and decide what each lifecycle
 * step does.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.Constants;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.NetworkUsageChecker;
import com.sonyericsson.video.common.NetworkUsageDialogFragment;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.ScreenStatusChecker;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.details.DetailController;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.StreamMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.ChannelSelectDialogController.ChannelSwitchListener;
import com.sonyericsson.video.player.PlayerShowState.ShowState;
import com.sonyericsson.video.player.PreProcessTaskManager.PreProcessTaskCallback;
import com.sonyericsson.video.player.ShowHideController.ShowHideMode;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.player.controller.MediaButtonControl;
import com.sonyericsson.video.player.controller.VideoConfig;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.SurfaceHolderWrapper;
import com.sonyericsson.video.player.service.VideoPlayerControllerListener;
import com.sonyericsson.video.player.service.VideoPlayerControllerListenerWrapper;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;
import com.sonyericsson.video.scenesearch.SceneInfo;
import com.sonyericsson.video.security.PermissionDenyRequiredDialog;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.tracker.PlayPauseRuntimeTracker;
import com.sonyericsson.video.vu.VUPlayableChecker.Result;
import com.sonyericsson.video.vu.WifiRequiredDialog;
import com.sonyericsson.video.widget.ScaleIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * UI of video player
 */
public class PlayerFragment extends Fragment {

    /**
     * Tag to use with FragmentManager.
     */
    public static final String FRAGMENT_TAG = "PlayerFragment";

    /**
     * Keys for the saved-instance bundle and the arguments bundle. BUNDLE_KEY_IS_REMOTE_PLAYBACK
     * and BUNDLE_KEY_HQ_AVAILABLE are only read from the arguments written by newInstance.
     * BUNDLE_KEY_SHOW_DETAIL is read from both, and either one being true asks for the detail
     * view.
     */
    private static final String BUNDLE_KEY_ERROR_STATE = "bundle_key_error_state";
    private static final String BUNDLE_KEY_HQ_AVAILABLE = "hq_available";
    private static final String BUNDLE_KEY_STRETCH_VIDEO = "stretch_video";
    private static final String BUNDLE_KEY_IS_REMOTE_PLAYBACK = "is_remote_playback";
    private static final String BUNDLE_KEY_REOPEN_SUBTITLE_DIALOG = "reopen_subtitle_dialog";
    private static final String BUNDLE_KEY_CHANNEL_INFO = "channel_info";
    private static final String BUNDLE_KEY_SHOW_DETAIL = "show_detail";
    private static final String BUNDLE_STREAM_METADATA = "stream_metadata";
    private static final String BUNDLE_AUTO_START = "auto_start";
    private static final String BUNDLE_MIME_TYPE = "mime_type";

    /**
     * Whether to attach to an existing player service.
     */
    private static final String BUNDLE_SHOULD_ATTACH_VIDEO_PLAYER_SERVICE =
            "shouldAttachVideoPlayerService";

    /**
     * Set at the end of onSaveInstanceState and cleared in onResume. While it is true,
     * createPlayer, attachPlayer and startInfo do nothing, and the error dialog controller is told
     * that fragment transactions may be refused.
     */
    private boolean mIsSavedInstanceStateCalled;
    /**
     * Chooses attachPlayer over createPlayer in initPlayer. It is set in onPause so the next start
     * reattaches to the player the service kept alive. It is cleared once an attach succeeds,
     * fails or the service reports onChanged.
     */
    private boolean mShouldAttachVideoPlayerService;
    /**
     * Set when no Capability can be built or when the first playback error arrives. While set,
     * onCreateView, onViewCreated and onStart skip their setup, onResume only re-shows the error
     * dialog, and handlePlaybackError ignores further errors.
     */
    private boolean mIsError;
    private boolean mHQPushAvailable;
    private boolean mIsRemotePlayback;
    /**
     * True only between setupPlayer and the next release, detach, destroyView or onChanged. It
     * gates re-initialisation in onResume, autoStartPlayback, the loading indicator and the
     * controller rebuild on rotation.
     */
    private boolean mIsReadyToPlay;
    /**
     * Whether playback should start once the controller is ready. A fresh launch defaults it to
     * true, which the intent extra can override. onPause recomputes it from the live play state so
     * the next resume restores playing or paused.
     */
    private boolean mAutoStartPlayback;
    /**
     * Filled by the first-play check and consumed once by onPlaybackStarted, which sends the
     * first-rental broadcast and then clears it.
     */
    private boolean mRentalFirstPlaybackStarted;
    /**
     * Set by createPlayer for remote playback. Until onPlaybackStarted clears it, showControllers
     * does nothing and prepareControllerViewGroup keeps the loading indicator up.
     */
    private boolean mIsStartingRemotePlayback;
    /**
     * True from onTrackChangeStarted until onTrackChanged. setPlaybackStatus and autoStartPlayback
     * are no-ops meanwhile, so the new track's own start is not overridden.
     */
    private boolean mIsTrackChanging;
    private LayoutInflater mInflater;
    private String mMimeType;
    private ViewGroup mRootView;
    /**
     * Orientation and font scale last applied to the layout. isConfigurationChanged compares
     * against both, so a font size change also rebuilds the controller views.
     */
    private int mOrientation;
    private float mFontScale;
    private PlayerControllerView mControllerView;
    private NfcAdapter mNfcAdapter;
    private PlayAnywhereController mPlayAnywhereController;
    private ScreenRotateController mScreenRotateController;
    private IntentExtraMetadata mExtraMetadata;
    private Capability mCapability;
    private ShowHideController mShowHideController;
    private VideoMetadata mVideoMetadata;
    private DetailController mDetailController;
    private PlaylistSeed mPlaylistSeed;
    private VUNetworkChecker mVUNetworkChecker;
    private PlayerOptionMenuController mOptionMenuController;
    private ActionBarController mActionBarController;
    private Activity mActivity;
    private LoadingViewController mLoadingViewController;
    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;
    /**
     * Play position, duration and buffering state. The controller view and the detail view share
     * this object, and getSeekToPosition reads it back.
     */
    private final PlayerResumeParams mPlayerResumeParams = new PlayerResumeParams();
    /**
     * Wraps the remote player controller. It holds none until onCreated or onAttached, and
     * detachPlayer sets it back to null, so calls made in between rely on the wrapper's own
     * handling of a missing controller.
     */
    private final VideoPlayerControllerWrapper mController = new VideoPlayerControllerWrapper();
    private final PreProcessTaskManager mPreProcessTaskManager = new PreProcessTaskManager();
    private final PlayerErrorDialogController mErrorDialogController =
            new PlayerErrorDialogController();
    /**
     * Carries the service interface, playlist seed and surface holder used by createPlayer.
     * isReadyToCreate on it gates player creation in onResume, createPlayer and attachPlayer.
     */
    private final VideoPlayerControllerWrapper.Params mPlayerControllerParams =
            new VideoPlayerControllerWrapper.Params();
    private final SavedPlaylistSeedController mSavedPlaylistSeedController =
            new SavedPlaylistSeedController();
    private final BgPlayDisableToastShower mBgPlayDisableToastShower =
            new BgPlayDisableToastShower();
    /**
     * Cached channel list shown by the channel select dialog. It is replaced by each non-null
     * channel info result and carried across recreation in the saved state.
     */
    private ArrayList<ChannelInfoMetadata> mChannelInfoMetadata =
            new ArrayList<ChannelInfoMetadata>();
    /**
     * Java runs field initialisers in declaration order, so this listener must be declared before
     * the wrapper built with it. Otherwise the wrapper would receive null. Its onStop goes
     * straight to onStopSceneSearch.
     */
    private final SceneSearchManagerWrapper.Listener mSceneSearchListener =
            new SceneSearchManagerWrapper.Listener() {
                @Override
                public void onProgressUpdate(int seekPosition) {
                    if (mControllerView != null) {
                        mControllerView.progressUpdatedDuringSceneSearch(seekPosition);
                    }
                }

                @Override
                public void onStop(int seekPosition, boolean shouldPlay) {
                    PlayerFragment.this.onStopSceneSearch(seekPosition, shouldPlay);
                }
            };
    private final SceneSearchManagerWrapper mSceneSearchManagerWrapper =
            new SceneSearchManagerWrapper(mSceneSearchListener);
    private final PlayerFragmentContainerAnimationListener mContainerViewAnimationListener =
            new PlayerFragmentContainerAnimationListener();
    /**
     * Stores whether the HQ push is available and refreshes the HQ menu item. The stored value is
     * also what onCreateOptionsMenu applies when the menu is rebuilt.
     */
    private final PlayAnywhereCallbackHandler.Listener mPlayAnywhereCallbackListener =
            new PlayAnywhereCallbackHandler.Listener() {
                @Override
                public void onHqPushAvailable(boolean result) {
                    mHQPushAvailable = result;
                    prepareMenuThrowHq(mHQPushAvailable);
                }
            };
    /**
     * Window size changes only resize the player surface while the detail view is not shown,
     * because the detail view lays out the video itself.
     */
    private final WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {
                @Override
                public void onWindowSizeChanged(int width, int height, boolean isWindowMode,
                        int currentPageIndex) {
                    if (!isDetailShowing()) {
                        adjustLayoutWithNavigationBar(width, height);
                    }
                }
            };
    /**
     * Gesture, paging and surface events from PlayerViewsController. It must be declared, together
     * with mController and mPlayerControllerParams, before mPlayerViewsController, which is built
     * from them.
     */
    private final PlayerViewsController.Listener mControllerListener =
            new PlayerViewsController.Listener() {
                // Any pinch hides the play controls at once. It shows the scale indicator once,
                // plus the navigation bar when immersive mode is not supported, so the zoom level
                // is visible while scaling.
                @Override
                public void onScaling(float prevScale, float scale, float factor) {
                    if ((mShowHideController != null)
                            && mShowHideController.isShowing()) {
                        hidePlayController(0);
                    }

                    if ((mShowHideController != null)
                            && !(mShowHideController.isShowExtraReverseView())) {
                        if (!DeviceProperty.isImmersiveModeSupported()) {
                            mShowHideController.showNavigation();
                        }
                        mShowHideController.showExtraReverseTargetView();
                    }
                }

                // After a pinch, the navigation bar and scale indicator are hidden 3000 ms later,
                // the same delay onScroll uses.
                @Override
                public void onScaleEnd(float scale) {
                    if (mShowHideController != null) {
                        if (!DeviceProperty.isImmersiveModeSupported()) {
                            mShowHideController.hideNavigation(3000);
                        }
                        mShowHideController.hideExtraReverseTargetView(3000);
                    }
                }

                // With the isScaling flag and a fitted picture, a tap toggles the controllers.
                // With the flag set but the picture not fitted, nothing happens. Without the flag,
                // a tap only brings back the navigation bar.
                @Override
                public void onSingleTapConfirmed(boolean fitted, boolean isScaling) {
                    if (isScaling) {
                        if (mShowHideController != null && fitted) {
                            if (mShowHideController.isShowing()) {
                                hidePlayController(0);
                            } else {
                                showControllers(true);
                            }
                        }
                    } else {
                        if (mShowHideController != null) {
                            mShowHideController.showNavigation();
                        }
                    }
                }

                @Override
                public void onDoubleTap() {
                    if (mShowHideController != null) {
                        if (mShowHideController.isShowing()) {
                            hidePlayController(0);
                        } else {
                            showControllers(true);
                        }
                    }
                }

                // Panning a zoomed picture hides the play controls. It then flips the scale
                // indicator and navigation bar: both hide after 3000 ms if the indicator was
                // showing, otherwise both appear.
                @Override
                public void onScroll(float dx, float dy, float factor) {
                    if ((mShowHideController != null)
                                && mShowHideController.isShowing()) {

                        hidePlayController(0);
                    }

                    if (mShowHideController != null) {
                        if (mShowHideController.isShowExtraReverseView()) {
                            mShowHideController.hideExtraReverseTargetView(3000);
                            mShowHideController.hideNavigation(3000);
                        } else {
                            mShowHideController.showExtraReverseTargetView();
                            mShowHideController.showNavigation();
                        }
                    }
                }

                // A swipe to another playlist page turns paging off until setupPlayer turns it
                // back on for the new track. This stops a second swipe while the controller
                // switches to the page's surface. It also records a manual track change.
                @Override
                public void onPagePositionChanged(int position, SurfaceHolderWrapper wrapper) {
                    mPlayerViewsController.setPageScrollEnable(false);
                    mController.setPlaylistPosition(position, wrapper);
                    if (!isDetailShowing()) {
                        mPlayerViewsController.fitScreenToFullScreen(position);
                    }
                    PlayerEventTracker.manualTrackChange(mActivity);
                }

                // When the surface is rebuilt but no controller is attached yet, the player is
                // created or attached again on the new surface.
                @Override
                public void onSurfaceCreated(boolean isRecreate) {
                    if (isRecreate && !mController.isVideoPlayerControllerAvailable()) {
                        initPlayer();
                    }
                }

                // Stores the new size and only allows auto-hide when the size is not 0x0.
                // oldDisableHide holds the previous isHideEnabled value. Going from allowed to
                // disallowed shows the controllers and keeps them up. Going the other way hides
                // them, for example when a 0x0 report is followed by 1280x720.
                @Override
                public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                    mVideoMetadata.setWidth(videoWidth);
                    mVideoMetadata.setHeight(videoHeight);
                    setScalingEnable(isDetailShowing());
                    if (mShowHideController != null) {
                        boolean oldDisableHide = mShowHideController.isHideEnabled();
                        mShowHideController.enableHide(videoWidth != 0 || videoHeight != 0);

                        if (oldDisableHide && !mShowHideController.isHideEnabled()) {
                            showControllers(true);
                        } else if (!oldDisableHide && mShowHideController.isHideEnabled()) {
                            hideControllers(0);
                        }
                    }
                    if (mControllerView != null) {
                        mControllerView.updateVideoSize(videoWidth, videoHeight);
                    }
                    if (isMiniPlayer() || isPlayerModeChanging()) {
                        refreshPlayer(false);
                    }
                }

                // Zoom turns dragging off under key 1, while scene search uses key 2, so each
                // caller sets and clears only its own key.
                @Override
                public void onZoomStarted() {
                    mContainerViewAnimationListener.setDragDisable(1, true);
                }

                @Override
                public void onZoomFinish() {
                    mContainerViewAnimationListener.setDragDisable(1, false);
                }

                // While the pager scrolls, the root view is asked to draw the controller
                // background, and it is released when the scroll ends.
                @Override
                public void onPageScrollStarted() {
                    mBGCController.setRequestedForController(true, mRootView.getRootView());
                }

                @Override
                public void onPageScrollFinished() {
                    mBGCController.setRequestedForController(false, mRootView.getRootView());
                }

                @Override
                public void onPageScrolling() {
                    if (!mBGCController.isRequestForController()) {
                        mBGCController.setRequestedForController(true, mRootView.getRootView());
                    }
                }

            };
    /**
     * Built after mControllerListener, mController and mPlayerControllerParams, which it receives
     * at construction.
     */
    private final PlayerViewsController mPlayerViewsController = new PlayerViewsController(
            mControllerListener, mController, mPlayerControllerParams);
    private final PlayerOptionMenuController.IOptionMenuActionListener mOptionMenuActionListener =
            new PlayerOptionMenuController.IOptionMenuActionListener() {
                // Shows only the seek bar and marks the sound menu as active. The mark keeps the
                // controllers from hiding, stops the loading indicator, and moves detaching from
                // onPause to onStop. onActivityResult clears it for request code 155.
                @Override
                public void selectSoundSettings() {
                    if (mControllerView != null) {
                        mControllerView.showSeekBarOnly();
                    }
                    mUserIsNavigatingSoundMenu = true;
                }

                // The play state to restore after the stream dialog is only recorded when no
                // subtitle-dialog reopen is pending, so the value saved before recreation
                // survives. The stream list itself arrives later in
                // onRequestStreamMetadataCompleted.
                @Override
                public void onStreamSelected() {
                    if (!mDialogCallbackReceiver.shouldReopenSubtitleDialog()) {
                        mDialogCallbackReceiver.setShouldPlayAfterDialogDismiss(
                                mController.isPlaying());
                    }
                    mController.pause();
                    mController.requestStreamMetadata();
                }

                @Override
                public void onInfoSelected() {
                    startInfo();
                }

                @Override
                public void onHqSelected() {
                    if (mPlayAnywhereController != null) {
                        mPlayAnywhereController.startHqThrow();
                    }
                }

                // When the capability allows the mini player, this asks the transition manager to
                // switch to it and records the event. Otherwise it finishes the player. Without an
                // activity it does nothing.
                @Override
                public void onHomeSelected() {
                    if (mActivity != null) {
                        if (canMiniPlayer()) {
                            PlayerTransitionManager transitionManager =
                                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
                            if (transitionManager != null) {
                                Intent newIntent = new Intent(
                                        "com.sonyericsson.video.action.GO_TO_MINI_PLAYER");
                                transitionManager.start(mActivity, newIntent);
                                PlayerEventTracker.miniPlayerByButton(mActivity);
                            }
                        } else {
                            finishMe();
                        }
                    }
                }

                // Leaving the detail view updates the show state first, then tears the detail view
                // down and restores the full player.
                @Override
                public void onFullScreenSelected() {
                    if (isDetailShowing()) {
                        mShowState.changeStateTo(ShowState.PLYAER);
                        finishDetailView();
                    }
                }
            };
    private final PlayerDialogCallbackReceiver mDialogCallbackReceiver =
            new PlayerDialogCallbackReceiver(new PlayerDialogCallbackReceiver.Listener() {
                @Override
                public void onReleaseStreamSelectDialog() {
                    if (mOptionMenuController != null) {
                        mOptionMenuController.releaseStreamSelectDialog();
                    }
                }

            });
    private final View.OnClickListener mHomeSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mOptionMenuActionListener.onHomeSelected();
        }

    };
    /**
     * Answers from the player service to the create and attach requests. Each path first checks
     * for a surface, and an answer that arrives without one is dropped.
     */
    private final VideoPlayerServiceListener mPlayerServiceListener =
            new VideoPlayerServiceListener() {
                @Override
                public IBinder asBinder() {
                    return null;
                }

                // The controller created by createPlayer already got mMediaPlayerListener through
                // create, so no listener is added here. setPlaybackStatus(true) then seeks to the
                // resume position and plays or pauses.
                @Override
                public void onCreated(IVideoPlayerController controller) throws RemoteException {
                    if (mPlayerViewsController.hasSurface()) {
                        mController.setVideoPlayerController(controller);
                        mPlayerViewsController.moveCurrentPagePosition(
                                mController.getVideoMetadata());
                        if (!isDetailShowing() && !isMiniPlayer()) {
                            mPlayerViewsController.setScreenTransparent(true);
                        }
                        setupPlayer(mController);
                        setPlaybackStatus(true);

                        prepareSurfaceIfNecessary();
                    }
                }

                @Override
                public void onCreateError(Bundle errorBundle) throws RemoteException {
                    handlePlaybackError(errorBundle);
                }

                // If the service's player holds a different playlist seed than this fragment, the
                // attach is abandoned and a fresh player is created for our own seed. Otherwise
                // the existing player is reused without setPlaybackStatus, so its current play or
                // pause state carries on.
                @Override
                public void onAttached(IVideoPlayerController controller) throws RemoteException {
                    if (mPlayerViewsController.hasSurface()) {
                        if (mVideoMetadata != null) {
                            PlaylistSeed seed = controller.getPlaylistSeed();
                            if (seed != null && !seed.isSameSeed(mPlaylistSeed)) {
                                mPlayerControllerParams.setPlaylistSeed(mPlaylistSeed);
                                createPlayer();
                                return;
                            }
                        }
                        mController.setVideoPlayerController(controller);
                        mController.addListener(mMediaPlayerListener);
                        mPlayerViewsController.moveCurrentPagePosition(
                                mController.getVideoMetadata());
                        if (!isDetailShowing() && !isMiniPlayer()) {
                            mPlayerViewsController.setScreenTransparent(true);
                        }
                        setupPlayer(mController);
                        if (prepareSurfaceIfNecessary()) {
                            setScalingEnable(isDetailShowing());
                        }

                        // A controller already on screen needs the fast progress refresh. If it is
                        // hidden during local playback, it is shown briefly so the user sees that
                        // the attach worked.
                        if (mShowHideController != null) {
                            if (mShowHideController.isShowing()) {
                                mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL);
                            } else if (isPlayingOnDevice()) {
                                mShowHideController.showAndDelayedHide();
                            }
                        }
                        mAutoStartPlayback = false;
                        mShouldAttachVideoPlayerService = false;
                        mPlayerViewsController.startObservePagerOnTouch();
                    }
                }

                // If attaching fails, the fragment falls back to creating a new player with its
                // own seed.
                @Override
                public void onAttachError() throws RemoteException {
                    mShouldAttachVideoPlayerService = false;
                    mPlayerControllerParams.setPlaylistSeed(mPlaylistSeed);
                    createPlayer();
                }

                // After this call the next initPlayer creates a player instead of attaching, and
                // the fragment no longer counts itself ready to play.
                @Override
                public void onChanged(IVideoPlayerController controller) throws RemoteException {
                    mShouldAttachVideoPlayerService = false;
                    mIsReadyToPlay = false;
                }

                // Returns whether the surface was prepared just now. If so, it applies an
                // orientation change missed while no surface existed, and it fits the video to
                // full screen unless the mini player or the detail view is active.
                private boolean prepareSurfaceIfNecessary() {
                    boolean isPrepared = mPlayerViewsController.prepareSurfaceIfNecessary();

                    if (isPrepared) {
                        Activity activity = PlayerFragment.this.mActivity;
                        if (activity != null) {
                            Configuration newConfig =
                                    PlayerFragment.this.mActivity.getResources()
                                    .getConfiguration();
                            if (mOrientation != newConfig.orientation) {
                                onConfigurationChanged(newConfig);
                            }
                        }
                        if (!isMiniPlayer() && !ShowState.DETAIL.equals(
                                mShowState.getCurrentShowState())) {
                            mPlayerViewsController.fitScreenToFullScreen();
                        }
                    }

                    return isPrepared;
                }
            };
    /**
     * Playback events from the player controller. Most of them move the buffering icon,
     * BufferingWatcher, the resume params and the controller visibility in step.
     */
    private final VideoPlayerControllerListener mMediaPlayerListener =
            new VideoPlayerControllerListenerWrapper() {
        // Scaling stays off until onPlaybackStarted re-enables it. Then the views are rebuilt and
        // the resume position and auto-start are applied, as in onCreated.
        @Override
        public void onPlaybackReady(VideoMetadata metadata, boolean isSubtitleAvailable,
                boolean isClosedCaptionAvailable,
                int audioSessionId, int videoDuration) {
            mPlayerViewsController.setScalingEnable(false);
            setupPlayer(mController);
            setPlaybackStatus(true);
        }

        // The first-rental broadcast is sent at most once, since the flag is cleared after
        // sending. For remote playback, the first start ends the starting phase and reveals the
        // controls. For local playback, the controls hide after the default delay.
        @Override
        public void onPlaybackStarted() {
            setScalingEnable(isDetailShowing());
            if (mActivity != null && mRentalFirstPlaybackStarted) {
                IntentHelper.sendBroadcastFirstRentalPlaybackStarted(
                        mActivity.getApplicationContext(),
                        mVideoMetadata.getUri());
                mRentalFirstPlaybackStarted = false;
            }

            if (!isPlayingOnDevice()) {
                if (mIsStartingRemotePlayback) {
                    mIsStartingRemotePlayback = false;
                    showControllers(true);
                    hideLoadingIndicator();
                }
            } else {
                hideControllers(Constants.DEFAULT_CONTROLLERS_DELAY);
            }

            mPlayerViewsController.setCenterBufferingIconVisibility(View.GONE);
            BufferingWatcher.stop(mActivity);
            mPlayerResumeParams.setIsBuffering(false);

            mPlayerViewsController.startObservePagerOnTouch();

            mPlayPauseRuntimeTracker.setPlayPause(true);
        }

        @Override
        public void onLoadingVideo() {
            mPlayerViewsController.stopObservePagerOnTouch();
            mPlayerViewsController.setPageScrollEnable(false);
        }

        // If playback ends while the user is winding, it only pauses so the wind can continue.
        // Otherwise an internal launch stays open with controllers pinned, unless the
        // configuration says to finish. Any other launch finishes the player. Either way the
        // resume position is moved to the duration.
        @Override
        public void onPlaybackFinished() {
            if (mControllerView != null && mControllerView.isWinding()) {
                mController.pause();
            } else {
                if (mExtraMetadata.getIsInternalLaunch()
                        && !PlayerConfig.FINISH_ON_PLAYBACK_FINISH) {
                    showControllers(false);
                } else {
                    finishMe();
                }
                mPlayerResumeParams.setPlayPosition(mPlayerResumeParams.getDuration());
                mPlayPauseRuntimeTracker.setPlayPause(false);
            }
        }

        // Shows the centre loading icon, and on the device also the controllers when the
        // capability allows buffering. hideControllers refuses to hide while the controller
        // reports buffering.
        @Override
        public void onBuffering() {
            showCenterLoading();
            if (isPlayingOnDevice()) {
                if (mCapability.isEnableBuffering()) {
                    showControllers(true);
                }
            }
            mPlayerResumeParams.setIsBuffering(true);
            BufferingWatcher.start(mActivity);
        }

        @Override
        public void onDurationChange(int duration) {
            mPlayerResumeParams.setDuration(duration);
        }

        @Override
        public void onPlaybackPaused() {
            mPlayerViewsController.setCenterBufferingIconVisibility(View.GONE);
            showControllers(true);
            BufferingWatcher.stop(mActivity);
            mPlayerResumeParams.setIsBuffering(false);
            setScalingEnable(isDetailShowing());
            mPlayerViewsController.startObservePagerOnTouch();
            mPlayPauseRuntimeTracker.setPlayPause(false);
        }

        @Override
        public void onRelease() {
            mPlayerViewsController.setCenterBufferingIconVisibility(View.GONE);
            BufferingWatcher.stop(mActivity);
            mPlayerResumeParams.setIsBuffering(false);
            mIsReadyToPlay = false;
        }

        // A non-negative time restarts the buffering watchdog. A negative value leaves it as it
        // is.
        @Override
        public void onFlashCompleted(int millisecond, boolean needRestart) {
            if (millisecond >= 0) {
                BufferingWatcher.restart(mActivity);
            }
        }

        @Override
        public void onRequestStreamMetadataCompleted(StreamMetadata streamMetadata) {
            updateStreamMetadataToOptionMenuController(streamMetadata);
        }

        @Override
        public void onPlaybackError(Bundle errorBundle) {
            handlePlaybackError(errorBundle);
            mPlayPauseRuntimeTracker.setPlayPause(false);
            BufferingWatcher.stop(mActivity);
        }

        // Event 1 switches the loading text to the authorising message and event 2 back to the
        // plain loading text. Other values, or a missing activity or loading view, change nothing.
        @Override
        public void onDownloadLicense(int event) {
            Activity activity = mActivity;
            if ((activity == null) || (mLoadingViewController == null)) {
                return;
            }
            if (event == 1) {
                mLoadingViewController.setText(
                        activity.getResources().getString(R.string.mvp_loading_authorize_txt));
            } else if (event == 2) {
                mLoadingViewController.setText(
                        activity.getResources().getString(R.string.loading_video));
            }
        }

        @Override
        public void onProgressUpdated(int progress) {
            mPlayerResumeParams.setPlayPosition(progress);
        }

        @Override
        public void onPlayableRangeUpdated(int position) {
            mPlayerResumeParams.setDownloadPercent(position);

        }

        // The order matters: paging is locked and controllers hidden, scene search stopped and
        // loading shown. The player is refreshed (with a page move only while the mode animation
        // runs), then the surface, resume params, watchdog and controller view are cleared for the
        // next track.
        @Override
        public void onTrackChangeStarted() {
            mIsTrackChanging = true;
            mPlayerViewsController.setPageScrollEnable(false);
            mPlayerViewsController.moveCurrentPagePosition(mVideoMetadata);
            if (mShowHideController != null && mShowHideController.isShowing()) {
                hideControllers(0);
            }
            stopSceneSearch();
            if (mLoadingViewController != null) {
                mLoadingViewController.showLoadingIndicator();
            }
            if (isPlayerModeChanging()) {
                refreshPlayer(true);
            } else if (isMiniPlayer()) {
                refreshPlayer(false);
            }
            mPlayerViewsController.resetVideoSurfaceView();
            mPlayerResumeParams.clearAll();
            BufferingWatcher.stop(mActivity);
            destroyControllerView();
        }

        // Moves the playlist seed's start position to the new track, so a player rebuilt from this
        // seed resumes there, and points PlayAnywhere at the new URI. The stretch setting is reset
        // for the new video.
        @Override
        public void onTrackChanged(VideoMetadata videoMetadata) {
            mVideoMetadata = videoMetadata;
            updateVideoMetadataToOptionMenuController(mVideoMetadata);
            PlaylistSeedParams seedParams = mPlaylistSeed.getParams();
            Uri videoUri = videoMetadata.getUri();
            seedParams.updateStartPosition(videoMetadata.getTrackNumber(),
                    videoMetadata.getDatabaseId(),
                    videoUri != null ? videoUri.toString() : null);
            if (mPlayAnywhereController != null) {
                mPlayAnywhereController.setSinkUri(mVideoMetadata.getUri());
            }
            mIsTrackChanging = false;
            mPlayerViewsController.setStretchVideo(false);
            mPlayerViewsController.moveCurrentPagePosition(mController.getVideoMetadata());
            showControllers(true);
        }

        @Override
        public void onMetadataUpdated(VideoMetadata videoMetadata) {
            updateMetadata(videoMetadata);
        }

        // An open channel dialog is refreshed with the current channel marked. A null list keeps
        // the previous cache.
        @Override
        public void onRequestChannelInfoCompleted(List<ChannelInfoMetadata> channelInfoMetadata) {
            if (mChannelSelectDialogController != null) {
                ChannelInfoMetadata currentChannel = mVideoMetadata == null ? null :
                    mVideoMetadata.getChannelInfo();
                mChannelSelectDialogController.updateChannelListDialog(channelInfoMetadata,
                        currentChannel);
            }
            if (channelInfoMetadata != null) {
                mChannelInfoMetadata = new ArrayList<ChannelInfoMetadata>(channelInfoMetadata);
            }
        }

        @Override
        public void onChannelSwitchStarted() {
            if ((mShowHideController != null) && mShowHideController.isShowing()) {
                hideControllers(0);
            }
            if (mControllerView != null) {
                mControllerView.setBufferingIconVisibility(false);
            }
            if (mLoadingViewController != null) {
                mLoadingViewController.showLoadingIndicator();
            }
        }

        @Override
        public void onChannelSwitched(VideoMetadata videoMetadata) {
            updateMetadata(videoMetadata);

            if (mLoadingViewController != null) {
                mLoadingViewController.hideLoadingIndicator();
            }
            showControllers(true);
        }

        // A null update keeps the old metadata but still rebuilds the menu. In the detail view,
        // the menu is put back into the mode showDetailView uses.
        private void updateMetadata(VideoMetadata videoMetadata) {
            if (videoMetadata != null) {
                mVideoMetadata = videoMetadata;
                if (mControllerView != null) {
                    mControllerView.updateMetadata(mVideoMetadata);
                }
                updateVideoMetadataToOptionMenuController(mVideoMetadata);
            }
            prepareOptionsMenu();

            if (isDetailShowing()) {
                setModeToOptionMenuController(1);
            }
        }

        // Shows a non-fatal alert. Dismissing it only clears the alert, while the dialog's finish
        // action closes the player. Without an activity or a bundle nothing is shown.
        @Override
        public void onAlert(Bundle bundle) {
            Activity activity = mActivity;
            if ((activity != null) && (bundle != null)) {
                String title = bundle.getString("error_title");
                String message = bundle.getString("error_message");
                DialogFragment fragment =
                         PlaybackErrorFragment.newInstance(
                                 new PlaybackErrorFragment.Listener() {
                            @Override
                            public void onDismiss(DialogInterface dialog, String id) {
                                mErrorDialogController.clearAlertDialog();
                            }

                            @Override
                            public void onFinish() {
                                finishMe();
                            }
                        }
                        , title, message, false);
                mErrorDialogController.showAlertDialog(
                        getFragmentManager(), fragment, "PlaybackErrorFragment");
            }
        }
    };

    private boolean mUserIsNavigatingSoundMenu;
    /**
     * Events from the on-screen controller view. Seek and wind keep the controllers visible while
     * they last and start the auto-hide again afterwards, but only if playback continues.
     */
    private final IPlayerControllerViewListener mControllerViewListener =
            new IPlayerControllerViewListener() {

        @Override
        public void onEvent(IPlayerControllerViewListener.Event event, int currentProgress,
                boolean fromUser) {
            switch (event) {
                case EVENT_START_SEEK:
                    showControllers(true);
                    break;
                case EVENT_STOP_SEEK:
                    if (mController.isPlaying()) {
                        hideControllers(Constants.DEFAULT_CONTROLLERS_DELAY);
                    }
                    break;
                case EVENT_START_WIND:
                    showControllers(true);
                    break;
                case EVENT_STOP_WIND:
                    if (mController.isPlaying()) {
                        hideControllers(Constants.DEFAULT_CONTROLLERS_DELAY);
                    }
                    break;
                case EVENT_PROGRESS_CHANGE:
                    onSeekBarProgressChange(currentProgress, fromUser);
                    break;
                case EVENT_START_SCENE_SEARCH:
                    startSceneSearch(currentProgress, false);
                    break;
                case EVENT_SHOW_CONTROLLER:
                    showControllers(true);
                    break;
                // The current play state is recorded before pausing, so the dialog callback
                // receiver can resume playback once the play mode dialog is dismissed.
                case EVENT_SHOW_PLAY_MODE:
                    mDialogCallbackReceiver.setShouldPlayAfterDialogDismiss(
                            mController.isPlaying());
                    new PlayModeSelectDialogFragment().show(getFragmentManager(),
                            PlayModeSelectDialogFragment.TAG);
                    mController.pause();
                    break;
                case EVENT_START_SMALL_APP:
                    finishMe();
                    break;
                case EVENT_KEEP_SHOWING_CONTROLLER:
                    showControllers(false);
                    break;
                case EVENT_MANUAL_ROTATE:
                    if (mScreenRotateController != null) {
                        mScreenRotateController.requestOrientation();
                    }
                    break;
                default:
                    break;
            }
        }

        // Only shows the centre loading icon, and only while the loading indicator is up. The
        // controller view itself sends the play or pause request.
        @Override
        public void onTogglePlayPause(boolean isPlaying) {
            showCenterLoading();
        }

        // The dialog controller is created on first use. With a playlist URI, an empty cache
        // triggers a channel request and the dialog opens at once with the current, possibly
        // empty, list. onRequestChannelInfoCompleted fills the list in later. Without a URI an
        // info dialog is shown.
        @Override
        public void onClickChannelSelect() {
            if (mChannelSelectDialogController == null) {
                mChannelSelectDialogController = new ChannelSelectDialogController(
                        mActivity, mChannelSwitchListener);
            }
            if (mPlaylistSeed.getParams().getUri() != null) {
                if (mChannelInfoMetadata.isEmpty()) {
                    requestChannelInfo();
                }
                ChannelInfoMetadata currentChannel = mVideoMetadata == null ? null :
                    mVideoMetadata.getChannelInfo();
                mChannelSelectDialogController.showDialog(mChannelInfoMetadata, currentChannel);
            } else {
                showNoChannelsInfoDialog();
            }
        }
    };

    private ChannelSelectDialogController mChannelSelectDialogController;

    /**
     * Closing the overflow menu restarts the auto-hide unless playback is paused or the sound menu
     * is open. Opening it pins the controllers without a timer.
     */
    private final ActionBar.OnMenuVisibilityListener mMenuVisibilityListener =
            new ActionBar.OnMenuVisibilityListener() {

                @Override
                public void onMenuVisibilityChanged(boolean isVisible) {
                    if (!isVisible) {
                        if (mController.isPlaying() && !mUserIsNavigatingSoundMenu) {
                            hideControllers(Constants.DEFAULT_CONTROLLERS_DELAY);
                        }
                    } else {
                        if (mShowHideController != null) {
                            mShowHideController.show();
                        }
                    }
                }
            };

    /**
     * Registered only when immersive mode is unsupported. XOR against the previous flags finds
     * which bits changed. For example, going from HIDE_NAVIGATION|FULLSCREEN to FULLSCREEN sets
     * HIDE_NAVIGATION in diff and clears it in the new value, so the controllers are shown. This
     * only applies in the player state.
     */
    private final View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
            new View.OnSystemUiVisibilityChangeListener() {
                private int mLastSystemUiVis;

                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int diff = mLastSystemUiVis ^ visibility;
                    mLastSystemUiVis = visibility;
                    if (ShowState.PLYAER.equals(mShowState.getCurrentShowState())) {
                        if (((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)
                                && ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) &&
                                !mUserIsNavigatingSoundMenu) {
                            showControllers(true);
                        }

                        if (visibility == (View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LOW_PROFILE)) {
                            showControllers(true);
                        }
                    }
                }
            };

    private final IFirstPlayCheckListener mFirstPlayCheckListener = new IFirstPlayCheckListener() {
        @Override
        public void onFirstPlayChecked(boolean isFirst) {
            mRentalFirstPlaybackStarted = isFirst;
        }
    };

    private final PlayPauseRuntimeTracker mPlayPauseRuntimeTracker = new PlayPauseRuntimeTracker();

    /**
     * Channel numbers below 0 are ignored. Any other number is passed to the controller as a
     * switch request.
     */
    private final ChannelSwitchListener mChannelSwitchListener = new ChannelSwitchListener() {

        @Override
        public void onChannelSwitch(int channelNo) {
            if (channelNo > -1) {
                mController.requestSwitchChannel(channelNo);
            }

        }
    };

    /**
     * Uses the fast progress refresh while controllers are visible and the slower one while
     * hidden. Hiding in DETAIL mode keeps the fast rate, since the detail view still shows
     * progress.
     */
    private final ShowHideController.OnShowHideListener mOnShowHideListener =
            new ShowHideController.OnShowHideListener() {

        @Override
        public void onShow(ShowHideController.ShowHideMode showHideMode) {
            mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL);
        }

        @Override
        public void onHide(ShowHideController.ShowHideMode showHideMode) {
            if (!ShowHideController.ShowHideMode.DETAIL.equals(showHideMode)) {
                mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_HIDE);
            }
        }

        @Override
        public void onHideAnimationEnd() {
        }

        @Override
        public void onRequestBackGroundSettings() {
            mBGCController.setRequestedForController(true, mRootView.getRootView());
        }

        // The controller background is released only when neither the scale indicator nor the
        // controllers are on screen.
        @Override
        public void onRequestBackGroundClear() {
            if ((mShowHideController != null)
                    && !(mShowHideController.isShowExtraReverseView())
                    && !(mShowHideController.isShowing())) {
                mBGCController.setRequestedForController(false, mRootView.getRootView());
            }
        }
    };

    /**
     * Created near the end of onCreate's argument handling. It stays null when onCreate returns
     * early for a missing capability. onPause and onSaveInstanceState check for that, and the
     * other users run only when mIsError is false.
     */
    private PlayerShowState mShowState;
    /**
     * Once the service connects, its interface is stored and initPlayer runs. On disconnect the
     * interface is cleared, so createPlayer and attachPlayer will not run until it returns, if the
     * params check that.
     */
    private final VideoPlayerServiceConnectionHandler.Listener mServiceConnectionHandlerListener =
            new VideoPlayerServiceConnectionHandler.Listener() {

        @Override
        public void onServiceConnected(IVideoPlayerService service) {
            mPlayerControllerParams.setPlayerServiceInterface(service);
            initPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mPlayerControllerParams.setPlayerServiceInterface(null);
        }
    };
    private final BackGroundColorController mBGCController = new BackGroundColorController();

    /**
     * Any choice clears the first-time disclaimer preference. A choice other than positive ends
     * the player when the content needs the network. Otherwise the gate chain continues with the
     * VU/Wi-Fi check.
     */
    private DialogInterface.OnClickListener mNetworkUsageListener =
            new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                UserSetting.getInstance(mActivity)
                        .writeAsync("first_time_disclaimer_shown_prefs", false);
            }

            if (which != DialogInterface.BUTTON_POSITIVE && mCapability.usesNetwork()) {
                finishMe();
            } else {
                checkFirstPlaybackAndVUNetwork();
            }
        }
    };

    private final DialogInterface.OnCancelListener mNetworkUsageCancelListener
            = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finishMe();
                }
            };

    private final DialogInterface.OnDismissListener mNetworkUsageDeniedDialogDismissListener
            = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finishMe();
                }
            };

    /**
     * Accepting the Wi-Fi dialog starts the pre-process tasks, but only if no player controller
     * exists yet, so a repeat dialog shown from onResume does not start them twice.
     */
    private final DialogInterface.OnClickListener mWifiOnOkListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE &&
                            !mController.isVideoPlayerControllerAvailable()) {
                         startPreProcess();
                    }
                }
            };

    private final PlaybackErrorFragment.Listener mPlaybackErrorFragmentListener =
            new PlaybackErrorFragment.Listener() {

        @Override
        public void onDismiss(DialogInterface dialog, String id) {
            finishMe();
        }

        @Override
        public void onFinish() {
            finishMe();
        }
    };

    private final VUNetworkChecker.Listener mVUNetworkCheckerListener =
            new VUNetworkChecker.Listener() {
        @Override
        public void onFinish() {
            finishMe();
        }
    };

    /**
     * Of these transition callbacks, only onModeChange and onEnd act. Entering the mini player
     * stops scene search and turns off the rotation controller. When the transition ends, a
     * playing video is paused if background play is switched on.
     */
    private final PlayerTransitionManager.IPlayerStatusListener mPlayerStatusListener =
            new PlayerTransitionManager.IPlayerStatusListener() {
        @Override
        public void onStart(boolean isMiniPlayer) {
            // Nothing to do.
        }

        @Override
        public void onReadyForPlayback(Intent intent) {
            // Nothing to do.
        }

        @Override
        public void onModeChange(boolean isMiniPlayer) {
            stopSceneSearch();
            mPlayPauseRuntimeTracker.setMiniPlayer(isMiniPlayer);
            if (isMiniPlayer && mScreenRotateController != null) {
                mScreenRotateController.deactivate();
            }
        }

        @Override
        public void onPlayerReplace() {
            // Nothing to do.
        }

        @Override
        public void onEnd() {
            if (mController.isPlaying()
                    && UserSetting.getInstance(mActivity).isBackgroundPlay()) {
                mController.pause();
            }
        }
    };

    /**
     * Asks the transition manager to redraw the player container. The flag goes out as
     * key_refresh_position and says whether the pager position must be reset too.
     */
    private void refreshPlayer(boolean needToChangePageCurrentPosition) {
        PlayerTransitionManager transitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transitionManager != null) {
            Intent intent = new Intent("com.sonyericsson.video.action.REFRESH_PLAYER");
            intent.putExtra("key_refresh_position",
                    needToChangePageCurrentPosition);
            transitionManager.start(mActivity, intent);
        }
    }

    /**
     * After an error, the root view gets the default background colour before the finish
     * transition starts. Without an activity, nothing happens.
     */
    private void finishMe() {
        if (mActivity != null) {
            if (mIsError) {
                int color = ResourceUtils.getColor(mActivity, R.color.default_background_color);
                mBGCController.forceSetBackGround(mRootView.getRootView(), true, color);
            }
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null) {
                Intent intent = new Intent("com.sonyericsson.video.action.FINISH_PLAYER");
                transitionManager.start(mActivity, intent);
            }
        }
    }

    /**
     * Does nothing until the controller view is initialised, or while a remote start is pending.
     * During buffering, auto-hide is dropped and the controllers simply stay shown. Each call also
     * asks for channel info when channel switching is enabled.
     */
    private void showControllers(boolean autoHide) {
        if (mControllerView != null && mControllerView.isInitialized() && !mIsStartingRemotePlayback) {
            hideScaleIndicatorViewIfNeed(0);
            if (mShowHideController != null) {
                if (!mController.isBuffering() && autoHide) {
                    mShowHideController.showAndDelayedHide();
                } else {
                    mShowHideController.show();
                }
                requestChannelInfo();
            }
        }
    }

    /**
     * Hiding is skipped while buffering, so the controls stay up over a stalled video.
     * hidePlayController follows the same rule.
     */
    private void hideControllers(int delay) {
        if (!mController.isBuffering() && (mShowHideController != null)) {
            mShowHideController.hide(delay);
        }
    }

    private void hidePlayController(int delay) {
        if (!mController.isBuffering() && (mShowHideController != null)) {
            mShowHideController.hidePlayController(delay);
        }

    }

    private void hideScaleIndicatorViewIfNeed(int delay) {
        if (mShowHideController != null) {
            if (mShowHideController.isShowExtraReverseView()) {
                 mShowHideController.hideExtraReverseTargetView(delay);
            }
        }
    }

    /**
     * Used after menus and detail close: controls hide at once during smooth playback and
     * otherwise show with auto-hide.
     */
    private void showControllersIfNeeded() {
        if (mController.isPlaying() && !mController.isBuffering()) {
            hideControllers(0);
        } else {
            showControllers(true);
        }
    }

    /**
     *
     * @param intent intent sent to Activity
     * @param isRemotePlayback is remote playback
     * @param hqPlayAvailable is THROW HQ push available
     * @param needShowDetail whether to show detail view.
     * @return a new PlayerFragment instance
     */
    public static PlayerFragment newInstance(Intent intent, boolean isRemotePlayback,
            boolean hqPlayAvailable, boolean needShowDetail) {
        // The caller intent is stored under "intent" and read back by onCreate, createPlayer and
        // initDetailController.
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        args.putBoolean(BUNDLE_KEY_IS_REMOTE_PLAYBACK, isRemotePlayback);
        args.putBoolean(BUNDLE_KEY_HQ_AVAILABLE, hqPlayAvailable);
        args.putBoolean(BUNDLE_KEY_SHOW_DETAIL, needShowDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try to handle Intent
        Bundle arg = getArguments();
        boolean needShowDetail = false;
        // The orientation is recorded here so onViewCreated can tell whether the device rotated
        // while the view was being created.
        mOrientation = mActivity.getResources().getConfiguration().orientation;

        // Values restored after recreation win over the intent. The attach flag, mime type,
        // stretch setting, subtitle-dialog reopen and detail request all come from the previous
        // instance.
        if (savedInstanceState != null) {
            mAutoStartPlayback = savedInstanceState.getBoolean(BUNDLE_AUTO_START);
            mIsError = savedInstanceState.getBoolean(BUNDLE_KEY_ERROR_STATE, false);
            mMimeType = savedInstanceState.getString(BUNDLE_MIME_TYPE);
            mPlayerViewsController.setStretchVideo(savedInstanceState.getBoolean(
                    BUNDLE_KEY_STRETCH_VIDEO, false));
            mDialogCallbackReceiver.setShouldReopenSubtitleDialog(
                    savedInstanceState.getBoolean(BUNDLE_KEY_REOPEN_SUBTITLE_DIALOG));
            mChannelInfoMetadata = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_CHANNEL_INFO);
            mShouldAttachVideoPlayerService =
                    savedInstanceState
                    .getBoolean(BUNDLE_SHOULD_ATTACH_VIDEO_PLAYER_SERVICE);
            needShowDetail = savedInstanceState.getBoolean(BUNDLE_KEY_SHOW_DETAIL, false);
        } else {
            // On a fresh launch, playback starts automatically unless the intent extra below says
            // otherwise.
            mMimeType = null;
            mAutoStartPlayback = true;
        }

        if (arg == null) {
            Logger.e("arguments are null.");
        } else {
            mIsRemotePlayback = false;
            Intent intent = (Intent) arg.get("intent");
            // Without the app's class loader, the PlaylistSeed and Capability parcelables in the
            // intent extras could not be unparcelled.
            intent.setExtrasClassLoader(getClass().getClassLoader());
            mExtraMetadata = new IntentExtraMetadata(intent);
            mIsRemotePlayback = arg.getBoolean(BUNDLE_KEY_IS_REMOTE_PLAYBACK, false);
            mHQPushAvailable = arg.getBoolean(BUNDLE_KEY_HQ_AVAILABLE, false);
            // The detail view is requested if either the saved state or the launch arguments ask
            // for it.
            needShowDetail |= arg.getBoolean(BUNDLE_KEY_SHOW_DETAIL, false);
            if (mMimeType == null) {
                mMimeType = intent.getType();
            }
            if (savedInstanceState == null) {
                mAutoStartPlayback = intent.getBooleanExtra(
                        "com.sonyericsson.video.extra.AUTO_START_PLAYING", mAutoStartPlayback);
            }
            mPlayerViewsController.setIsRemote(mIsRemotePlayback);
            // A seed passed whole in the intent is used first. Otherwise one is built from the
            // intent, and if neither works creation fails with an exception.
            mPlaylistSeed = (PlaylistSeed) intent.getParcelableExtra("playlist_seed");
            if (mPlaylistSeed == null) {
                mPlaylistSeed = PlaylistSeed.createFromIntent(intent, mExtraMetadata);
            }
            if (mPlaylistSeed == null) {
                throw new IllegalArgumentException(
                        "must input uri or playlist seed in the Intent");
            }
            // A missing capability is built from the intent. If that also fails, the error dialog
            // is queued and onCreate returns early, leaving mShowState, the checkers and the
            // options menu unset.
            mCapability = (Capability) intent.getParcelableExtra("capability_prefs");
            if (mCapability == null) {
                mCapability = CapabilityFactory.createCapability(
                        mActivity, intent, mIsRemotePlayback, mPlaylistSeed);
                if (mCapability == null) {
                    Logger.e("capability is null.");
                    mIsError = true;
                    String message = mActivity.getApplicationContext().getString(
                            R.string.video_playback_error_generic_failure_txt);
                    mErrorDialogController.showErrorDialogIfPossible(
                            getFragmentManager(),
                            PlaybackErrorFragment.newInstance(
                                    mPlaybackErrorFragmentListener, null, message, false),
                            "PlaybackErrorFragment",
                            mIsSavedInstanceStateCalled);
                    return;
                }
            }

            String productId = mExtraMetadata.getProductId();
            // Online content without a product id cannot open the detail view, so the request is
            // dropped.
            if (needShowDetail && mPlaylistSeed.getParams().isOnlineContent()
                    && TextUtils.isEmpty(productId)) {
                Logger.e("Cannot show detail");
                needShowDetail = false;
            }
            mShowState = new PlayerShowState(needShowDetail);
            // The intent extra overrides the saved attach flag and is then removed. A later
            // onCreate reading the same arguments object then falls back to the saved flag.
            mShouldAttachVideoPlayerService =
                    intent.getBooleanExtra("attach_player",
                            mShouldAttachVideoPlayerService);
            intent.removeExtra("attach_player");
            PlayAnywhereHandleable handler =
                    PlayAnywhereHandleable.Accessor.getHandleable(mActivity);
            // The PlayAnywhere controller is created at most once per fragment, and only when the
            // activity provides a handler.
            if ((mPlayAnywhereController == null) && (handler != null)) {
                mPlayAnywhereController = new PlayAnywhereController(mPlayAnywhereCallbackListener);
                mPlayAnywhereController.init(
                        handler, mActivity.getMainLooper(), mActivity.getPackageName());
            }
            PlaylistSeedParams params = mPlaylistSeed.getParams();

            mVUNetworkChecker =
                    new VUNetworkChecker(
                            mActivity, mController, params.getUri(), intent,
                            mVUNetworkCheckerListener);
            setHasOptionsMenu(true);

            mBgPlayDisableToastShower.init(mActivity);
            mScreenRotateController = new ScreenRotateController(mActivity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onSaveInstanceState cancels the pre-process tasks. If that happened, they are rebuilt
        // here without saved state and run again.
        if (mPreProcessTaskManager.wasCanceled()) {
            mPreProcessTaskManager.clear();
            PlayerPreProcessTaskSetuper.addTasks(mPreProcessTaskManager, mActivity,
                    mPlaylistSeed, mMimeType, null, mFirstPlayCheckListener,
                    isPlayingOnDevice(),
                    mShouldAttachVideoPlayerService);
            startPreProcess();
        }

        if (mIsError) {
            mErrorDialogController.showErrorDialog(getFragmentManager());
        } else {
            // The Wi-Fi check runs again on every resume, because the network may have changed
            // while the screen was away.
            showCheckWithWiFiRequiredDialog();

            if (mBGCController.isSetBackground()) {
                mBGCController.setIsBackground(false, mRootView.getRootView(), mPlayerViewsController);
            }

            // try to get SavedPlaylistSeed
            mIsSavedInstanceStateCalled = false;
            // detachPlayer stores the seed in the service. If one is found, it replaces ours, and
            // it is pushed into the params only once the params already hold a seed, which happens
            // only after the pre-process tasks finish.
            PlaylistSeed seed = mSavedPlaylistSeedController.getSavedPlaylistSeed(
                    mPlayerControllerParams.getPlayerServiceInterface());
            if (seed != null) {
                mPlaylistSeed = seed;
                if (mPlayerControllerParams.getPlaylistSeed() != null) {
                    mPlayerControllerParams.setPlaylistSeed(mPlaylistSeed);
                }
            }
            // Re-creates or re-attaches the player after a detach, provided the service and
            // surface parameters are complete.
            if ((!mIsReadyToPlay) && mPlayerControllerParams.isReadyToCreate()) {
                initPlayer();
            }
            if (mIsStartingRemotePlayback) {
                autoStartPlayback();
            }
            if (mOptionMenuController != null) {
                mOptionMenuController.onResume();
            }
            mBgPlayDisableToastShower.reset();
            setupNFCBeamPush(mActivity);
            mPlayPauseRuntimeTracker.setBackground(false);
        }
    }

    private void showNetworkUsageDialog() {
        NetworkUsageDialogFragment dialog = NetworkUsageDialogFragment.newInstance(false);
        dialog.setOnClickListener(mNetworkUsageListener);
        dialog.setOnCancelListener(mNetworkUsageCancelListener);
        dialog.show(getFragmentManager(), "NetworkUsageDialogFragment");
    }

    /**
     * The static Beam URI list is cleared and a callback supplies the current video on each touch,
     * using its media store URI if known and otherwise its playback URI. With no metadata the
     * callback returns null. onPause removes the callback again.
     */
    private void setupNFCBeamPush(Activity activity) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter != null) {
            mNfcAdapter.setBeamPushUris(null, activity);
            mNfcAdapter.setBeamPushUrisCallback(new NfcAdapter.CreateBeamUrisCallback() {
                @Override
                public Uri[] createBeamUris(NfcEvent event) {
                    Uri[] uris = null;
                    if (mVideoMetadata != null) {
                        Uri mediaStoreUri = mVideoMetadata.getMediaStoreUri();
                        if (mediaStoreUri == null) {
                            mediaStoreUri = mVideoMetadata.getUri();
                        }
                        uris = new Uri[1];
                        uris[0] = mediaStoreUri;
                    }
                    return uris;
                }
            }, activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = null;
        // In the error state, no view is created and null is returned.
        if (!mIsError) {
            mContainerViewAnimationListener.init(
                    container, mPlayerViewsController, mController,
                    R.id.player_video_pager, mBGCController);
            mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // getService may still be null. In that case the connection listener runs initPlayer
            // once the service connects.
            if (mPlayerControllerParams.getPlayerServiceInterface() == null) {
                VideoPlayerServiceConnectionHandler connectionHandler =
                        PlayerServiceHandleable.Accessor.get(mActivity);
                connectionHandler.addListener(mServiceConnectionHandlerListener);
                mPlayerControllerParams
                        .setPlayerServiceInterface(connectionHandler.getService());
            }

            mInflater = inflater;
            rootView = mInflater.inflate(R.layout.player_fragment, container, false);

            StreamMetadata metadata = null;
            if (savedInstanceState != null) {
                metadata = (StreamMetadata) savedInstanceState.getParcelable(BUNDLE_STREAM_METADATA);
            }

            // The option menu controller outlives the view, so it is reused across view recreation
            // and only fed the current capability, metadata and saved stream list.
            if (mOptionMenuController == null) {
                mOptionMenuController = new PlayerOptionMenuController(mActivity,
                        mOptionMenuActionListener);
            }
            mOptionMenuController.updateCapability(mCapability);
            mOptionMenuController.updateMetadata(mVideoMetadata);
            mOptionMenuController.updateStreamMetadata(metadata);
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null) {
                transitionManager.addPlayerStatusListener(mPlayerStatusListener);
            }
        }
        return rootView;
    }

    /**
     * Listeners, checkers and pending show or hide requests are cancelled before the views go. The
     * view-bound parts of the player are torn down, and the volume stream goes back to the
     * default.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContainerViewAnimationListener.destroy();

        if (mScreenRotateController != null) {
            mScreenRotateController.stopOnOrientationEventListener();
        }

        if (mWindowSizeChangeNotifier != null) {
            mWindowSizeChangeNotifier.destroy();
            mWindowSizeChangeNotifier = null;
        }

        mPreProcessTaskManager.clear();
        if (mVUNetworkChecker != null) {
            mVUNetworkChecker.stopMonitoring();
        }
        if (mShowHideController != null) {
            mShowHideController.cancelShowHideRequest();
        }
        mDialogCallbackReceiver.unregister(mActivity);
        if (mActionBarController != null) {
            mActionBarController.destroy(mMenuVisibilityListener);
        }
        mSceneSearchManagerWrapper.destroy();

        destroyView();

        mShowHideController = null;
        mLoadingViewController = null;
        mPlayerViewsController.destroy();
        // Clearing the seed makes isReadyToCreate false until the pre-process tasks set it again
        // after the view is rebuilt.
        mPlayerControllerParams.setPlaylistSeed(null);
        VideoPlayerServiceConnectionHandler connectionHandler =
                PlayerServiceHandleable.Accessor.get(mActivity);
        connectionHandler.removeListener(mServiceConnectionHandlerListener);
        mActivity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scene search cache, buffering watchdog, resume params and the seed saved in the
        // service are dropped here. These are cleared only when the fragment itself is destroyed,
        // not with its view.
        mSceneSearchManagerWrapper.clearCache();
        BufferingWatcher.stop(mActivity);
        mPlayerResumeParams.clearAll();
        mSavedPlaylistSeedController.removeSavedPlaylistSeed(
                mPlayerControllerParams.getPlayerServiceInterface());
        if (mPlayAnywhereController != null) {
            mPlayAnywhereController.finish();
            mPlayAnywhereController = null;
        }
        if (mOptionMenuController != null) {
            mOptionMenuController.destroy();
        }
        if (mScreenRotateController != null) {
            mScreenRotateController.destroy();
            mScreenRotateController = null;
        }
        PlayerTransitionManager transitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transitionManager != null) {
            transitionManager.removePlayerStatusListener(mPlayerStatusListener);
        }
        mBgPlayDisableToastShower.destroy();
        mPlayPauseRuntimeTracker.destroy(mActivity);
    }

    @Override
    public void onDetach() {
        // Many callbacks check mActivity for null to find out whether the fragment is still
        // attached before touching the UI.
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_AUTO_START, mAutoStartPlayback);
        outState.putBoolean(BUNDLE_KEY_ERROR_STATE, mIsError);
        outState.putString(BUNDLE_MIME_TYPE, mMimeType);
        outState.putBoolean(BUNDLE_KEY_REOPEN_SUBTITLE_DIALOG,
                mDialogCallbackReceiver.shouldReopenSubtitleDialog());
        outState.putParcelableArrayList(BUNDLE_KEY_CHANNEL_INFO, mChannelInfoMetadata);

        // Saves whether the detail view was showing, so the next instance reopens it through
        // BUNDLE_KEY_SHOW_DETAIL.
        boolean isDetailShowing = (mShowState != null)
                && (mShowState.getCurrentShowState() == ShowState.DETAIL);
        if (isDetailShowing) {
            outState.putBoolean(BUNDLE_KEY_SHOW_DETAIL, true);
        } else {
            outState.putBoolean(BUNDLE_KEY_SHOW_DETAIL, false);
        }
        if (mOptionMenuController != null) {
            outState.putParcelable(BUNDLE_STREAM_METADATA,
                    mOptionMenuController.getStreamMetadata());
        }
        if (mPlayerViewsController.hasSurface()) {
            outState.putBoolean(BUNDLE_KEY_STRETCH_VIDEO,
                    mPlayerViewsController.isVideoStretched());
        }
        // The attach flag is written only when background play is on and allowed. Otherwise the
        // key is absent and onCreate reads false.
        if (UserSetting.getInstance(mActivity).isBackgroundPlay()
                && isEnableBackgroundPlayback()) {
            outState.putBoolean(BUNDLE_SHOULD_ATTACH_VIDEO_PLAYER_SERVICE, true);
        }

        // Pending pre-process tasks are cancelled and their state saved. onResume restarts them if
        // they were cancelled, and onViewCreated rebuilds them from this state.
        mPreProcessTaskManager.cancel();
        mPreProcessTaskManager.saveState(outState);

        mIsSavedInstanceStateCalled = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!mIsError) {
            int newOrientation = mActivity.getResources().getConfiguration().orientation;
            // If the device rotated between onCreate and now, the show state is moved to the one
            // that fits the new orientation.
            if (mOrientation != newOrientation) {
                mShowState.changeStateToByRotate(mShowState.getRotateShowState(newOrientation,
                        isAbleToShowDetail()));
            }
            mOrientation = newOrientation;
            mFontScale = mActivity.getResources().getConfiguration().fontScale;
            if (mScreenRotateController != null) {
                mScreenRotateController.setOrientationDegree(mOrientation);
            }
            if (mOptionMenuController != null) {
                mOptionMenuController.updateMenus();
            }

            mRootView = (ViewGroup) view.findViewById(R.id.player_fragment);
            if (Config.isEnableWindowSizeChangeNotifier()) {
                mWindowSizeChangeNotifier = new WindowSizeChangeNotifier(
                        mRootView, mOnWindowSizeChangeListener);
            }

            // Screen capture follows the playlist's setting, which PlayerViewsController receives
            // at init.
            mPlayerViewsController.init(mActivity, mRootView,
                    mPlaylistSeed.getParams().isScreenCaptureAllowed(mActivity)
                    );
            mActionBarController =
                    new ActionBarController(
                            mActivity, mMenuVisibilityListener,
                            mExtraMetadata.getIsInternalLaunch(), canMiniPlayer(),
                            mHomeSelectListener);
            setActionBarBackground(true);

            boolean showDetail =
                    ShowState.DETAIL.equals(mShowState.getCurrentShowState());

            RelativeLayout controllerViewGroup =
                    (RelativeLayout) view.findViewById(R.id.controller_group);
            // The controller group starts in detail or player mode according to the show state,
            // and the loading indicator stays up until the first controller view is ready.
            initializeControllerViewGroup(controllerViewGroup, showDetail);
            showLoadingIndicator();

            // The pre-process tasks are registered here but only run once the network gates in
            // checkNetworkUsage pass.
            mPreProcessTaskManager.clear();
            PlayerPreProcessTaskSetuper.addTasks(mPreProcessTaskManager, mActivity,
                    mPlaylistSeed, mMimeType, savedInstanceState, mFirstPlayCheckListener,
                    isPlayingOnDevice(),
                    mShouldAttachVideoPlayerService);
            checkNetworkUsage();
            mDialogCallbackReceiver.register(mActivity, mController);
            PlayerEventTracker.backgroundPlaySetting(mActivity);
            PlayerEventTracker.repeatUsers(mActivity);
        }
    }

    /**
     * Internal launches skip the first network usage dialog. Other launches see it only when the
     * content uses the network and the checker says it is due. Every path ends in
     * showNetworkUsageDeniedDialog or in that dialog's listener.
     */
    private void checkNetworkUsage() {
        if (mExtraMetadata.getIsInternalLaunch()) {
            showNetworkUsageDeniedDialog();
        } else {
            if (mCapability.usesNetwork() &&
                    NetworkUsageChecker.shouldShowNetworkUsageDialog(mActivity)) {
                showNetworkUsageDialog();
            } else {
                showNetworkUsageDeniedDialog();
            }
        }
    }

    /**
     * Network content whose usage the user has not accepted shows the denied dialog, and
     * dismissing it finishes the player. Otherwise the chain moves on to the VU/Wi-Fi check.
     */
    private void showNetworkUsageDeniedDialog() {
        if (mCapability.usesNetwork() &&
                !UserSetting.getInstance(mActivity).isNetworkUsageAccepted()) {
            NetworkUsageDeniedDialogFragment.show(mActivity, mNetworkUsageDeniedDialogDismissListener);
        } else {
            checkFirstPlaybackAndVUNetwork();
        }
    }

    /**
     * Only PlaybackOK starts the pre-process tasks directly. Other results leave it to
     * mWifiOnOkListener, which starts them if the user accepts the dialog.
     */
    private void checkFirstPlaybackAndVUNetwork() {
        Result result = mVUNetworkChecker.checkWithWiFiRequiredDialog(mWifiOnOkListener);
        if (Result.PlaybackOK.equals(result)) {
            startPreProcess();
        }
    }

    private void startPreProcess() {
        mPreProcessTaskManager.start(new PreProcessTaskCallback() {
            @Override
            public void done(boolean isSuccess) {
                // The tasks may finish after the activity has gone or started finishing. Their
                // result is ignored then. A failed task chain closes the player.
                if ((mActivity != null) && !mActivity.isFinishing()) {
                    if (isSuccess) {
                        // Actual initialize video start
                        mPlayerControllerParams.setPlaylistSeed(mPlaylistSeed);
                        initPlayer();
                    } else {
                        finishMe();
                    }
                }
            }
        });
    }

    private void initPlayer() {
        if (mShouldAttachVideoPlayerService) {
            attachPlayer();
        } else {
            createPlayer();
        }
    }

    private void createPlayer() {
        // Skipped after the state was saved, or before the service, seed and surface are all in
        // place. A RemoteException is only logged, so the fragment then waits without a
        // controller.
        if (!mIsSavedInstanceStateCalled && mPlayerControllerParams.isReadyToCreate()) {
            VideoConfig.Builder videoConfigBuilder = new VideoConfig.Builder();
            videoConfigBuilder.setNeedToLockBitmapManager(false);
            MediaButtonControl.Builder mediaButtonBuilder = new MediaButtonControl.Builder();
            mediaButtonBuilder.setIsEnableWinding(mCapability.isEnableWinding());

            Intent callerIntent = (Intent) getArguments().get("intent");
            try {
                mPlayerControllerParams.getPlayerServiceInterface().create(
                        mPlayerControllerParams.getPlaylistSeed(),
                        videoConfigBuilder.build(),
                        isPlayingOnDevice(),
                        isPauseBeforeSeek(),
                        mediaButtonBuilder.build(),
                        mMediaPlayerListener,
                        mPlayerServiceListener,
                        new SurfaceHolderWrapper(mPlayerControllerParams.getSurfaceHolder()),
                        mCapability, callerIntent);
            } catch (RemoteException e) {
                Logger.e("failed to create VideoPlayerController");
            }
            // For remote playback, controllers stay hidden until playback actually starts. The
            // previous controller view is destroyed because setupPlayer builds a new one.
            if (!isPlayingOnDevice()) {
                mIsStartingRemotePlayback = true;
            }
            if (mControllerView != null) {
                mControllerView.destroy();
            }

            if (mPlayerViewsController.hasSurface()) {
                showLoadingIndicator();
            }
        }
    }

    private void attachPlayer() {
        // Like createPlayer, this needs a complete set of params and no saved state. The answer
        // arrives in onAttached or onAttachError.
        if (!mIsSavedInstanceStateCalled && mPlayerControllerParams.isReadyToCreate()) {
            try {
                mPlayerControllerParams.getPlayerServiceInterface().attach(
                        mPlayerServiceListener);
            } catch (RemoteException e) {
                Logger.e("failed to attach VideoPlayerController");
            }
        }
    }

    /**
     * Reads duration and metadata from the controller, then fixes the resume position before the
     * controller view is rebuilt, so the seek bar starts there. Paging comes back on and the menu
     * is refreshed. The detail view, the subtitle dialog and the PlayAnywhere target are restored,
     * and the player is marked ready.
     */
    private void setupPlayer(VideoPlayerControllerWrapper controller) {
        final int duration = controller.getDuration();
        mVideoMetadata = controller.getVideoMetadata();
        updateVideoMetadataToOptionMenuController(mVideoMetadata);
        mPlayerResumeParams.setPlayPosition(getSeekToPosition());
        mPlayerResumeParams.setDuration(duration);
        destroyControllerView();
        mPlayerViewsController.setPageScrollEnable(true);
        prepareControllerViewGroup(mVideoMetadata);
        if (mMimeType == null) {
            mMimeType = mVideoMetadata == null ? null : mVideoMetadata.getMimeType();
        }
        prepareOptionsMenu();
        if (ShowState.DETAIL.equals(mShowState.getCurrentShowState())) {
            destroyDetailController();
            showDetailView(true);
        }
        if (mDialogCallbackReceiver.shouldReopenSubtitleDialog()) {
            if (mOptionMenuController != null) {
                mOptionMenuController.startStreamSelection(IPlayer.StreamType.Subtitle);
            }
            mDialogCallbackReceiver.setShouldReopenSubtitleDialog(false);
        }
        if (mVideoMetadata != null) {
            Uri uri = mVideoMetadata.getUri();
            if ((uri != null) && (mPlayAnywhereController != null)) {
                mPlayAnywhereController.setSinkUri(uri);
            }
        }

        mIsReadyToPlay = true;
        PlayerEventTracker.contentDuration(mActivity, duration);
    }

    /**
     * Skipped during a track change. Only a resume position above 0 causes a seek, so 0 starts
     * from the beginning without one. The player is then played or paused as shouldRestart
     * decides.
     */
    private void setPlaybackStatus(boolean checkSeek) {
        if (!mIsTrackChanging) {
            if ((mPlayerResumeParams.getPlayPosition() > 0) && checkSeek) {
                mController.seekTo(mPlayerResumeParams.getPlayPosition());
            }
            if (shouldRestart()) {
                mController.play();
                mAutoStartPlayback = false;
            } else {
                mController.pause();
            }
        }
    }

    /**
     * Returns false unless the fragment is resumed. On an unlocked screen it follows
     * shouldAutoStart. Behind the keyguard, background playback must also be allowed by the
     * capability and switched on by the user.
     */
    private boolean shouldRestart() {
        boolean autoStart = false;
        KeyguardManager mKeyguardManager;

        if (isResumed()) {
            Activity activity = mActivity;
            if (activity != null) {
                mKeyguardManager = (KeyguardManager)activity
                    .getSystemService(Context.KEYGUARD_SERVICE);
            } else {
                mKeyguardManager = null;
            }
            boolean keyguardLocked = (mKeyguardManager != null)
                ? mKeyguardManager.inKeyguardRestrictedInputMode()
                : false;
            if (!keyguardLocked) {
                // allow normal auto start behavior when unlocked
                autoStart = shouldAutoStart();
            } else {
                // when locked, we only want auto start
                // if background playback is set and playback
                // is allowed.
                autoStart = shouldAutoStart()
                    && (mCapability != null)
                    && mCapability.isEnableBackgroundPlayback()
                    && (mActivity != null)
                    && UserSetting.getInstance(mActivity).isBackgroundPlay();
            }

        }
        return autoStart;
    }

    /**
     * Used when resuming a remote start. It plays only a ready player that is not already playing,
     * and clears the auto-start flag so it happens once.
     */
    private void autoStartPlayback() {
        if (mIsReadyToPlay && !mIsTrackChanging && shouldAutoStart() && !mController.isPlaying()) {
            mController.play();
            mAutoStartPlayback = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // When the activity is not in player menu mode, only the action bar background is cleared.
        // Otherwise the player menu is built and the HQ item is set to the last known
        // availability.
        if (!isPlayerOptionMenuMode()) {
            if (mActionBarController != null) {
                mActionBarController.clearBackground();
            }
        } else {
            if (mActionBarController != null) {
                setActionBarBackground(!isDetailShowing());
                mActionBarController.refreshActionBar();
            }
            if (mOptionMenuController != null) {
                mOptionMenuController.onCreateOptionsMenu(menu);
                mOptionMenuController.updateMenus();
            }
            prepareMenuThrowHq(mHQPushAvailable);
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // When the player menu closes, the stream list is dropped so the next open asks again, and
        // the controllers go back to their normal visibility.
        if (isPlayerOptionMenuMode()) {
            updateStreamMetadataToOptionMenuController(null);
            showControllersIfNeeded();
        }
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Called when key is pressed
     *
     * @param keyCode keycode
     * @param event KeyEvent
     * @return consumed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (mRootView != null) {
            switch (keyCode) {
                // Back stops scene search first. Otherwise it follows the show state: into the
                // detail view or back to the player. It is consumed only in those cases, and never
                // in the mini player, so the activity handles the rest.
                case KeyEvent.KEYCODE_BACK:
                    if (!isMiniPlayer()) {
                        if (stopSceneSearch()) {
                            consumed = true;
                        } else {
                            ShowState newState = mShowState.getBackShowState();
                            if (ShowState.DETAIL.equals(newState)) {
                                showDetailView(true);
                                consumed = true;
                            } else if (ShowState.PLYAER.equals(newState)) {
                                finishDetailView();
                                consumed = true;
                            }
                        }
                    }
                    break;
                // D-pad keys reveal hidden controllers, or restart the auto-hide timer when they
                // are shown during playback. They are never consumed.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                    if ((mShowHideController == null) || !mShowHideController.isShowing()) {
                        showControllers(true);
                    } else if (mController.isPlaying()) {
                        hideControllers(Constants.DEFAULT_CONTROLLERS_DELAY);
                    }
                    break;
                // Media keys are consumed only to end an active scene search. Otherwise they pass
                // through to the media button handling.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    if (stopSceneSearch()) {
                        consumed = true;
                    }
                    break;
                // Next and previous are also swallowed in the mini player, so the track does not
                // change there.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    if (stopSceneSearch()) {
                        consumed = true;
                    } else if (isMiniPlayer()) {
                        consumed = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return consumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 155 marks the return from the sound settings screen. The sound menu flag is
        // cleared and the full controller set comes back.
        if (requestCode == 155) {
            mUserIsNavigatingSoundMenu = false;
            if (mControllerView != null) {
                mControllerView.showAllController();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mIsError) {
            if ((mRootView != null) && !DeviceProperty.isImmersiveModeSupported()) {
                mRootView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
            }

            // Controllers left showing on a player that is not ready get hiding turned back on and
            // are hidden at once.
            if (!mIsReadyToPlay && mShowHideController.isShowing()) {
                mShowHideController.enableHide(true);
                hideControllers(0);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The background play setting is read once and used both for the detach below and for the
        // notice toast.
        boolean isBackgroundPlay = UserSetting.getInstance(mActivity).isBackgroundPlay();

        // Remote playback and an open sound menu delay the detach until onStop instead of onPause.
        if (!isDetachOnPause()) {
            detach(isBackgroundPlay);
        }

        if (isBackgroundPlay) {
            mBgPlayDisableToastShower.show(mVideoMetadata);
        }

        mPlayerViewsController.stopObservePagerOnTouch();

        if ((mRootView != null) && !DeviceProperty.isImmersiveModeSupported()) {
            mRootView.setOnSystemUiVisibilityChangeListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The surface stops being transparent, and a switched-off screen also gets the background
        // colour set. The stretch state is stored unless the detail view is showing, because the
        // detail view changes the stretch itself.
        mPlayerViewsController.setScreenTransparent(false);
        if ((mRootView != null) && !ScreenStatusChecker.isScreenOn(getActivity())) {
            mBGCController.setIsBackground(true, mRootView.getRootView(), mPlayerViewsController);
        }
        if (mShowState != null && !ShowState.DETAIL
                .equals(mShowState.getCurrentShowState())) {
            mPlayerViewsController.storeStretchStatus();
        }

        boolean isBackgroundPlay = UserSetting.getInstance(mActivity).isBackgroundPlay();
        // This must run before detach below pauses the player, or it would record a paused state.
        setAutoStartPlayback(isBackgroundPlay);

        if (mShowHideController != null) {
            mShowHideController.cancelShowHideRequest();
        }
        if (mVUNetworkChecker != null) {
            // If the VU network check no longer passes, playback is paused without showing a
            // dialog.
            Result result = mVUNetworkChecker.checkWithoutDialog();
            if (!Result.PlaybackOK.equals(result)) {
                mController.pause();
            }
        }
        closeStreamSelectDialog();

        if (isDetachOnPause()) {
            detach(isBackgroundPlay);
        }

        // From now on, initPlayer attaches to the player the service kept instead of creating a
        // new one.
        mShouldAttachVideoPlayerService = true;
        if (mNfcAdapter != null) {
            mNfcAdapter.setBeamPushUrisCallback(null, mActivity);
            mNfcAdapter = null;
        }

        PlayerEventTracker.playMode(mActivity);

        mPlayPauseRuntimeTracker.setBackground(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when orientation or font scale actually changed and a surface exists. The
        // controller group is rebuilt from scratch, carrying over the loading text, the controller
        // and indicator visibility, and any running scene search.
        if (isConfigurationChanged(newConfig) && mPlayerViewsController.hasSurface()) {
            mOrientation = newConfig.orientation;
            mFontScale = newConfig.fontScale;
            if (mScreenRotateController != null) {
                mScreenRotateController.setOrientationDegree(mOrientation);
            }

            String currentLoadingText = null;
            if (mLoadingViewController != null) {
                currentLoadingText = mLoadingViewController.getText();
            }

            boolean isControllerShowing = false;
            boolean isExtraReverseViewShowing = false;

            if (mShowHideController != null) {
                isControllerShowing = mShowHideController.isShowing();
                isExtraReverseViewShowing = mShowHideController.isShowExtraReverseView();
                mShowHideController.cancelShowHideRequest();
            }

            // A detail view is torn down here and rebuilt below for the new layout. Otherwise the
            // video is refitted to full screen unless the mini player is active.
            if (ShowState.DETAIL.equals(mShowState.getCurrentShowState())) {
                destroyDetailController();
            } else if (!isMiniPlayer()) {
                mPlayerViewsController.fitScreenToFullScreen();
            }

            if (mBGCController.isSetBackground()) {
                mBGCController.clearBackgroundForcibly(mRootView.getRootView(), mPlayerViewsController);
            }
            mShowState.changeStateToByRotate(mShowState.getRotateShowState(
                    newConfig.orientation, isAbleToShowDetail()));

            boolean showingDetail = ShowState.DETAIL.equals(mShowState.getCurrentShowState());

            // These stay -1 while the Detail is showing, so no SceneSearch is restarted.
            int seekbarProgress = -1;
            int position = -1;
            boolean playAfterSceneSearch = false;
            if (!showingDetail) {
                if (mControllerView != null) {
                    seekbarProgress = mControllerView.getCurrentProgress();
                } else {
                    seekbarProgress = getSeekToPosition();
                }
                position = mSceneSearchManagerWrapper.getStoredPosition();
                playAfterSceneSearch = mSceneSearchManagerWrapper.shouldPlayAfterSceneSearch();
                stopSceneSearch(position, true);
            }

            // The old controller group is removed and a freshly inflated one takes its place, so
            // the layout resources for the new configuration are used.
            View controllerViewGroup = mRootView.findViewById(R.id.controller_group);
            mRootView.removeView(controllerViewGroup);
            destroyControllerView();

            RelativeLayout newControllerViewGroup = (RelativeLayout) mInflater
                    .inflate(R.layout.player_controller, mRootView, false);
            mRootView.addView(newControllerViewGroup);

            mPlayerViewsController.centeringVideoSurfaceView();
            initializeControllerViewGroup(newControllerViewGroup, showingDetail);

            reCreateScaleIndicatorView();

            if ((mLoadingViewController != null) && (currentLoadingText != null)) {
                mLoadingViewController.setText(currentLoadingText);
            }

            // The controller view is only filled once the player is ready and not in error.
            // Previously shown controllers come back with auto-hide while playing, or pinned while
            // paused.
            if (mIsReadyToPlay && !mIsError) {
                prepareControllerViewGroup(mVideoMetadata);

                if (isControllerShowing) {
                    if (mController.isPlaying()) {
                        mShowHideController.showAndDelayedHide();
                    } else {
                        mShowHideController.show();
                    }
                }
            }

            if (isExtraReverseViewShowing) {
                mShowHideController.hideExtraReverseTargetView(0);
            }

            if (showingDetail) {
                if (mIsReadyToPlay && !mIsError) {
                    showDetailView(isControllerShowing);
                }
                if (mOptionMenuController != null) {
                    mOptionMenuController.updateMenus();
                }
            }
            // The scene search stopped above restarts at its stored position and centres on the
            // old seek bar value. With none to restart, an open sound menu gets its seek-bar-only
            // view back.
            if (!showingDetail && (position != -1) && (seekbarProgress != -1)) {
                if (startSceneSearch(position, playAfterSceneSearch)) {
                    mSceneSearchManagerWrapper.moveToCenter(seekbarProgress);
                }
            } else if (mUserIsNavigatingSoundMenu && (mControllerView != null)) {
                mControllerView.showSeekBarOnly();
            }

            // With a fixed orientation requested and auto-rotate on, the orientation listener is
            // started again.
            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    && mScreenRotateController != null
                    && mScreenRotateController.isAutoRotate()) {
                mScreenRotateController.startOnOrientationEventListener();
            }
        }
    }

    /**
     * The scale indicator is re-inflated for the new layout, and both the show/hide controller and
     * the views controller are pointed at the new view.
     */
    private void reCreateScaleIndicatorView() {
        if (mShowHideController != null) {
            mRootView.removeView(mRootView.findViewById(R.id.scale_indicator_group));

            RelativeLayout scaleIndicatorView = (RelativeLayout) mInflater
                    .inflate(R.layout.scale_indicator, mRootView, false);
            mRootView.addView(scaleIndicatorView);

            ScaleIndicatorView view = (ScaleIndicatorView) scaleIndicatorView
                    .findViewById(R.id.player_scale_indicator);

            mShowHideController.setExtraReverseToggleTargetView(scaleIndicatorView);

            mPlayerViewsController.setScaledIndicatorView(view);

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The detail view only needs its menu mode set. The player view drops the cached stream
        // list and asks the controller again, and the reply updates the menu through
        // onRequestStreamMetadataCompleted.
        if (isPlayerOptionMenuMode()) {
            if (isDetailShowing()) {
                setModeToOptionMenuController(1);
            } else {
                updateStreamMetadataToOptionMenuController(null);
                mController.requestStreamMetadata();
            }
            if (mOptionMenuController != null) {
                mOptionMenuController.onPrepareOptionsMenu();
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The player menu handles the item only in player menu mode. It gets the current metadata,
        // the three-box push state and the audio session id.
        if ((mOptionMenuController != null) && isPlayerOptionMenuMode()) {
            int audioSessionId = mController.getAudioSessionId();
            result = mOptionMenuController.onOptionsItemSelected(item.getItemId(), mVideoMetadata,
                    isThreeBoxPush(), audioSessionId);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    boolean isHqButtonEnabled() {
        return mOptionMenuController != null && mOptionMenuController.isHqButtonEnabled();
    }

    boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Without a capability the mini player is not offered.
     */
    boolean canMiniPlayer() {
        return (mCapability == null) ? false : mCapability.isMiniPlayerEnable();
    }

    boolean getHqPushAvailable() {
        return mHQPushAvailable;
    }

    /**
     * True only while a detail controller exists and has not been released.
     */
    boolean isDetailShowing() {
        return mDetailController != null && !mDetailController.isReleased();
    }

    boolean isMiniPlayer() {
        return mContainerViewAnimationListener.isMiniPlayer();
    }

    /**
     * Returns true only for a file: URI whose path StorageBroadcastReceiver places on the given
     * unmounted storage. content: URIs and missing metadata give false.
     */
    boolean isUnmountedContents(String unmountedPath) {
        boolean isUnmounted = false;
        if (mVideoMetadata != null) {
            Uri uri = mVideoMetadata.getUri();
            String path = null;
            if (uri != null) {
                path = uri.getPath();
            }

            String scheme = null;
            if (uri != null) {
                scheme = uri.getScheme();
            }

            if (!TextUtils.isEmpty(path)
                    && StorageBroadcastReceiver.isOnStorage(path, unmountedPath)
                    && !TextUtils.isEmpty(scheme) && "file".equals(scheme)) {
                isUnmounted = true;
            }
        }
        return isUnmounted;
    }

    private boolean isPlayerModeChanging() {
        return mContainerViewAnimationListener.isAnimating();
    }

    /**
     * The controller view is destroyed and the reference dropped, so callers that check for null
     * treat it as gone until prepareControllerViewGroup sets it again.
     */
    private void destroyControllerView() {
        if (mControllerView != null) {
            mControllerView.destroy();
            mControllerView = null;
        }
    }

    private void initializeControllerViewGroup(RelativeLayout controllerViewGroup,
            boolean showDetail) {
        // Mode precedence is mini player, then detail, then full player. Only the full player mode
        // records a page view.
        ShowHideMode hideMode = ShowHideMode.PLAYER;
        if (isMiniPlayer()) {
            hideMode = ShowHideMode.MINI_PLAYER;
        } else if (showDetail) {
            hideMode = ShowHideMode.DETAIL;
        }
        if (ShowHideController.ShowHideMode.PLAYER.equals(hideMode)) {
            PlayerEventTracker.playerPageView(mActivity);
        }
        mShowHideController = new ShowHideController(mActivity,
                mActionBarController, mRootView, mOnShowHideListener, hideMode);

        // The new loading controller starts with the old one's visibility, so rebuilding the group
        // does not hide an active loading indicator.
        boolean loadingIndicatorVisible = false;
        if (mLoadingViewController != null) {
            loadingIndicatorVisible = mLoadingViewController.isShownLoadingIndicator();
        }
        mLoadingViewController = new LoadingViewController(mRootView, loadingIndicatorVisible);
        mSceneSearchManagerWrapper.init(mActivity, controllerViewGroup);
        mPlayerViewsController.setupCenterBufferingIcon(mRootView, !isPlayingOnDevice());
        mContainerViewAnimationListener.setShowHideController(mShowHideController);
        mContainerViewAnimationListener.setControllerViewGroup(controllerViewGroup);
        mContainerViewAnimationListener.setLoadingViewController(mLoadingViewController);
    }

    private void prepareControllerViewGroup(VideoMetadata metadata) {
        // Needs a view and a capability. It binds the controller view to the player, the resume
        // params and the scene search state, then attaches the show/hide targets.
        if ((getView() != null) && (mCapability != null)) {
            mControllerView =
                    (PlayerControllerView) getView().findViewById(R.id.controller_view);
            mControllerView.init(
                    mController, mCapability,
                    mControllerViewListener, metadata, shouldPerformSeekInWidget(metadata),
                    mPlaylistSeed.getParams().isOnlineContent(),
                    mExtraMetadata, mPlayerResumeParams,
                    mSceneSearchManagerWrapper.shouldPlayAfterSceneSearch(),
                    mPlayerViewsController,
                    mOrientation, null);

            mShowHideController
                    .setExtraTargetView(
                            mControllerView.findViewById(R.id.controller_view_group));
            mShowHideController.setExtraReverseToggleTargetView(
                    mRootView.findViewById(R.id.scale_indicator_group));
            mControllerView.enableUserInput();
            mControllerView.setNextFocus(mPlayerViewsController.getPager());
            // Local playback hides the loading indicator at once. Remote playback waits for the
            // playback start, unless that start has already happened.
            if (isPlayingOnDevice()) {
                hideLoadingIndicator();
            } else if (!mIsStartingRemotePlayback) {
                hideLoadingIndicator();
                showControllers(true);
            }
            // Without metadata the size stays -1x-1 and auto-hide is allowed. Only a reported 0x0
            // size keeps the controllers pinned.
            int videoWidth = -1;
            int videoHeight = -1;
            if (metadata != null) {
                videoWidth = metadata.getWidth();
                videoHeight = metadata.getHeight();
            }
            mShowHideController.enableHide(videoWidth != 0 || videoHeight != 0);

            if (!mShowHideController.isShowing()) {
                mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_HIDE);
                mBGCController.setRequestedForController(false, mRootView.getRootView());
            }

            // Passing -1 sizes only adjusts margins for the navigation bar. Surface dimensions
            // change only in the mini player, where the measured root size is used.
            adjustLayoutWithNavigationBar(-1, -1);
        }
    }

    /**
     * Seeking is left to the widget only when the video has no scene info. Without metadata it
     * defaults to the widget.
     */
    private boolean shouldPerformSeekInWidget(VideoMetadata metadata) {
        boolean ret = true;
        if (metadata != null) {
            ret = (metadata.getSceneInfo() == null);
        }
        return ret;
    }

    /**
     * Example: with duration 60000 and bookmark 60000, the bookmark becomes 0 so a finished video
     * restarts. After a detach, a bookmark of -1 or more replaces the stored position once. A
     * stored position of -1 or more wins. Otherwise the intent's start position is used. If that
     * is -1 or less, the bookmark is used for a resume launch and 0 for any other.
     */
    private int getSeekToPosition() {
        int position = 0;
        int bookmark = 0;
        if (mVideoMetadata != null) {
            bookmark = mVideoMetadata.getBookmark();
            if (bookmark == mController.getDuration()) {
                bookmark = 0;
            }
        }
        if (mPlayerResumeParams.isNeedToPlayPositionUpdate()) {
            if (bookmark > -1) {
                mPlayerResumeParams.setPlayPosition(bookmark);
            }
            mPlayerResumeParams.setIsNeedToPlayPositionUpdate(false);
        }
        if (mPlayerResumeParams.getPlayPosition() > -1) {
            position = mPlayerResumeParams.getPlayPosition();
        } else {
            // Start position from the Intent extra, otherwise the bookmark when resuming.
            position = mExtraMetadata.getStartPosition();
            if (position <= -1) {
                if ((bookmark > -1) && mExtraMetadata.getIsResumePlay()) {
                    position = bookmark;
                } else {
                    position = 0;
                }
            }
        }
        return position;
    }

    /**
     * The menu goes back to the plain player mode unless scene search is running, which keeps its
     * own mode.
     */
    private void prepareOptionsMenu() {
        if (mOptionMenuController != null) {
            if (!mSceneSearchManagerWrapper.isStarted()) {
                setModeToOptionMenuController(0);
            }
            mOptionMenuController.updateMenus();
        }
    }

    private void prepareMenuThrowHq(boolean hqPushAvailable) {
        if (mOptionMenuController != null) {
            mOptionMenuController.updateHqButtonState(mIsRemotePlayback, hqPushAvailable);
        }
    }

    /**
     * Nothing happens after state saving. Content with the VU logo whose network usage has not
     * been accepted shows the denied dialog instead of the detail view.
     */
    private void startInfo() {
        if (!mIsSavedInstanceStateCalled && (mActivity != null)) {
            if (mCapability.showVULogo()
                    && !UserSetting.getInstance(mActivity).isNetworkUsageAccepted()) {
                NetworkUsageDeniedDialogFragment.show(mActivity, null);
            } else {
                mShowState.changeStateTo(ShowState.DETAIL);
                showDetailView(true);
            }
        }
    }

    private boolean startSceneSearch(int progress, boolean playAfterSceneSearch) {
        boolean started = false;
        // Only one scene search at a time, and only for a video that carries scene info and has a
        // controller view.
        if (!mSceneSearchManagerWrapper.isStarted() && mControllerView != null
                && mVideoMetadata != null) {
            SceneInfo sceneInfo = mVideoMetadata.getSceneInfo();
            if (sceneInfo != null) {
                boolean playing = mController.isPlaying();
                // The search ends in playback if it was requested or the video was playing.
                // Playing video is paused while searching. Pager focus and drag key 2 are turned
                // off until onStopSceneSearch.
                mSceneSearchManagerWrapper.start(sceneInfo, progress, playAfterSceneSearch || playing);
                mControllerView.startSceneSearch();
                if (playing) {
                    mController.pause();
                }
                setModeToOptionMenuController(3);
                if (mActionBarController != null) {
                    mActionBarController.clearBackground();
                }
                mPlayerViewsController.setPagerFocusable(false);
                mContainerViewAnimationListener.setDragDisable(2, true);
                PlayerEventTracker.sceneSearch(mActivity);
                started = true;
            }
        }
        return started;
    }

    /**
     * Returns true if a search was running. It ends at the stored position, and playback may
     * resume.
     */
    private boolean stopSceneSearch() {
        boolean stopped = false;
        if (mSceneSearchManagerWrapper.isStarted()) {
            stopSceneSearch(mSceneSearchManagerWrapper.getStoredPosition(), false);
            stopped = true;
        }
        return stopped;
    }

    /**
     * Stops the Scene Search.
     * @param progress in milliseconds, or <0 to ignore.
     * @param isConfigurationChanged if Scene Search Stop is requested due to configuration change.
     */
    private void stopSceneSearch(int progress, boolean isConfigurationChanged) {
        // The progress is snapped to the nearest playable position. A stop caused by a
        // configuration change never resumes playback, because the search restarts right after.
        if (mSceneSearchManagerWrapper.isStarted()) {
            int seekPosition = mSceneSearchManagerWrapper.getClosestPlayPosition(progress);
            boolean shouldPlay = mSceneSearchManagerWrapper.shouldPlayAfterSceneSearch();
            mSceneSearchManagerWrapper.stop();
            // Play only if requested and if not doing rotation/config change
            onStopSceneSearch(seekPosition, !isConfigurationChanged && shouldPlay);
        }
    }

    /**
     * Shared by both stop paths and the wrapper's own onStop. It seeks, optionally plays, and
     * restores the action bar, menu, pager focus and drag key 2.
     */
    private void onStopSceneSearch(int seekPosition, boolean shouldPlay) {
        mController.seekTo(seekPosition);
        if (shouldPlay) {
            mController.play();
        }
        if (mControllerView != null) {
            mControllerView.stopSceneSearch();
        }
        setActionBarBackground(true);
        prepareOptionsMenu();
        mPlayerViewsController.setPagerFocusable(true);
        mContainerViewAnimationListener.setDragDisable(2, false);
    }

    /**
     * Only user drags move the scene strip. Programmatic progress updates are ignored.
     */
    private void onSeekBarProgressChange(int progress, boolean fromUser) {
        if (fromUser && mSceneSearchManagerWrapper.isStarted()) {
            mSceneSearchManagerWrapper.moveToCenter(progress);
        }
    }

    /**
     * True only when remote, capability present, and the playlist type is
     * PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT.
     */
    private boolean isThreeBoxPush() {
        return mPlaylistSeed != null && mPlaylistSeed.getParams().getType() == PlaylistSeed.PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT
                && mCapability != null && !isPlayingOnDevice();
    }

    /**
     * The surface holder is cleared with the surface, which blocks createPlayer until a new
     * surface is set.
     */
    private void destroyView() {
        destroyControllerView();
        mPlayerViewsController.destroySurface();
        mPlayerControllerParams.setSurfaceHolder(null);
        destroyDetailController();
        mRootView = null;
        mIsReadyToPlay = false;
    }

    /**
     * A missing capability gives false. For example, local non-live content with
     * mAutoStartPlayback false stays paused, while the same content played remotely starts.
     */
    private boolean shouldAutoStart() {
        // Remote and live playback always auto-starts.
        return (mCapability != null)
                ? (isPlayingOnDevice() &&
                       ((mVideoMetadata == null) || !mVideoMetadata.isLiveContent()))
                        ? mAutoStartPlayback : true
                : false;
    }

    /**
     * The seed is saved in the service for onResume to pick up. The listener and controller are
     * released, and the play position is marked for a refresh from the bookmark on return.
     */
    private void detachPlayer() {
        BufferingWatcher.stop(mActivity);
        IVideoPlayerService player = mPlayerControllerParams.getPlayerServiceInterface();
        mSavedPlaylistSeedController.savePlaylistSeed(player, mController);
        mController.removeListener(mMediaPlayerListener);
        mController.setVideoPlayerController(null);
        mPlayerResumeParams.setIsNeedToPlayPositionUpdate(true);
        if (player != null) {
            try {
                player.detach(mPlayerServiceListener);
            } catch (RemoteException e) {
                Logger.e("detachPlayer failed");
            }
        }
        stopSceneSearch();
    }

    /**
     * Only the first error is handled. A bundle with drm_rights and a content URI goes to the DRM
     * dialog builder. Any other error shows the generic dialog, unless a permission dialog is
     * already on screen.
     */
    private void handlePlaybackError(Bundle errorBundle) {
        Activity activity = mActivity;
        if ((activity != null) && (errorBundle != null) && !mIsError) {
            mIsError = true;

            int drmRights = errorBundle.getInt("drm_rights",
                     Integer.MIN_VALUE);
            Uri uri = (Uri) errorBundle.getParcelable("content_uri");
            String title = errorBundle.getString("error_title");
            String message = errorBundle.getString("error_message");

            if ((drmRights != Integer.MIN_VALUE) && (uri != null)) {
                DrmErrorDialogCreator errorDialog = new DrmErrorDialogCreator(
                        activity,
                        uri, title, message,
                        mMimeType, new DrmErrorDialogCreator.DrmErrorDialogListener() {
                            @Override
                            public void onShowDialog(DialogFragment dialog, String tag) {
                                mErrorDialogController.showErrorDialogIfPossible(
                                        getFragmentManager(),
                                        dialog,
                                        tag,
                                        mIsSavedInstanceStateCalled);
                            }

                            @Override
                            public void onFinish() {
                                finishMe();
                            }
                        });
                errorDialog.create(drmRights);
            } else {
                DialogFragment permissionDenyRequiredDialog = (DialogFragment) activity.getFragmentManager()
                        .findFragmentByTag(PermissionDenyRequiredDialog.TAG_PERMISSION_DENY_REQUIRED_DIALOG);
                if (permissionDenyRequiredDialog == null
                        || permissionDenyRequiredDialog.getDialog() == null
                        || !permissionDenyRequiredDialog.getDialog().isShowing()) {
                    mErrorDialogController.showErrorDialogIfPossible(
                            getFragmentManager(),
                            PlaybackErrorFragment.newInstance(
                                    mPlaybackErrorFragmentListener, title, message, false),
                            "PlaybackErrorFragment", mIsSavedInstanceStateCalled);
                }
            }
        }
    }

    private boolean isPlayingOnDevice() {
        return !mIsRemotePlayback;
    }

    private boolean isPauseBeforeSeek() {
        return !mIsRemotePlayback;
    }

    /**
     * True for remote playback, or when the video size is not yet known and valid.
     */
    private boolean isShowHideControllerDisabled() {
        return !isPlayingOnDevice() || !isValidVideoSize();
    }

    private void showLoadingIndicator() {
        // Shown only before the player is ready and outside the sound menu. ABS content gets the
        // loading text, and the mini player or a mode animation triggers a player refresh so it
        // appears.
        if ((mLoadingViewController != null) && !mIsReadyToPlay && !mUserIsNavigatingSoundMenu) {
            if (mPlaylistSeed != null && AbsUtils.isAbsContent(mPlaylistSeed.getParams().getUri())) {
                mLoadingViewController.setText(mActivity.getResources().getString(R.string.loading_video));
            }
            mLoadingViewController.showLoadingIndicator();
            if (isMiniPlayer() || isPlayerModeChanging()) {
                refreshPlayer(false);
            }
        }
    }

    private void hideLoadingIndicator() {
        if (mLoadingViewController != null) {
            mLoadingViewController.hideLoadingIndicator();
        }
    }

    private void initDetailController(boolean showController) {
        // Needs an attached activity, metadata and a root view, and no detail view may already
        // exist. Without a transition manager nothing is built.
        if ((mActivity != null) && (mVideoMetadata != null) && (mRootView != null)
                && !isDetailShowing()) {
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null) {
                mPlayerViewsController.prepareForDetailView();
                DetailViewVideoLayoutSetupListener detailViewVideoSetupListener =
                        new DetailViewVideoLayoutSetupListener(
                                mPlayerViewsController, mShowHideController,
                                mLoadingViewController);
                PlayerControllerInfo controllerInfo = createPlayerControllerInfoBuilder().build();
                DetailController.Builder builder =
                        new DetailController.Builder(mActivity, transitionManager,
                                mRootView, getLoaderManager());
                builder.setCapability(mCapability);
                builder.setVideoMetadata(mVideoMetadata);
                Intent callerIntent = (Intent) getArguments().get("intent");
                if (callerIntent != null) {
                    builder.setIntentExtras(callerIntent.getExtras());
                }
                builder.setPlayerControllerInfo(controllerInfo);
                builder.setShowHideController(mShowHideController);
                builder.setVideoLayoutSetupListener(detailViewVideoSetupListener);
                builder.setShowController(showController);
                mDetailController = builder.build();
                mContainerViewAnimationListener.setDetailController(mDetailController);
                // In the mini player, the detail view is built but kept hidden, and show/hide
                // follows mini player rules.
                if (isMiniPlayer()) {
                    mDetailController.setVisibility(View.GONE);
                    mShowHideController.setShowHideMode(ShowHideMode.MINI_PLAYER);
                }
                setActionBarBackground(false);
            }
        }
    }

    private void destroyDetailController() {
        if ((mDetailController != null) && (mRootView != null)) {
            // The root view, slow refresh, loading controller and action bar are restored only
            // when release reports success. The reference is dropped either way.
            boolean ret = mDetailController.release();
            if (ret) {
                if (mShowHideController != null) {
                    mShowHideController.setRootView(mRootView, isMiniPlayer()
                            ? ShowHideMode.MINI_PLAYER : ShowHideMode.PLAYER);
                }
                mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_HIDE);
                if (mLoadingViewController != null) {
                    mLoadingViewController.switchController(true);
                }
                setActionBarBackground(true);
            }
            mDetailController = null;
            mContainerViewAnimationListener.setDetailController(null);
        }
    }

    private void detach(boolean isBackgroundPlay) {
        // Without background play support, playback always pauses, and if it was playing the toast
        // helper is told why. With support, it still pauses when background play is off or the
        // seek bar is being dragged.
        if (!isEnableBackgroundPlayback()) {
            if (mController.isPlaying()) {
                mBgPlayDisableToastShower.setIsPausedForDisableBackgroundPlayback(true);
            }
            mController.pause();
        } else if (!isBackgroundPlay || (mControllerView != null && mControllerView.isSeeking())) {
            // pause if going background without background playback
            // or while the SeekBar is being touched
            mController.pause();
        }

        if ((mShowHideController != null) && mShowHideController.isShowing()) {
            mShowHideController.hide(0);
        }
        // A player left running in the background gets the background refresh rate. Otherwise it
        // gets the hidden rate.
        if (isBackgroundPlay) {
            mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_BGPLAY);
        } else {
            mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL_WHEN_HIDE);
        }
        if (mControllerView != null) {
            mControllerView.destroy();
        }
        if (isDetailShowing()) {
            destroyDetailController();
        }
        // The surface is destroyed before detaching, so the service player no longer renders into
        // this fragment.
        mPlayerViewsController.destroySurface();
        detachPlayer();
        mIsReadyToPlay = false;
    }

    /**
     * True for local playback outside the sound menu, so onPause detaches. In the other cases
     * onStop does it.
     */
    private boolean isDetachOnPause() {
        return !mUserIsNavigatingSoundMenu && isPlayingOnDevice();
    }

    /**
     * Restores the player after the detail view: full-screen fit, stored stretch state, scaling
     * off, and the player menu mode. Remote playback pins the controllers, while local playback
     * follows showControllersIfNeeded.
     */
    private void finishDetailView() {
        destroyDetailController();
        mPlayerViewsController.fitScreenToFullScreen();
        mPlayerViewsController.restoreStretchStatus();
        if (mControllerView != null) {
            mControllerView.updateFitExpandButton();
        }
        setScalingEnable(false);
        if (!isPlayingOnDevice()) {
            if (mShowHideController != null) {
                mShowHideController.show();
                mShowHideController.enableHide(false);
            }
        } else {
            showControllersIfNeeded();
        }
        setModeToOptionMenuController(0);
        PlayerEventTracker.playerPageView(mActivity);
    }

    /**
     * Builds the detail controller and allows hiding even when it is normally disabled. It moves
     * to the fast refresh and shrinks a stretched video, after storing the stretch state for
     * finishDetailView.
     */
    private void showDetailView(boolean showController) {
        initDetailController(showController);
        // Hiding is re-enabled here because remote playback and unknown video sizes normally keep
        // the controllers pinned.
        if ((mShowHideController != null) && isShowHideControllerDisabled()) {
            mShowHideController.enableHide(true);
        }

        mController.setProgressRefreshInterval(Constants.PROGRESS_REFRESH_INTERVAL);
        if (mLoadingViewController != null) {
            mLoadingViewController.switchController(false);
        }
        mPlayerViewsController.storeStretchStatus();
        mPlayerViewsController.resetVideoSurfaceView();
        if (mPlayerViewsController.isShrinkable()) {
            mPlayerViewsController.toggleStretchVideo();
            if (mControllerView != null) {
                mControllerView.updateFitExpandButton();
            }
        }
        setScalingEnable(true);
        setModeToOptionMenuController(1);
    }

    private void showCenterLoading() {
        // Only in the player view and while the loading indicator is shown. The layout request
        // makes the icon appear at once.
        if (!isDetailShowing() && (mLoadingViewController != null)
                && (mLoadingViewController.isShownLoadingIndicator())) {
            mPlayerViewsController.setCenterBufferingIconVisibility(View.VISIBLE);
            mRootView.requestLayout();
        }
    }

    private void setActionBarBackground(boolean isPlayerShowing) {
        if (mActionBarController != null) {
             // Only API levels below 19 get a background. The player passes -1 and the detail view
             // passes the action bar drawable.
             if (Build.VERSION.SDK_INT < 19) {
                mActionBarController.setBackground(mActivity,
                    isPlayerShowing ? -1 : R.drawable.mv_actionbar_bg_icn);
            }
        }
    }

    /**
     * These three helpers each refresh the menu after the change, so callers never need to call
     * updateMenus themselves.
     */
    private void updateStreamMetadataToOptionMenuController(StreamMetadata metadata) {
        if (mOptionMenuController != null) {
            mOptionMenuController.updateStreamMetadata(metadata);
            mOptionMenuController.updateMenus();
        }
    }

    private void updateVideoMetadataToOptionMenuController(VideoMetadata metadata) {
        if (mOptionMenuController != null) {
            mOptionMenuController.updateMetadata(metadata);
            mOptionMenuController.updateMenus();
        }
    }

    /**
     * Callers pass 0 for the player, 1 for the detail view and 3 for scene search.
     */
    private void setModeToOptionMenuController(int mode) {
        if (mOptionMenuController != null) {
            mOptionMenuController.setMode(mode);
            mOptionMenuController.updateMenus();
        }
    }

    private PlayerControllerInfo.Builder createPlayerControllerInfoBuilder() {
        PlayerControllerInfo.Builder builder = new PlayerControllerInfo.Builder();
        builder.setUri(mVideoMetadata.getUri());
        builder.setVideoPlayerControllerWrapper(mController);
        builder.setCapability(mCapability);
        builder.setPlayerControllerViewListener(mControllerViewListener);
        builder.setIsOnline(mPlaylistSeed.getParams().isOnlineContent());
        builder.setIsPlayingOnDevice(isPlayingOnDevice());
        builder.setExtraMetadata(mExtraMetadata);
        builder.setPlayerResumeParams(mPlayerResumeParams);
        builder.setVideoMetadata(mVideoMetadata);
        return builder;
    }

    /**
     * Needs metadata with a width and a height both above 0.
     */
    private boolean isValidVideoSize() {
        return (mVideoMetadata != null) && (mVideoMetadata.getWidth() > 0)
                && (mVideoMetadata.getHeight() > 0);
    }

    private boolean isConfigurationChanged(Configuration newConfig) {
        return (mOrientation != newConfig.orientation)
                || (mFontScale != newConfig.fontScale);
    }

    private void closeStreamSelectDialog() {
        if (mOptionMenuController != null) {
            mOptionMenuController.closeStreamSelectDialog();
        }
    }

    /**
     * Scaling is always off in the detail view. Elsewhere it needs local playback and a known
     * video size.
     */
    private void setScalingEnable(boolean isDetailShowing) {
        if (isDetailShowing) {
            mPlayerViewsController.setScalingEnable(false);
        } else {
            mPlayerViewsController.setScalingEnable(isPlayingOnDevice() && isValidVideoSize());
        }
    }

    /**
     * Shown with no listener, so dismissing it does not close the player.
     */
    private void showNoChannelsInfoDialog() {
        Activity activity = mActivity;
        if (activity != null) {
            String title = mActivity.getApplicationContext().
                    getString(R.string.mv_default_video_title_txt);
            String message = mActivity.getApplicationContext().
                    getString(R.string.mv_no_channels_info_txt);
            mErrorDialogController.showErrorDialogIfPossible(
                                    getFragmentManager(),
                                    PlaybackErrorFragment.newInstance(null, title, message, false),
                                    "PlaybackErrorFragment",
                                    mIsSavedInstanceStateCalled);
        }
    }

    private boolean isAbleToShowDetail() {
        return mCapability != null && mCapability.isAbleToShowDetail(mVideoMetadata);
    }

    /**
     * Asks the controller for channels only when the capability enables switching. The reply
     * arrives in onRequestChannelInfoCompleted.
     */
    private void requestChannelInfo() {
        if (mCapability != null && mCapability.isEnableChannelSwitch()) {
            mController.requestChannelInfo();
        }
    }

    /**
     * The end margin follows the navigation bar except in the mini player, and the upper
     * controller gets bottom padding. Surface dimensions are updated only when both sizes end up
     * above 0.
     */
    private void adjustLayoutWithNavigationBar(int w, int h) {
        if (mActivity != null) {
            if (mRootView != null) {
                RelativeLayout controllerViewGroup =
                        (RelativeLayout) mRootView.findViewById(R.id.controller_group);
                if (controllerViewGroup != null) {
                    if (!isMiniPlayer()) {
                        WindowUtils.adjustMarginEndForNavibar(controllerViewGroup, mActivity);
                    }
                    View controllerUpper =
                            controllerViewGroup.findViewById(R.id.player_controller_upper);
                    if (controllerUpper != null) {
                        WindowUtils.adjustPaddingBottomForNavibar(controllerUpper, mActivity);
                    }
                }
                if (isMiniPlayer()) {
                    w = mRootView.getMeasuredWidth();
                    h = mRootView.getMeasuredHeight();
                }
            }

            if ((w > 0) && (h > 0)) {
                mPlayerViewsController.updateScreenDimensions(w, h);
            }
        }
    }

    /**
     * False when the activity offers no OptionMenuInfoHolder.
     */
    private boolean isPlayerOptionMenuMode() {
        OptionMenuInfoHolder holder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        return (holder != null) && holder.isPlayerOptionMenuMode();
    }

    private void showCheckWithWiFiRequiredDialog() {
        // A Wi-Fi dialog already on screen is not shown a second time.
        Fragment dialog = getFragmentManager().findFragmentByTag(WifiRequiredDialog.TAG);
        if (dialog == null) {
            if (mVUNetworkChecker != null) {
                mVUNetworkChecker.checkWithWiFiRequiredDialog(mWifiOnOkListener);
            }
        }
    }

    private void setAutoStartPlayback(boolean isBackgroundPlay) {
        boolean isEnableBackgroundPlayback = isEnableBackgroundPlayback();

        // Example: playing with background play off, this becomes true and resume restarts
        // playback. When background play is on and allowed, the flag is left as it is. A pause
        // caused by audio focus loss sets it to true in every case.
        if (mController.isVideoPlayerControllerAvailable() &&
                (!isBackgroundPlay || !isEnableBackgroundPlayback)) {
            // mAutoStartPlayback hold current status to determine whether play or not after resume.
            mAutoStartPlayback = mController.isPlaying() || mController.isBuffering();
        }

        if (mController.isPlayOnAudioFocus()) {
            // if paused due to audio focus loss, always set mAutoStartPlayback
            mAutoStartPlayback = true;
        }
    }

    /**
     * Background playback needs a capability that enables it and metadata that
     * Utils.isBackgroundPlayable accepts.
     */
    private boolean isEnableBackgroundPlayback() {
        return mCapability != null
                && mCapability.isEnableBackgroundPlayback()
                && mVideoMetadata != null
                && Utils.isBackgroundPlayable(mVideoMetadata);
    }
}
