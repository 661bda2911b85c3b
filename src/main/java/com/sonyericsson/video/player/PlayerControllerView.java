/*
 * Builds and drives the on-screen video playback controls: play/pause, seek bar, title area,
 * buffering icon, previous/next buttons, an expandable button panel and transient feedback. The
 * caller constructs the view, then calls init, which inflates the layout for the chosen mode,
 * wires up every child and registers with the playback controller and user settings. After that
 * the player's callbacks keep the buttons, seek bar and chapter state in step with playback. The
 * seek bar, feedback and expand-panel listeners report user actions to the
 * IPlayerControllerViewListener. mIsInitialized gates most callbacks and input methods, and
 * destroy unregisters the listeners and releases the helpers, so init must run again before the
 * view is reused.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.player.service.MediaPlaybackController;
import com.sonyericsson.video.player.service.VideoPlayerControllerListener;
import com.sonyericsson.video.player.service.VideoPlayerControllerListenerWrapper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.widget.ExpandController;

/**
 * A view controlling video playback.
 */
public class PlayerControllerView extends RelativeLayout {
    private static final int ONE_CONTENT = 1;
    private static final boolean DISABLE_NEXT_PREV_BUTTON = true;

    /**
     * Animated play/pause control used for non-live content. It is null for live content, where
     * mPlayButton is a plain play/stop ImageButton instead.
     */
    private PlayPauseButton mPlayPauseButton;

    /**
     * Receives controller events. init assigns it before setupViews, because the seek bar listener
     * calls it without a null check.
     */
    private IPlayerControllerViewListener mListener;
    /**
     * Playback controller. init registers mMediaPlayerListener on it, and destroy removes that
     * listener and sets this field to null.
     */
    private VideoPlayerControllerWrapper mController;
    /**
     * Feature switches read while building views and handling callbacks: buffering icon, channel
     * switch, flash, trick play, playable range and VU logo.
     */
    private Capability mCapability;
    /** Meta data of the video content */
    private VideoMetadata mVideoMetadata;
    /** Other extra meta data */
    private IntentExtraMetadata mExtraMetadata;
    /** Checks and updates chapter information */
    private ChapterInfoUpdater mChapterInfoUpdater;

    /** A proxy class managing seek bar */
    private SeekBarController mSeekBarController;

    /**
     * Whichever of the three title area variants setupTitleArea chose. It stays null in Small
     * mode, where no title area is built.
     */
    private View mTitleAreaView;
    private TextView mTimingInfoView;
    private TextView mVideoTitle;
    private TextView mVideoExtraTitle;
    private TextView mVideoInfo;
    private TextView mProgressText;
    private ImageView mExpandButton;
    /**
     * Expand panel found in the inflated layout. setUpExpandButton calls its init only when the
     * metadata, seek bar controller and views controller are all present.
     */
    private PlayerControllerExpandView mExpandViewController;
    /**
     * Drives the scroll animation of the expand panel. It is created only when the expand icon,
     * its selector, the panel and the scroll target are all found.
     */
    private ExpandController mExpandController;
    /**
     * Assigned only when the capability enables buffering. Otherwise it stays null and
     * setBufferingIconVisibility does nothing.
     */
    private ProgressBar mBufferingIcon;
    private ImageView mTrackNextButton;
    private ImageView mTrackPrevButton;
    /**
     * Focus target for the expand icon, linked into the focus chain by setExpandButtonNextFocus.
     */
    private View mExpandButtonSelector;
    /**
     * Overlay background, looked up only in Full mode. It is hidden during scene search.
     */
    private View mVideoOverlayBackground;

    /**
     * Created in init with the online flag. It supplies the title and extra title text and tells
     * whether the VU icon is available.
     */
    private PlayerControllerTitleInfo mTitleInfo;
    /**
     * The same object as mPlayPauseButton for non-live content, or the play/stop ImageButton for
     * live content. Clicks, focus and content description all go through this field.
     */
    private View mPlayButton;
    /**
     * Looked up each time setVUIconVisibility runs while the icon is available. The title's layout
     * listener resizes it, and does nothing while it is still null.
     */
    private ImageView mVuIcon;

    /**
     * True between onStartWinding and onStopWinding. onPlaybackPaused reads it to stop an active
     * wind.
     */
    private boolean mWinding;
    /**
     * Last toast shown, kept so that a new notice cancels the previous one instead of queueing
     * behind it.
     */
    private Toast mToast;

    /** A controller selecting feedback to show */
    private FeedbackController mFeedbackController;
    /**
     * While true, the play and previous/next buttons stay hidden and flash buttons are not
     * recomputed, even when feedback disappears.
     */
    private boolean mIsSceneSearchStarted;
    /**
     * Set as the last step of init and cleared by destroy. Player callbacks and the input methods
     * check it before touching views.
     */
    private boolean mIsInitialized;
    /**
     * Layout resource inflated last. Its starting value of -1 matches no layout, so the first
     * inflateChildView always inflates.
     */
    private int mInflatedViewId = -1;

    /**
     * Selects between the full layout and the detail layout. Only the first init overload changes
     * it, and it does so before inflating.
     */
    private ControllerMode mControllerMode = ControllerMode.Full;

    /**
     * Listens to events from the expand view.
     */
    private final PlayerControllerExpandView.IPlayerControllerExpandViewListener
            mExpandViewListener =
            new PlayerControllerExpandView.IPlayerControllerExpandViewListener() {

        // Maps each expand-panel button to a listener event. Scene search passes the current seek
        // bar progress, and the other buttons pass -1. Every click, including types not mapped
        // here, is followed by EVENT_SHOW_CONTROLLER so that the controller stays on screen.
        @Override
        public void onClick(PlayerControllerExpandView.ButtonType type) {
            if (mListener != null) {
                if (PlayerControllerExpandView.ButtonType.SceneSearch.equals(type)) {
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_START_SCENE_SEARCH,
                            getCurrentProgress(), true);
                } else if (PlayerControllerExpandView.ButtonType.PlayMode.equals(type)) {
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_PLAY_MODE, -1, true);
                } else if (PlayerControllerExpandView.ButtonType.SmallScreen.equals(type)) {
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_START_SMALL_APP, -1, true);
                } else if (PlayerControllerExpandView.ButtonType.ManualRotate.equals(type)) {
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_MANUAL_ROTATE, -1, true);
                }
                mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_CONTROLLER, -1, true);
            }
        }

        // Touches on the expand panel keep the controller visible through showController.
        @Override
        public void onTouch(MotionEvent event) {
            showController(event);
        }
    };

    /**
     * Listens to clicks on the play button.
     */
    private View.OnClickListener mOnClickListenerPlayButton = new OnClickListener() {
        // Tells the listener the requested state, which is the inverse of the current one, before
        // acting. It then plays or pauses and records the matching tracker event. isPlaying is
        // read a second time after the listener callback to decide which action to take. Flash
        // buttons are refreshed last, because their rule depends on the play state.
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onTogglePlayPause(!mController.isPlaying());
            }
            if (!mController.isPlaying()) {
                mController.play();
                EasyTrackerWrapper.getInstance().trackEvent(
                        getContext().getString(R.string.category_player_control),
                        getContext().getString(R.string.player_play), "", 0);

            } else {
                mController.pause();
                EasyTrackerWrapper.getInstance().trackEvent(
                        getContext().getString(R.string.category_player_control),
                        getContext().getString(R.string.player_pause), "", 0);
            }
            setFlashButtonEnabled();
        }
    };

    /**
     * Listens to clicks on the channel change button.
     */
    private View.OnClickListener mOnClickListenerChannelChangeButton = new OnClickListener() {

        // Channel selection is left to the listener. This view only forwards the click.
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClickChannelSelect();
            }
        }
    };

    /**
     * Player callbacks. Most return early once destroy has run, because views and helpers may
     * already be null.
     */
    private final VideoPlayerControllerListener mMediaPlayerListener =
            new VideoPlayerControllerListenerWrapper() {

                // Shows the playing state with animation. The trick play toggle is cleared only at
                // normal speed 1.0, so a playback that starts at a trick speed keeps its selected
                // toggle.
                @Override
                public void onPlaybackStarted() {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    changePlayState(true, true);
                    if (mController.getPlaySpeed() == 1.0f) {
                        clearTrickPlayToggle();
                    }
                    setFlashButtonEnabled();
                    setBufferingIconVisibility(false);
                }

                // Any active wind is stopped before the paused state is shown. Pausing always
                // clears the trick play toggle and the buffering icon.
                @Override
                public void onPlaybackPaused() {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    if (mWinding) {
                        mController.stopWinding();
                    }
                    changePlayState(false, true);
                    clearTrickPlayToggle();
                    setFlashButtonEnabled();
                    setBufferingIconVisibility(false);
                }

                // Acts only for internally launched playback, and relies on null checks instead of
                // mIsInitialized. The seek bar jumps to its end, only the backward flash button is
                // enabled (true, false), and the button returns to the play state.
                @Override
                public void onPlaybackFinished() {
                    if (mExtraMetadata != null
                            && mExtraMetadata.getIsInternalLaunch()) {
                        if (mSeekBarController != null) {
                            mSeekBarController.setFinishProgress();
                        }
                        if (mExpandViewController != null) {
                            mExpandViewController.setFlashButtonEnabled(true, false);
                        }
                        changePlayState(false, true);
                    }
                }

                // Progress feeds both the seek bar and chapter tracking. updateCurrentChapter
                // itself skips work while the user is dragging the seek bar.
                @Override
                public void onProgressUpdated(int progress) {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    if (mSeekBarController != null) {
                        mSeekBarController.onProgressUpdated(progress);
                    }
                    updateCurrentChapter(progress);
                }

                @Override
                public void onDurationChange(int duration) {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    if (mSeekBarController != null) {
                        mSeekBarController.setDuration(duration);
                    }
                }

                @Override
                public void onBuffering() {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                    } else {
                        setBufferingIconVisibility(true);
                    }
                }

                // No mIsInitialized check here. The listener receives EVENT_STOP_WIND with
                // progress 0 and fromUser false.
                @Override
                public void onStopWinding() {
                    mWinding = false;
                    clearTrickPlayToggle();
                    if (mListener != null) {
                        mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_STOP_WIND, 0, false);
                    }
                }

                // Feedback is shown only when the reported speed equals the speed currently
                // selected in the expand panel, so a wind started at any other speed gets no trick
                // play feedback.
                @Override
                public void onStartWinding(float speed, boolean isForward) {
                    mWinding = true;
                    if (mListener != null) {
                        mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_START_WIND, 0, false);
                    }
                    if (mExpandViewController != null) {
                        if (speed == mExpandViewController.getCurrentTrickPlaySpeed()
                                && mFeedbackController != null) {
                            mFeedbackController.showTrickPlayFeedback(speed);
                        }
                    }
                }

                // Winding counts as playing for the button, so it switches to the pause look with
                // animation and the buffering icon is hidden.
                @Override
                public void onWinding() {
                    setBufferingIconVisibility(false);
                    changePlayState(true, true);
                }

                // The secondary (playable) range is applied only when the capability allows
                // updates to it.
                @Override
                public void onPlayableRangeUpdated(int percent) {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    if (mSeekBarController != null && mCapability.isPlayableRangeUpdatable()) {
                        mSeekBarController.setSecondaryProgress(percent);
                    }
                }

                @Override
                public void onRelease() {
                    if (!mIsInitialized) {
                        Logger.e("already destroyed");
                    } else {
                        setBufferingIconVisibility(false);
                    }
                }

                // what 1000 hides all four trick play buttons. what 1001 cancels any earlier
                // toast, shows the not-supported toast and stops winding. Other codes are ignored.
                @Override
                public void onInfo(int what, int extra) {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                    } else {
                        switch (what) {
                            case 1000:
                                setTrickPlayViewVisibility(false);
                                break;

                            case 1001:
                                if (mToast != null) {
                                    mToast.cancel();
                                }
                                mToast =
                                        Toast.makeText(getContext(),
                                                R.string.mv_toast_trickplay_not_supported_txt,
                                                Toast.LENGTH_SHORT);
                                mToast.show();
                                mController.stopWinding();
                                break;

                            default:
                                break;
                        }
                    }
                }

                // The feedback controller exists only when chapter, flash or trick play support
                // created it, so with none of these no chapter feedback appears.
                @Override
                public void onChapterSkipped(int currentChapterNum) {
                    if (mFeedbackController != null) {
                        mFeedbackController.showChapterFeedback(currentChapterNum);
                    }
                }

                // A negative span is ignored. After a forward flash the backward button is forced
                // on and the forward button keeps its state, and a backward flash mirrors this.
                // For example, a forward span of 10000 ms shows forward feedback and then calls
                // setFlashButtonEnabled(true, current forward state).
                @Override
                public void onFlashCompleted(int msecSpan, boolean isForward) {
                    if (msecSpan >= 0) {
                        if (mFeedbackController != null) {
                            mFeedbackController.showFlashFeedback(msecSpan, isForward);
                            if (mExpandViewController != null) {
                                if (isForward) {
                                    mExpandViewController.setFlashButtonEnabled(true,
                                            mExpandViewController.isFlashForwardButtonEnabled());
                                } else {
                                    mExpandViewController.setFlashButtonEnabled(
                                            mExpandViewController.isFlashBackwardButtonEnabled(),
                                            true);
                                }
                            }
                        }
                    }
                }

                // Each of the five listed control states asks the listener to show the controller,
                // with progress 0. Any other action, including a playing state, is ignored.
                @Override
                public void onMediaPlaybackControlAction(int action) {
                    switch (action) {
                        case MediaPlaybackController.STATE_PAUSED:
                            // fall through
                        case MediaPlaybackController.STATE_FAST_FORWARDING:
                            // fall through
                        case MediaPlaybackController.STATE_REWINDING:
                            // fall through
                        case MediaPlaybackController.STATE_SKIPPING_TO_PREVIOUS:
                            // fall through
                        case MediaPlaybackController.STATE_SKIPPING_TO_NEXT:
                            if (mListener != null) {
                                mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_CONTROLLER,
                                        0, false);
                            }
                            break;
                    }
                }

                // Center buttons and feedback are hidden while the track switches.
                @Override
                public void onTrackChangeStarted() {
                    if (!mIsInitialized) {
                        Logger.w("already destroyed");
                        return;
                    }
                    hideCenterButtons();
                }
            };

    /**
     * Listens to clicks on the next video button.
     */
    private final View.OnClickListener mOnClickListenerTrackNextButton = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startMoveTrack(true);
        }
    };

    /**
     * Listens to clicks on the previous video button.
     */
    private final View.OnClickListener mOnClickListenerTrackPrevButton = new OnClickListener() {

        @Override
        public void onClick(View v) {
            startMoveTrack(false);
        }
    };

    /**
     * Listens to change the shared preferences.
     */
    private final UserSetting.UserSettingListener
            mUserSettingListener = new UserSetting.UserSettingListener() {

        // Only the play mode preference key triggers a previous/next refresh. Changes to other
        // keys are ignored.
        @Override
        public void onSharedPreferenceChanged(String key) {
            final String playMode = "play_mode_prefs";
            if (playMode.equals(key)) {
                updatePrevNextButton();
            }
        }
    };

    /**
     * Listens to property changes at the feedback controller.
     */
    private final FeedbackController.IFeedbackControllerListener mFeedbackControllerListener =
            new FeedbackController.IFeedbackControllerListener() {
        // Center buttons come back only if the user is not still dragging the seek bar. Without a
        // seek bar controller they stay as they are.
        public void onHideFeedback() {
            if (mSeekBarController != null && !mSeekBarController.isSeeking()) {
                setPlayPauseButtonVisibility(true);
                setPrevNextButtonVisibility(true);
            }
            setFlashButtonEnabled();
        }

        // Center buttons are hidden so the feedback occupies the middle of the controller.
        public void onShowFeedback() {
            setPlayPauseButtonVisibility(false);
            setPrevNextButtonVisibility(false);
        }

        // Flash feedback types are skipped because onFlashCompleted sets the flash buttons itself,
        // and recomputing them here would overwrite that choice.
        public void onChangeFeedbackType(FeedbackController.FeedbackType type) {
            if (!FeedbackController.FeedbackType.FlashBackwardFeedback.equals(type)
                    && !FeedbackController.FeedbackType.FlashForwardFeedback.equals(type)) {
                setFlashButtonEnabled();
            }
        }
    };

    private final PlayPauseButton.OnAnimationListener mOnAnimationListener =
            new PlayPauseButton.OnAnimationListener() {

                // changePlayState turns marquee off while the button animates. This restores it
                // afterwards, and for the main title only while this view is visible.
                @Override
                public void onAnimationEnd() {
                    if (mVideoTitle != null && getVisibility() == View.VISIBLE) {
                        mVideoTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    if (mVideoExtraTitle != null) {
                        mVideoExtraTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                }
    };

    private final SeekBarController.SeekBarControllerListener mSeekBarControllerListener =
            new SeekBarController.SeekBarControllerListener() {

                // PROGRESS_CHANGE updates the progress text. START_SEEK shows that text, hides the
                // center buttons and enables both flash buttons. STOP_SEEK hides the text and
                // restores the buttons. Each event is also forwarded to mListener with the same
                // progress and fromUser values.
                @Override
                public void onEvent(SeekBarController.SeekBarControllerListener.Event event,
                        int progress, boolean fromUser) {
                    switch (event) {
                        case PROGRESS_CHANGE:
                            updateProgress(progress, fromUser);
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_PROGRESS_CHANGE,
                                    progress, fromUser);
                            break;

                        case START_SEEK:
                            mProgressText.setVisibility(View.VISIBLE);
                            hideCenterButtons();
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_START_SEEK,
                                    progress, fromUser);
                            if (mExpandViewController != null) {
                                mExpandViewController.setFlashButtonEnabled(true, true);
                            }
                            break;

                        case STOP_SEEK:
                            mProgressText.setVisibility(View.INVISIBLE);
                            showCenterButtons();
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_STOP_SEEK,
                                    progress, fromUser);
                            break;

                        case START_SCENE_SEARCH:
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_START_SCENE_SEARCH,
                                    progress, fromUser);
                            break;

                        default:
                            break;
                    }
                }
            };

    /**
     * Constructor.
     *
     * @param context The application context.
     */
    public PlayerControllerView(Context context) {
        // Each constructor adds the action bar background as a child straight away, before init
        // inflates the controller layout.
        super(context);
        setupActionBarBackground();
    }

    /**
     * Constructor.
     *
     * @param context The Android context.
     * @param attrs The attributes for this class.
     */
    public PlayerControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupActionBarBackground();
    }

    /**
     * Constructor.
     *
     * @param context The application context.
     * @param attrs The attributes for this class.
     * @param defStyle Reserved.
     */
    public PlayerControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupActionBarBackground();
    }

    /**
     * Initializes the view with given parameters.
     *
     * @param controller Video player controller.
     * @param capability Controller capability.
     * @param listener The event listener.
     * @param videoMetadata Video metadata.
     * @param isOnline If the player is offline mode or not
     * @param extraMetadata extra metadata.
     * @param playerResumeParams resume parameters or null.
     * @param mode The controller mode
     * @param seekBar The custom seekBar or null
     */
    public void init(
            final VideoPlayerControllerWrapper controller,
            final Capability capability,
            final IPlayerControllerViewListener listener,
            final VideoMetadata videoMetadata,
            final boolean isOnline,
            final IntentExtraMetadata extraMetadata,
            final PlayerResumeParams playerResumeParams,
            final ControllerMode mode,
            final SeekBar seekBar
    ) {
        // Stores the mode before delegating so that inflateChildView picks the right layout. This
        // overload always passes shouldSeekInside true, no scene search, no views controller,
        // orientation -1 and no custom seek bar, so the expand panel's init is skipped.
        mControllerMode = mode;
        init(controller,
                capability,
                listener,
                videoMetadata,
                true,
                isOnline,
                extraMetadata,
                playerResumeParams,
                false,
                null,
                -1,
                seekBar);
    }

    /**
     * Initializes the view with given parameters.
     *
     * @param controller Video player controller.
     * @param capability Controller capability.
     * @param listener The event listener.
     * @param videoMetadata Video metadata.
     * @param shouldSeekInside If seeking is inside of the scene search range then this
     * should be false.
     * @param isOnline If the player is offline mode or not
     * @param extraMetadata extra metadata.
     * @param playerResumeParams resume parameters or null.
     * @param isSceneSearchPlaying is scene search playing
     * @param playerViewsController the PlayerViewsController or null.
     * @param orientation Current orientation
     * @param seekBar The custom seekBar or null
     */
    public void init(
            final VideoPlayerControllerWrapper controller,
            final Capability capability,
            final IPlayerControllerViewListener listener,
            final VideoMetadata videoMetadata,
            final boolean shouldSeekInside,
            final boolean isOnline,
            final IntentExtraMetadata extraMetadata,
            final PlayerResumeParams playerResumeParams,
            final boolean isSceneSearchPlaying,
            final PlayerViewsController playerViewsController,
            final int orientation,
            final SeekBar seekBar
    ) {

        // Video metadata, resume params, views controller and seek bar may be null. The four
        // arguments checked here may not.
        if (controller == null || capability == null
                || listener == null || extraMetadata == null) {
            throw new IllegalArgumentException("No arguments can be null");
        }
        // A second init is ignored. destroy must run first before the view can be initialized
        // again.
        if (mIsInitialized) {
            Logger.w("already initialized");
            return;
        }

        mController = controller;
        // Registered before the views exist. Guarded callbacks that arrive before mIsInitialized
        // turns true are dropped.
        mController.addListener(mMediaPlayerListener);
        mCapability = capability;
        mExtraMetadata = extraMetadata;
        mVideoMetadata = videoMetadata;
        mTitleInfo = new PlayerControllerTitleInfo(getContext(), isOnline);

        // Must run before setupViews, because every setup step finds its children in the inflated
        // layout.
        inflateChildView();
        mListener = listener;

        setupViews(mVideoMetadata, playerViewsController, playerResumeParams,
                orientation, seekBar, shouldSeekInside);

        // Paired with removeListener in destroy.
        UserSetting.getInstance(getContext()).addListener(mUserSettingListener);

        // Restores the resumed duration, position and buffering state so the seek bar does not
        // start empty.
        if (mSeekBarController != null && playerResumeParams != null) {
            mSeekBarController.setDuration(playerResumeParams.getDuration());
            mSeekBarController.onProgressUpdated(playerResumeParams.getPlayPosition());
            if (playerResumeParams.isBuffering()) {
                setBufferingIconVisibility(true);
            }
        }
        setSecondaryProgressIfNeeded(playerResumeParams);
        // During scene search playback the playing state is shown whatever the controller reports.
        // At init time the state is never animated.
        if (isSceneSearchPlaying) {
            changePlayState(true, false);
        } else {
            changePlayState(mController.isPlaying(), false);
        }

        // Title and info text are filled in only after setupViews has located the text views.
        prepare(mVideoMetadata, mExtraMetadata);
        // Applies the saved expand state and focus chain now that the seek bar and expand panel
        // exist.
        setExpandEnabled();
        setFlashButtonEnabled();
        setupProgressText();
        // Set last, so callbacks and input methods stay inert until every view has been wired.
        mIsInitialized = true;
    }

    /**
     * Frees up the objects used by this view.
     */
    public void destroy() {
        // disableUserInput runs while mIsInitialized is still true, because it returns early
        // otherwise. mIsInitialized is cleared only at the end.
        if (mIsInitialized) {
            if (mPlayPauseButton != null) {
                mPlayPauseButton.clearButtonAnimation();
                mPlayPauseButton = null;
            }
            if (mController != null) {
                mController.removeListener(mMediaPlayerListener);
                mController = null;
            }
            UserSetting.getInstance(getContext()).removeListener(mUserSettingListener);
            if (mExpandViewController != null) {
                mExpandViewController.setOnTouchListener(null);
                mExpandViewController.destroy();
                mExpandViewController = null;
            }
            if (mExpandController != null) {
                mExpandController.destroy();
                mExpandController = null;
            }
            disableUserInput();
            mExtraMetadata = null;
            mSeekBarController = null;
            if (mChapterInfoUpdater != null) {
                mChapterInfoUpdater.destroy();
                mChapterInfoUpdater = null;
            }
            mFeedbackController = null;
            mIsInitialized = false;
            mToast = null;
        }
    }

    /**
     * Enables the all UI operations.
     */
    public void enableUserInput() {
        // Restores the play button's click listener, enabled state and focus, and re-enables the
        // seek bar and expand panel.
        if (!mIsInitialized) {
            Logger.w("already destroyed");
            return;
        }
        mPlayButton.setOnClickListener(mOnClickListenerPlayButton);
        mPlayButton.setEnabled(true);
        mPlayButton.setFocusable(true);

        if (mSeekBarController != null) {
            mSeekBarController.enable();
        }
        if (mExpandViewController != null) {
            mExpandViewController.setEnabled(true);
        }
    }

    /**
     * Disables the all UI operations.
     */
    public void disableUserInput() {
        // Removes the click listener as well as disabling the button, so a queued click cannot
        // reach the controller.
        if (!mIsInitialized) {
            Logger.w("already destroyed");
            return;
        }
        mPlayButton.setOnClickListener(null);
        mPlayButton.setEnabled(false);
        mPlayButton.setFocusable(false);

        if (mSeekBarController != null) {
            mSeekBarController.disable();
        }
        if (mExpandViewController != null) {
            mExpandViewController.setEnabled(false);
        }
    }

    /**
     * Overridden to size the overlay background rather than this layout. Small mode is skipped
     * because the background is never looked up there.
     */
    @Override
    public void setMinimumHeight(int minHeight) {
        if (!isSmallController()) {
            mVideoOverlayBackground.setMinimumHeight(minHeight);
        }
    }

    /**
     * Makes the play button to get focus.
     */
    public void playButtonRequestFocus() {
        if (mIsInitialized) {
            mPlayButton.requestFocus();
        }
    }

    /**
     * Sets the next focus of the view.
     *
     * @param nextFocusView First view to get the focus.
     */
    public void setNextFocus(View nextFocusView) {
        // Builds a two-way focus loop: left and right from the play button go to the given view,
        // and up and down from that view come back.
        if (mIsInitialized) {
            mPlayButton.setNextFocusLeftId(nextFocusView.getId());
            mPlayButton.setNextFocusRightId(nextFocusView.getId());
            nextFocusView.setNextFocusUpId(mPlayButton.getId());
            nextFocusView.setNextFocusDownId(mPlayButton.getId());
        }
    }

    /**
     * Marquee scrolling stops when this view ends an animation hidden, and restarts when it ends
     * visible.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mVideoTitle != null) {
            if (getVisibility() != View.VISIBLE) {
                mVideoTitle.setEllipsize(null);
            } else {
                mVideoTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }
        }
    }

    /**
     * @return returns if winding or not.
     */
    public boolean isWinding() {
        return mWinding;
    }

    boolean isTrickPlaySelected() {
        if (mExpandViewController != null) {
            return mExpandViewController.isTrickPlaySelected();
        }
        return false;
    }

    /**
     * @return returns if seek or not.
     */
    public boolean isSeeking() {
        if (mSeekBarController != null) {
            return mSeekBarController.isSeeking();
        }
        return false;
    }

    /**
     * @return returns if playing or not.
     */
    public boolean isPlaying() {
        if (mController != null) {
            return mController.isPlaying();
        }
        return false;
    }

    /**
     * During scene search the seek bar enters its no-seek mode and the overlay background is
     * removed from layout.
     */
    private void setDontSeekMode() {
        if (mSeekBarController != null) {
         mSeekBarController.setDontSeekMode();
        }
        if (mVideoOverlayBackground != null) {
            mVideoOverlayBackground.setVisibility(View.GONE);
        }
    }

    private void resetDontSeekMode() {
        if (mVideoOverlayBackground != null) {
            mVideoOverlayBackground.setVisibility(View.VISIBLE);
        }
        if (mSeekBarController != null) {
            mSeekBarController.resetSeekMode();
        }
    }

    void progressUpdatedDuringSceneSearch(int percent) {
        if (mSeekBarController != null) {
            mSeekBarController.onProgressUpdated(percent);
        }
    }

    /**
     * Returns 0 when there is no seek bar controller.
     */
    int getCurrentProgress() {
        int ret = 0;
        if (mSeekBarController != null) {
            ret = mSeekBarController.getCurrentProgress();
        }
        return ret;
    }

    /**
     * Small mode uses the detail layout and Full mode uses the full controller layout. Inflation
     * happens only when the wanted layout differs from the last one. Any existing children,
     * including the action bar background added by the constructors, are removed first.
     */
    private void inflateChildView() {
        int inflateViewId;
        if (isSmallController()) {
            inflateViewId = R.layout.video_controller_detail;
        } else {
            inflateViewId = R.layout.video_controller;
        }
        if (mInflatedViewId != inflateViewId) {
            if (getChildCount() > 0) {
                removeAllViews();
            }
            inflate(getContext(), inflateViewId, this);
            mInflatedViewId = inflateViewId;
        }
    }

    /**
     * Titles of DTCP-IP content go through AribFontManager, and other content uses plain setText.
     * An empty title leaves the title view unchanged. An empty extra title hides its view, and a
     * non-empty one sets the timing group's minimum height to the sum of both title lines.
     */
    private void prepare(VideoMetadata videoMetadata, IntentExtraMetadata extraMetaData) {
        if (mTitleInfo != null) {
            String title = mTitleInfo.getTitle(videoMetadata, extraMetaData);
            if (mVideoTitle != null && !TextUtils.isEmpty(title)) {
                if (videoMetadata != null
                        && VideoTypeChecker.isDtcpIpContent(videoMetadata.getMimeType())) {
                    AribFontManager.setText(mVideoTitle, title);
                } else {
                    mVideoTitle.setText(title);
                }
            }
            String extraTitle = mTitleInfo.getExtraTitle(extraMetaData);
            if (mVideoExtraTitle != null) {
                if (TextUtils.isEmpty(extraTitle)) {
                    mVideoExtraTitle.setVisibility(View.GONE);
                } else {
                    if (videoMetadata != null
                            && VideoTypeChecker.isDtcpIpContent(videoMetadata.getMimeType())) {
                        AribFontManager.setText(mVideoExtraTitle, extraTitle);
                    } else {
                        mVideoExtraTitle.setText(extraTitle);
                    }

                    TextView titleView =
                            (TextView)mTitleAreaView.findViewById(R.id.video_title);
                    TextView extraTitleView =
                        (TextView)mTitleAreaView.findViewById(R.id.video_extra_title);
                    // The two single-line heights are summed, for example 40 + 32 = 72, so the
                    // timing group is at least as tall as both title lines.
                    int titleViewHeight = (int)(getTextViewHeight(titleView)
                                             + getTextViewHeight(extraTitleView));

                    View timingView = mTitleAreaView.findViewById(R.id.timing_view_group);
                    timingView.setMinimumHeight(titleViewHeight);
                }
            }
        }
        if (mVideoInfo != null && videoMetadata != null) {
             mVideoInfo.setText(getVideoInfoString(videoMetadata.getMimeType(),
                     videoMetadata.getChannelInfo(), videoMetadata.getWidth(),
                     videoMetadata.getHeight()));
        }

        // Live content has no seek bar or duration. Its expand icon loses its bottom margin,
        // except for DTCP-IP content.
        if (videoMetadata != null && videoMetadata.isLiveContent()) {
            if (mSeekBarController != null) {
                mSeekBarController.hide();
                mSeekBarController.hideDuration();
            }
            if (mExpandButton != null
                    && !VideoTypeChecker.isDtcpIpContent(videoMetadata.getMimeType())) {
                ViewGroup.MarginLayoutParams param =
                        (ViewGroup.MarginLayoutParams) mExpandButton.getLayoutParams();
                param.setMargins(param.leftMargin, param.topMargin, param.rightMargin, 0);
                mExpandButton.setLayoutParams(param);
            }
         }
    }

    /**
     * Height of one text line: bottom minus the higher of top and ascent (the more negative one),
     * plus leading. For example, top -30, ascent -28, bottom 8 and leading 2 give 8 + 30 + 2 = 40.
     */
    private float getTextViewHeight(TextView tv) {
        TextPaint p = tv.getPaint();
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.bottom - Math.min(fm.top, fm.ascent) + fm.leading;
    }

    /**
     * Returns null for anything that is not DTCP-IP, which clears the info text. Missing channel
     * number or station becomes "--", and the size part is dropped when the resolution is unnamed.
     * For example, channel "4" with no station and no size gives "4 | --" in left-to-right
     * languages. Right-to-left languages reverse the order.
     */
    private String getVideoInfoString(String mimeType, ChannelInfoMetadata channelInfo, int width,
            int height) {
        String videoInfo = null;
        if (VideoTypeChecker.isDtcpIpContent(mimeType)) {
            String channelNumber = channelInfo == null ? null : channelInfo.getChannelNumber();
            String broadcastStation = channelInfo == null
                    ? null : channelInfo.getBroadcastStation();
            String videoSize = getVideoSize(width, height);

            if (TextUtils.isEmpty(channelNumber)) {
                channelNumber = "--";
            }
            if (TextUtils.isEmpty(broadcastStation)) {
                broadcastStation = "--";
            }
            if (BidiUtils.isRtlLanguage(getContext())) {
                if (!TextUtils.isEmpty(videoSize)) {
                    videoInfo = videoSize + " | " + broadcastStation + " | " + channelNumber;

                } else {
                    videoInfo = broadcastStation + " | " + channelNumber;
                }
            } else {
                if (!TextUtils.isEmpty(videoSize)) {
                    videoInfo = channelNumber + " | " + broadcastStation + " | " + videoSize;

                } else {
                    videoInfo = channelNumber + " | " + broadcastStation;
                }
            }
        }
        return videoInfo;
    }

    private void showButton(ImageView button) {
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires click, clickable and focusable. Visibility is left untouched.
     */
    private void setupButton(ImageView button, View.OnClickListener clickListener) {
        if (button != null) {
            button.setOnClickListener(clickListener);
            button.setClickable(true);
            button.setFocusable(true);
        }
    }

    private void hideButton(ImageView button) {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    private void startMoveTrack(boolean isForward) {
        if (isForward) {
            mController.nextTrack();
        } else {
            mController.prevTrack();
        }
    }

    /**
     * Full mode builds a title area, while Small mode sets up only buffering and the seek bar in
     * the detail view. Live content uses the play/stop ImageButton and no animated button. The
     * previous and next buttons are optional in the layout. A feedback controller is created only
     * in Full mode when chapter skip, flash or trick play is possible.
     */
    private void setupViews(VideoMetadata videoMetadata,
            PlayerViewsController playerViewsController,
            PlayerResumeParams playerResumeParams,
            int orientation, SeekBar seekBar,
            boolean shouldSeekInside) {
        if (!isSmallController()) {
            setupTitleArea(videoMetadata,
                    playerResumeParams, seekBar, shouldSeekInside, orientation,
                    playerViewsController);
        } else {
            setupDetail(seekBar, shouldSeekInside);
        }

        if (videoMetadata != null && videoMetadata.isLiveContent()) {
            mPlayButton = (ImageButton) findViewById(R.id.video_play_stop_button);
            mPlayPauseButton = null;
        } else {
            mPlayPauseButton = (PlayPauseButton) findViewById(R.id.video_play_button);
            mPlayPauseButton.setOnAnimationListener(mOnAnimationListener);
            mPlayButton = mPlayPauseButton;
        }
        mPlayButton.setVisibility(View.VISIBLE);

        mTrackPrevButton = (ImageView) findViewById(R.id.movie_playview_prev);
        if (mTrackPrevButton != null) {
            setupButton(mTrackPrevButton, mOnClickListenerTrackPrevButton);
        }

        mTrackNextButton = (ImageView) findViewById(R.id.movie_playview_next);
        if (mTrackNextButton != null) {
            setupButton(mTrackNextButton, mOnClickListenerTrackNextButton);
        }
        updatePrevNextButton();

        if (!isSmallController()) {
            mVideoOverlayBackground = findViewById(R.id.video_overlay_background);
            mVideoOverlayBackground.setFocusable(false);
        }

        if (!isSmallController() && (isChapterSkipEnabled(videoMetadata)
                || mCapability.isEnableSecFlash() || mCapability.isEnableTrickPlay())) {
            createFeedbackController();
        }
    }

    /**
     * When animating, both title marquees stop so they don't run during the transition, and
     * mOnAnimationListener restarts them. The live play/stop button swaps its drawable instead.
     * The content description names the action the button will perform: pause while playing, play
     * otherwise.
     */
    private void changePlayState(boolean isPlaying, boolean isAnim) {
        if (mPlayPauseButton != null) {
            if (isAnim) {
                if (mVideoTitle != null) {
                    mVideoTitle.setEllipsize(null);
                }
                if (mVideoExtraTitle != null) {
                    mVideoExtraTitle.setEllipsize(null);
                }
            }
            mPlayPauseButton.setPlaying(isPlaying, isAnim);
        } else {
            int resId = isPlaying ? R.drawable.movie_playview_stop : R.drawable.movie_playview_play;
            ((ImageButton)mPlayButton).setImageResource(resId);
            mPlayButton.animate().start();
        }

        if (isPlaying) {
            mPlayButton.setContentDescription(
                    getContext().getString(R.string.mvp_accessibility_pause_txt));
        } else {
            mPlayButton.setContentDescription(
                    getContext().getString(R.string.mvp_accessibility_play_txt));
        }
    }

    /**
     * Check for this view is initialized or all.
     *
     * @return ture if finish initialized, else false.
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    private boolean isSmallController() {
        return ControllerMode.Small.equals(mControllerMode);
    }

    private void updateTitle(String newTitle) {
        if (mVideoTitle != null) {
            mVideoTitle.setText(newTitle);
        }
    }

    /**
     * The extra title is toggled only when it has text, so one left GONE by prepare stays hidden
     * when the titles are shown again.
     */
    private void setTitleVisibility(boolean show) {
        if (mVideoTitle != null) {
            if (show) {
                mVideoTitle.setVisibility(View.VISIBLE);
            } else {
                mVideoTitle.setVisibility(View.GONE);
            }
        }
        if (mVideoExtraTitle != null) {
            if (mVideoExtraTitle.getText() != null
                    && mVideoExtraTitle.getText().length() > 0) {
                if (show) {
                    mVideoExtraTitle.setVisibility(View.VISIBLE);
                } else {
                    mVideoExtraTitle.setVisibility(View.GONE);
                }
            }
        }
        setVUIconVisibility(show);
    }

    /**
     * The icon is shown only when title info reports it available, in Full mode, when the
     * capability allows the logo and the accessor returns a positive resource id. Otherwise it is
     * set to GONE. The lookup also fills mVuIcon for the title's layout listener.
     */
    private void setVUIconVisibility(boolean show) {
        if (mTitleInfo != null && mTitleInfo.isVUIconAvailable()) {
            mVuIcon = (ImageView) findViewById(R.id.player_vu_icon);
            if (mVuIcon != null) {
                if (!isSmallController() && mCapability.showVULogo()) {
                    if (show) {
                        final ImageResource res = VUBrandInformationAccessor.getIcon(getContext(),
                                R.drawable.mv_vu_logo_icn);


                        if (res != null && res.getResourceId() > 0) {
                            mVuIcon.setImageResource(res.getResourceId());
                            mVuIcon.setVisibility(View.VISIBLE);
                        } else {
                            mVuIcon.setVisibility(View.GONE);
                        }
                    } else {
                        mVuIcon.setVisibility(View.GONE);
                    }
                } else {
                    mVuIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updatePrevNextButton() {
    }

    /**
     * A download percent of -1 is treated as 0. For example, resume params with -1 show 0 and with
     * 35 show 35. Without resume params the value is 0.
     */
    private void setSecondaryProgressIfNeeded(PlayerResumeParams resumeParams) {
        if (mCapability.isPlayableRangeUpdatable()) {
            int percent = 0;
            if (resumeParams != null && resumeParams.getDownloadPercent() != -1) {
                percent = resumeParams.getDownloadPercent();
            }
            if (mSeekBarController != null) {
                mSeekBarController.setSecondaryProgress(percent);
            }
        }
    }

    private void clearTrickPlayToggle() {
        if (mExpandViewController != null) {
            mExpandViewController.clearTrickPlaySelected();
        }
    }

    /**
     * Shows or hides all four trick play buttons, forward and rewind at both levels, together.
     */
    private void setTrickPlayViewVisibility(boolean visible) {
        if (mExpandViewController != null) {
            if (visible) {
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFR2, true);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFF2, true);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFR1, true);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFF1, true);
            } else {
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFR2, false);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFF2, false);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFR1, false);
                mExpandViewController.setButtonVisibility(
                        PlayerControllerExpandView.ButtonType.TrickPlayFF1, false);
            }
        }
    }

    /**
     * Visibility is granted only when requested and no scene search is running. Otherwise the
     * button is removed from layout.
     */
    private void setPlayPauseButtonVisibility(final boolean visible) {
        if (mPlayButton != null) {
            if (visible && (!mIsSceneSearchStarted)) {
                mPlayButton.setVisibility(View.VISIBLE);
            } else {
                mPlayButton.setVisibility(View.GONE);
            }
        }
    }

    void setBufferingIconVisibility(boolean visible) {
        if (mBufferingIcon != null) {
            if (visible) {
                mBufferingIcon.setVisibility(View.VISIBLE);
            } else {
                mBufferingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the metadata of the view.
     *
     * @param data Video metadata.
     */
    public void updateMetadata(VideoMetadata data) {
        // A null argument is ignored. The title and expand panel are refreshed, and chapter info
        // is created from the new metadata if it did not exist yet.
        if (data != null) {
            mVideoMetadata = data;
            if (mTitleInfo != null) {
                updateTitle(mTitleInfo.getTitle(mVideoMetadata, mExtraMetadata));
            }
            if (mExpandViewController != null) {
                mExpandViewController.updateMetadata(mVideoMetadata);
            }
            setupChapterInfo(mVideoMetadata, getCurrentProgress());
        }
    }

    /**
     * Uses the reported dimensions rather than those stored in the metadata, so the resolution
     * label follows the actual stream.
     */
    void updateVideoSize(int width, int height) {
        updateFitExpandButton();
        if (mVideoInfo != null && mVideoMetadata != null) {
            mVideoInfo.setText(getVideoInfoString(mVideoMetadata.getMimeType(),
                    mVideoMetadata.getChannelInfo(), width, height));
        }
    }

    /**
     * Refreshing the fit button can change expandability, so expand enablement and focus are
     * recomputed afterwards.
     */
    void updateFitExpandButton() {
        if (mExpandViewController != null) {
            mExpandViewController.updateFitExpandButton();
            setExpandEnabled();
        }
    }

    /**
     * While playing, both flash buttons are enabled. When not playing, the panel's current states
     * are reapplied unchanged. Nothing is done during scene search, where showSeekBarOnly disabled
     * both.
     */
    private void setFlashButtonEnabled() {
        if (mExpandViewController != null && !mIsSceneSearchStarted) {
            if (mController.isPlaying()) {
                mExpandViewController.setFlashButtonEnabled(true, true);
            } else {
                boolean back = mExpandViewController.isFlashBackwardButtonEnabled();
                boolean forward = mExpandViewController.isFlashForwardButtonEnabled();
                mExpandViewController.setFlashButtonEnabled(back, forward);
            }
        }
    }

    /**
     * Enables expansion according to the panel, restores the open or closed state saved in user
     * settings, and then rebuilds the focus chain.
     */
    private void setExpandEnabled() {
        if (mExpandController != null && mExpandViewController != null) {
            final boolean isEnable = mExpandViewController.isExpandable();

            mExpandController.setEnable(isEnable);
            mExpandController.expand(UserSetting.getInstance(getContext())
                    .isOpenPlayerControllerExpand());

            setExpandButtonNextFocus(isEnable);
        }
    }

    /**
     * When enabled, focus runs from the play button to the expand selector and, if the seek bar is
     * visible, on to the seek bar. When disabled, those links are cleared. Nothing happens unless
     * all three views exist.
     */
    private void setExpandButtonNextFocus(final boolean isEnable) {
        View seekBarView = null;
        if (mSeekBarController != null) {
            seekBarView = mSeekBarController.getSeekBar();
        }

        if (mPlayButton != null && mExpandButtonSelector != null && seekBarView != null) {
            if (isEnable) {
                mPlayButton.setNextFocusDownId(mExpandButtonSelector.getId());
                mExpandButtonSelector.setNextFocusUpId(mPlayButton.getId());

                if (seekBarView.getVisibility() == View.VISIBLE) {
                    mExpandButtonSelector.setNextFocusDownId(seekBarView.getId());
                    seekBarView.setNextFocusUpId(mExpandButtonSelector.getId());
                } else {
                    mExpandButtonSelector.setNextFocusDownId(NO_ID);
                }
            } else {
                mPlayButton.setNextFocusDownId(NO_ID);
                seekBarView.setNextFocusUpId(NO_ID);
            }
        }
    }

    /**
     * Skipped while the user drags the seek bar. Chapter skip buttons are updated only when the
     * chapter actually changed: no previous on the first chapter, no next on the last.
     */
    private void updateCurrentChapter(int currentPos) {
        if (mSeekBarController != null && !mSeekBarController.isSeeking()
                && mChapterInfoUpdater != null) {
            boolean isUpdateChapter = mChapterInfoUpdater.updateChapterInfo(currentPos);

            if (isUpdateChapter && mExpandViewController != null) {
                mExpandViewController.setChapterSkipButtonEnabled(
                        !mChapterInfoUpdater.isFirstChapter(),
                        !mChapterInfoUpdater.isLastChapter());
            }
        }
    }

    /**
     * Runs at most once, in Full mode, and only with chapters present and a controller. It uses
     * the controller's duration, applies the current position immediately and makes sure chapter
     * feedback can be shown.
     */
    private void setupChapterInfo(VideoMetadata videoMetadata, int currentPos) {
        if (!isSmallController() && mChapterInfoUpdater == null && mController != null
                && isChapterSkipEnabled(videoMetadata)) {
            final TextView chapterInfoView = (TextView) findViewById(R.id.video_chapter_info);
            mChapterInfoUpdater = new ChapterInfoUpdater(getContext(),
                    videoMetadata.getChapterInfo(),
                    chapterInfoView, mController.getDuration());
            updateCurrentChapter(currentPos);
            createFeedbackController();
        }
    }

    /**
     * Changing expand enablement also rebuilds the focus chain, which depends on it.
     */
    private void setExpandControllerEnable(final boolean enable) {
        if (mExpandController != null) {
            mExpandController.setEnable(enable);
            setExpandButtonNextFocus(enable);
        }
    }

    /**
     * Hiding removes both track buttons from layout. Showing delegates to updatePrevNextButton.
     */
    private void setPrevNextButtonVisibility(final boolean visible) {
        if (visible && (!mIsSceneSearchStarted)) {
            updatePrevNextButton();
        } else {
            if (mTrackNextButton != null) {
                mTrackNextButton.setVisibility(View.GONE);
            }
            if (mTrackPrevButton != null) {
                mTrackPrevButton.setVisibility(View.GONE);
            }
        }
    }

    private void hideFeedback() {
        if (mFeedbackController != null) {
            mFeedbackController.hideFeedback();
        }
    }

    /**
     * showSeekBarOnly hides the buttons directly. The flag then keeps them hidden when feedback
     * ends during the search.
     */
    void startSceneSearch() {
        setDontSeekMode();
        showSeekBarOnly();
        mIsSceneSearchStarted = true;
    }

    /**
     * The flag is cleared first, because showAllController's flash and button visibility rules are
     * suppressed while it is set.
     */
    void stopSceneSearch() {
        mIsSceneSearchStarted = false;
        resetDontSeekMode();
        showAllController();
        updateExpand(true);
     }

    /**
     * Maps the resolution class to a label. Any other class yields null, which makes
     * getVideoInfoString omit the size.
     */
    private String getVideoSize(int width, int height) {
        final VideoResolutionUtil.VideoResolution resolution =
                VideoResolutionUtil.getVideoResolution(width, height);
        String videoSize = null;
        switch (resolution) {
            case FULL_HD:
                videoSize = getContext().getString(R.string.mvp_resolution_hd1080_txt);
                break;

            case HD:
                videoSize = getContext().getString(R.string.mvp_resolution_hd720p_txt);
                break;

            case SD:
                videoSize = getContext().getString(R.string.mvp_resolution_std_txt);
                break;

            case VGA:
                videoSize = getContext().getString(R.string.mvp_resolution_vga_txt);
                break;

            case QVGA:
                videoSize = getContext().getString(R.string.mvp_resolution_qvga_txt);
                break;

            default:
                break;
        }
        return videoSize;

    }

    /**
     * The panel's touch listener consumes every touch and reports EVENT_SHOW_CONTROLLER on
     * ACTION_DOWN. The selector's listener returns false so the touch still reaches its click
     * handling.
     */
    private void setUpExpandButton(View titleAreaView, VideoMetadata videoMetaData,
            int orientation,
            PlayerViewsController playerViewsController) {

        mExpandViewController =
                  (PlayerControllerExpandView) findViewById(R.id.player_controller_expand_view);

        if (mExpandViewController != null && videoMetaData != null
                && mSeekBarController != null && playerViewsController != null) {
            mExpandViewController.init(videoMetaData,
                    mCapability, mExpandViewListener, mSeekBarController,
                    mController, playerViewsController, orientation);

            mExpandViewController.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mListener != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_CONTROLLER,
                                    -1, true);
                        }
                    }
                    return true;
                }
            });
        }

        mExpandButton = (ImageView) titleAreaView.findViewById(R.id.player_expand_icon);
        mExpandButtonSelector =
                titleAreaView.findViewById(R.id.player_expand_icon_selector);
        final View scrollTarget = findViewById(R.id.video_controller_panel);

        if (mExpandViewController != null && mExpandButton != null && mExpandButtonSelector != null
                && scrollTarget != null) {

            mExpandButtonSelector.setOnTouchListener(new OnTouchListener() {
                 @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showController(event);
                    return false;
                }
            });

            // Only animated expansions, which come from the user, show the controller and save the
            // new state. Non-animated ones restore saved state and write nothing back.
            ExpandController.OnExpandListener listener =
                    new ExpandController.OnExpandListener() {

                @Override
                public void onExpand(boolean expand, boolean isAnimate) {
                    if (isAnimate) {
                        if (mListener != null) {
                            mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_CONTROLLER,
                                    -1, true);
                        }
                        UserSetting userSetting = UserSetting.getInstance(getContext());

                        userSetting.writeAsync("is_open_player_controller_expand_prefs",
                                expand);
                    }
                }
            };

            final boolean isExpand = UserSetting.getInstance(getContext())
                    .isOpenPlayerControllerExpand();
            mExpandController = new ExpandController(getContext(),
                    ExpandController.ExpandType.SCROLL, mExpandButton,
                    mExpandViewController, scrollTarget, mExpandButtonSelector,
                    R.drawable.mvp_controller_less_icn, R.string.mvp_accessibility_less_txt,
                    R.drawable.mvp_controller_more_icn, R.string.mvp_accessibility_more_txt,
                    listener, isExpand);
        }
    }

    /**
     * ACTION_DOWN keeps the controller showing while touched, and ACTION_UP restarts its show
     * period. Other actions are ignored.
     */
    private void showController(MotionEvent event) {
        if (mListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_KEEP_SHOWING_CONTROLLER,
                            -1, true);
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onEvent(IPlayerControllerViewListener.Event.EVENT_SHOW_CONTROLLER, -1, true);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * ABS content keeps its expand state. Everything else loses the expand control, and flash
     * buttons, center buttons and feedback are all turned off.
     */
    void showSeekBarOnly() {
        setTitleVisibility(false);
        if (mVideoMetadata != null
                && !AbsUtils.isAbsContent(mVideoMetadata.getUri())) {
            setExpandControllerEnable(false);
        }
        if (mExpandViewController != null) {
            mExpandViewController.setFlashButtonEnabled(false, false);
        }
        setPlayPauseButtonVisibility(false);
        setPrevNextButtonVisibility(false);
        hideFeedback();
    }

    /**
     * Expansion is restored according to the panel's expandability, except for ABS content. Flash
     * buttons are recomputed, and the center buttons are shown unless scene search is still
     * flagged.
     */
    void showAllController() {
         setTitleVisibility(true);
         if (mVideoMetadata != null
                 && !AbsUtils.isAbsContent(mVideoMetadata.getUri())
                 && mExpandViewController != null) {
             setExpandControllerEnable(mExpandViewController.isExpandable());
         }
         setFlashButtonEnabled();
         setPlayPauseButtonVisibility(true);

         setPrevNextButtonVisibility(true);
     }

    /**
     * The flag is passed unchanged to ExpandController.expand. ABS content is left alone.
     */
    void updateExpand(boolean collapse) {
        if (mVideoMetadata != null
                && !AbsUtils.isAbsContent(mVideoMetadata.getUri())
                && mExpandController != null) {
            mExpandController.expand(collapse);
        }
    }

    /**
     * A channel switch capability takes priority, then DTCP-IP content gets the meta info variant,
     * and everything else gets the standard one. The standard variant aligns the title bottom only
     * when the panel is expandable, the other two always do. The timing group width is then reset
     * to wrap content.
     */
    private void setupTitleArea(VideoMetadata videoMetaData,
            PlayerResumeParams playerResumeParams,
            SeekBar seekBar,
            boolean shouldSeekInside,
            int orientation,
            PlayerViewsController playerViewsController) {
        boolean isAlign = true;
        if (mCapability.isEnableChannelSwitch()) {
            setupTitleAreaWithButton(videoMetaData, seekBar,
                    shouldSeekInside, orientation, playerViewsController);

        } else if (videoMetaData != null
                && VideoTypeChecker.isDtcpIpContent(videoMetaData.getMimeType())) {
            setupTitleAreaWithMetaInfo(videoMetaData, playerResumeParams,
                    seekBar, shouldSeekInside, orientation, playerViewsController);
        } else {
            setupTitleAreaWithStandard(videoMetaData, playerResumeParams, seekBar, shouldSeekInside,
                    orientation, playerViewsController);
            isAlign = mExpandViewController.isExpandable();
        }

        if (isAlign) {
            alignTitleBottomEdge(mTitleAreaView, R.id.title_view_group, R.id.timing_view_group);
        }
        setTimingViewGroupWidth(mTitleAreaView);

    }

    /**
     * An existing title area is reused, or one is inflated into the upper group. The other two
     * variants are hidden so only one shows.
     */
    private void setupTitleAreaWithButton(VideoMetadata videoMetaData, SeekBar seekBar,
            boolean shouldSeekInside,
            int orientation,
            PlayerViewsController playerViewsController) {
        mTitleAreaView = findViewById(R.id.video_controller_title_area_with_button);
        if (mTitleAreaView == null) {
            mTitleAreaView = addTitleAreaView(R.layout.video_controller_title_area_with_button);
        }
        if (mTitleAreaView != null) {
            mTitleAreaView.setVisibility(View.VISIBLE);
            setupBuffering(mTitleAreaView, R.id.player_buffering_icon);
            setupSeekBar(mTitleAreaView, R.id.video_timing_info, seekBar, shouldSeekInside);
            setupTitle(mTitleAreaView, R.id.video_title_area_with_button);
            setupVideoInfo(mTitleAreaView);
            setupChannelButton(mTitleAreaView);
            setUpExpandButton(mTitleAreaView, videoMetaData, orientation, playerViewsController);

            setVisibility(View.GONE, R.id.video_controller_title_area_with_meta_info);
            setVisibility(View.GONE, R.id.video_controller_title_area);
        }
    }

    /**
     * The expand panel is set up before chapter info, because updateCurrentChapter sets the
     * chapter skip buttons on mExpandViewController.
     */
    private void setupTitleAreaWithMetaInfo(VideoMetadata videoMetadata,
            PlayerResumeParams playerResumeParams, SeekBar seekBar,
            boolean shouldSeekInside,
            int orientation,
            PlayerViewsController playerViewsController) {
        mTitleAreaView = findViewById(R.id.video_controller_title_area_with_meta_info);
        if (mTitleAreaView == null) {
            mTitleAreaView =
                addTitleAreaView(R.layout.video_controller_title_area_with_meta_info);
        }
        if (mTitleAreaView != null) {
            mTitleAreaView.setVisibility(View.VISIBLE);
            setupBuffering(mTitleAreaView, R.id.player_buffering_icon);
            setupSeekBar(mTitleAreaView, R.id.video_timing_info, seekBar, shouldSeekInside);
            setupVideoInfo(mTitleAreaView);
            int currentPos = 0;
            if (playerResumeParams != null) {
                currentPos = playerResumeParams.getPlayPosition();
            }
            setUpExpandButton(mTitleAreaView, videoMetadata, orientation, playerViewsController);
            setupChapterInfo(videoMetadata, currentPos);
            setupTitle(mTitleAreaView, R.id.video_title_with_meta_info);

            setVisibility(View.GONE, R.id.video_controller_title_area_with_button);
            setVisibility(View.GONE, R.id.video_controller_title_area);
        }
    }

    /**
     * Live content gets a dedicated bottom padding on the title area. The other two variants are
     * hidden afterwards.
     */
    private void setupTitleAreaWithStandard(VideoMetadata videoMetadata,
            PlayerResumeParams playerResumeParams,
            SeekBar seekBar,
            boolean shouldSeekInside,
            int orientation,
            PlayerViewsController playerViewsController) {
        mTitleAreaView = findViewById(R.id.video_controller_title_area);
        if (mTitleAreaView == null) {
            mTitleAreaView = addTitleAreaView(R.layout.video_controller_title_area);
        }
        if (mTitleAreaView != null) {
            mTitleAreaView.setVisibility(View.VISIBLE);
            setupBuffering(mTitleAreaView, R.id.player_buffering_icon);

            setupSeekBar(mTitleAreaView, R.id.video_timing_info, seekBar, shouldSeekInside);
            setVUIconVisibility(true);
            setUpExpandButton(mTitleAreaView, videoMetadata, orientation, playerViewsController);
            setupTitle(mTitleAreaView, R.id.video_title);
            setupExtraTitle(mTitleAreaView, R.id.video_extra_title);
            if (videoMetadata != null && videoMetadata.isLiveContent()) {
                int botPadding = getResources().getDimensionPixelSize(
                        R.dimen.player_live_streaming_title_padding_bottom);
                mTitleAreaView.setPadding(mTitleAreaView.getPaddingLeft(),
                        mTitleAreaView.getPaddingTop(), mTitleAreaView.getPaddingRight(),
                        botPadding);
            }

            setVisibility(View.GONE, R.id.video_controller_title_area_with_button);
            setVisibility(View.GONE, R.id.video_controller_title_area_with_meta_info);
        }
    }

    /**
     * The view is inserted at index 0 of the upper group. The result is null when that group is
     * missing from the layout.
     */
    private View addTitleAreaView(int resourceId) {
        View titleAreaView = null;
        ViewGroup titleAreaViewGroup = (ViewGroup) findViewById(R.id.player_controller_upper);
        if (titleAreaViewGroup != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            titleAreaView = layoutInflater.inflate(resourceId, null, false);
            if (titleAreaView != null) {
                titleAreaViewGroup.addView(titleAreaView, 0);
            }
        }
        return titleAreaView;
    }

    /**
     * setSelected(true) lets a marquee-ellipsized TextView scroll.
     */
    private void setupTitle(View titleAreaView, int resourcesId) {
        mVideoTitle = (TextView) titleAreaView.findViewById(resourcesId);
        if (mVideoTitle != null) {
            mVideoTitle.setVisibility(View.VISIBLE);
            mVideoTitle.setSelected(true);
            mVideoTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int leftWas, int topWas, int rightWas, int bottomWas) {
                    // Keeps the VU icon as tall as the title. mVuIcon stays null until
                    // setVUIconVisibility finds it.
                    updateIconHeight(mVuIcon, v.getHeight());
                }
            });
        }
    }

    /**
     * The extra title is used only when title info says one exists. Otherwise the field is nulled
     * so later code skips it.
     */
    private void setupExtraTitle(View titleAreaView, int resourcesId) {
        if (mTitleInfo != null && mTitleInfo.isExtraTitleAvailable()) {
            mVideoExtraTitle = (TextView) titleAreaView.findViewById(resourcesId);
            if (mVideoExtraTitle != null) {
                mVideoExtraTitle.setVisibility(View.VISIBLE);
                mVideoExtraTitle.setSelected(true);
            }
        } else {
            mVideoExtraTitle = null;
        }
     }

    /**
     * The title group is aligned to the anchor's bottom edge only when the title area is a
     * RelativeLayout and an expand panel exists.
     */
    private void alignTitleBottomEdge(View titleAreaView, int titleViewGroupId, int anchorId) {

        if (titleAreaView != null && (titleAreaView instanceof RelativeLayout)) {
            View titleGroup = titleAreaView.findViewById(titleViewGroupId);
            View anchor = titleAreaView.findViewById(anchorId);

            if (titleGroup != null && anchor != null) {
                if (mExpandViewController != null) {
                    LayoutParams timingLayoutParams =
                            (RelativeLayout.LayoutParams) titleGroup.getLayoutParams();
                    if (timingLayoutParams != null) {
                        timingLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                        titleGroup.setLayoutParams(timingLayoutParams);
                    }
                }
            }
        }
    }

    private void setTimingViewGroupWidth(View titleAreaView) {
        View timingInfoViewGroup = titleAreaView.findViewById(R.id.timing_view_group);
        if (timingInfoViewGroup != null && timingInfoViewGroup.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = timingInfoViewGroup.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            timingInfoViewGroup.setLayoutParams(layoutParams);
        }
    }

    private void setupVideoInfo(View titleAreaView) {
        mVideoInfo = (TextView) titleAreaView.findViewById(R.id.video_info);
        if (mVideoInfo != null) {
            mVideoInfo.setSelected(true);
            mVideoInfo.setVisibility(View.VISIBLE);
        }
    }

    private void setupChannelButton(View titleAreaView) {
        Button channelButton = (Button) titleAreaView.findViewById(R.id.channel_change_button);
        if (channelButton != null) {
            channelButton.setVisibility(View.VISIBLE);
            channelButton.setOnClickListener(mOnClickListenerChannelChangeButton);
        }
    }

    /**
     * A caller-supplied seek bar is preferred over the one in the layout. If neither exists, no
     * controller is created and mSeekBarController stays null, which every user of it checks.
     */
    private void setupSeekBar(View targetView, int timingInfoResourcesId, SeekBar seekBarView,
            boolean shouldSeekInside) {

        SeekBar customView = seekBarView;
        if (customView == null) {
            customView = (SeekBar) findViewById(R.id.video_seekbar);
            if (customView == null) {
                return;
            }
        }

        mTimingInfoView = (TextView) targetView.findViewById(timingInfoResourcesId);

        mSeekBarController =
                new SeekBarController(getContext(),
                        mController, shouldSeekInside,
                        mCapability,
                        customView,
                        mTimingInfoView,
                        mSeekBarControllerListener);
    }

    /**
     * When the buffering capability is off, the icon is never looked up.
     */
    private void setupBuffering(View targetView, int bufferingResourcesId) {
        if (mCapability.isEnableBuffering()) {
            mBufferingIcon = (ProgressBar) targetView.findViewById(bufferingResourcesId);
            setBufferingIconVisibility(false);
        }
    }

    /**
     * Private helper keyed by resource id, separate from View.setVisibility. A view missing from
     * the layout is ignored.
     */
    private void setVisibility(int visibility, int resourcesId) {

        View v = findViewById(resourcesId);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Small mode has no title area, so only buffering and the seek bar come from the detail view.
     */
    private void setupDetail(SeekBar seekBar, boolean shouldSeekInside) {
        View targetView = findViewById(R.id.video_controller_detail);
        if (targetView != null) {
            setupBuffering(targetView, R.id.player_buffering_icon);
            setupSeekBar(targetView, R.id.video_timing_info, seekBar, shouldSeekInside);
        }
    }

    /**
     * Layout params are changed only when the height differs, because setLayoutParams requests a
     * new layout, which fires the title's layout listener again.
     */
    private void updateIconHeight(ImageView icon, int height) {
        if (icon != null && icon.getLayoutParams().height != height) {
            ViewGroup.LayoutParams params  = icon.getLayoutParams();
            params.height = height;
            icon.setLayoutParams(params);
        }
    }

    /**
     * True only with at least one chapter. Null metadata or an empty chapter array gives false.
     */
    private boolean isChapterSkipEnabled(VideoMetadata videoMetadata) {
        boolean ret = false;
        if (videoMetadata != null) {
            if (videoMetadata.getChapterInfo() != null
                    && videoMetadata.getChapterInfo().length > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Created at most once. Both setupViews and setupChapterInfo may request it.
     */
    private void createFeedbackController() {
        if (mFeedbackController == null) {
            mFeedbackController =
                    new FeedbackController(getContext(),
                            findViewById(R.id.feedback_with_icon_layout),
                            (TextView) findViewById(R.id.feed_back_text),
                            (ImageView) findViewById(R.id.feedback_icon),
                            mFeedbackControllerListener);
        }
    }

    /**
     * The progress label comes from the detail layout in Small mode and from the full layout
     * otherwise.
     */
    private void setupProgressText() {
        if (isSmallController()) {
            mProgressText = (TextView) findViewById(R.id.detail_progress_text);
        } else {
            mProgressText = (TextView) findViewById(R.id.progress_text);
        }
    }

    /**
     * Progress is in milliseconds and divided down to whole seconds. For example, 75500 becomes
     * 75. Whether the format includes hours depends on the controller's duration being under an
     * hour.
     */
    private void updateProgress(int progress, boolean fromUser) {
        String formattedProgressTime = Utils.formatDuration(progress / 1000,
                Utils.isLessThanOneHour(mController.getDuration()));
        mProgressText.setText(formattedProgressTime);
    }

    private void showCenterButtons() {
        setPlayPauseButtonVisibility(true);
        setPrevNextButtonVisibility(true);
    }

    /**
     * Unlike showCenterButtons, this also dismisses any feedback that is showing.
     */
    private void hideCenterButtons() {
        setPlayPauseButtonVisibility(false);
        setPrevNextButtonVisibility(false);
        hideFeedback();
    }

    /**
     * The background height is the action bar height plus the status bar height, for example 168 +
     * 72 = 240.
     */
    private void setupActionBarBackground() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.actionbar_background, null, false);
        if (root != null) {
            addView(root);
            // set actionBar height
            View actionBarBackground = root.findViewById(R.id.actionbar_overlay_background);

            if (actionBarBackground != null) {
                ViewGroup.LayoutParams params = actionBarBackground.getLayoutParams();
                if (params != null) {
                    int actionBarHeight = ActionBarWrapper.getActionBarHeight(getContext());
                    int statusBarHeight = WindowUtils.getStatusBarHeight(getContext());

                    int backgroundHeight = actionBarHeight + statusBarHeight;
                    params.height = backgroundHeight;
                }
            }
        }

    }

    /**
     * Full inflates the controller layout with title area, overlay and feedback. Small inflates
     * the detail layout, which has only the seek bar, buffering icon and play controls.
     */
    public enum ControllerMode {
        Full, Small
    }
}
