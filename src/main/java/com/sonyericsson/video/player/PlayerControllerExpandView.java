/*
 * Builds a panel of optional playback buttons (ten-second flash seek, chapter skip, four
 * trick-play speeds, scene search, play mode, small-app launch, manual rotate) and arranges them
 * in rows inside this LinearLayout. init stores the collaborators and creates each button whose
 * capability, metadata and controller checks pass; each button is one inflated item layout in
 * mViewMap, keyed by ButtonType. initLayout then places the map's views into rows, with the column
 * and row counts taken from resources. A click runs its action on the
 * VideoPlayerControllerWrapper, logs an analytics event, then notifies the
 * IPlayerControllerExpandViewListener, and touches are forwarded to that listener too. init must
 * come before the other calls, since the setup steps read mCapability, mVideoMetadata and
 * mController, and destroy undoes the settings registration and empties the maps.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PlayerControllerExpandView extends LinearLayout {

    static final boolean DISABLE_FIT_EXPAND_BUTTON = true;

    /**
     * Alpha written to a button's image by setButtonEnabled: half transparent while disabled,
     * fully opaque while enabled.
     */
    private static final float BUTTON_DISABLE_ALPHA = 0.5f;
    private static final float BUTTON_ENABLE_ALPHA = 1f;

    /**
     * Jump size passed to flashForward and flashRewind, and also the minimum duration needed to
     * offer the flash buttons; it is compared with getDuration() and seek bar progress, so it
     * shares their unit.
     */
    private static final int FLASH_TIME = 10000;

    /**
     * Declaration order is also on-screen order, because getActiveView walks values();
     * ManualRotate is set up first in init but is placed last.
     */
    enum ButtonType {
        FlashBackward, FlashFoward, ChapterSkipBackward, ChapterSkipFoward, TrickPlayFR2,
        TrickPlayFF2, TrickPlayFR1, TrickPlayFF1,
        SceneSearch, PlayMode, SmallScreen, FitExpand, ManualRotate
    }

    /**
     * Callback for the panel's owner: onClick receives the button type after the button's own
     * action has run, and onTouch receives every touch on a button image or scroll row without
     * consuming it.
     */
    interface IPlayerControllerExpandViewListener {
        void onClick(ButtonType buttonId);

        void onTouch(MotionEvent event);
    }

    private SeekBarController mSeekBarController;

    private Capability mCapability;

    private IPlayerControllerExpandViewListener mListener;

    private VideoPlayerControllerWrapper mController;

    private VideoMetadata mVideoMetadata;

    /**
     * One inflated item layout per created button; a missing key means the button was never
     * created, for example because its capability is off. Buttons are shown and hidden by
     * visibility rather than removed.
     */
    private final Map<ButtonType, View> mViewMap = new HashMap<ButtonType, View>();

    /**
     * Rows built by initLayout, in order; updateLayout empties and rebuilds this list.
     */
    private final List<LinearLayout> mLinearLayoutList = new ArrayList<LinearLayout>();

    private PlayerViewsController mPlayerViewsController;

    /**
     * Set once by init; only landscape allows the fit/expand choices in isStretchEnable and
     * isShrinkEnable.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 1 while playing normally; startTrickPlay sets it to the chosen speed on start and back to 1
     * on stop.
     */
    private float mCurrentTrickPlaySpeed = 1f;

    private final OnClickListener mOnClickListenerManualRotation = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callListener(ButtonType.ManualRotate);
        }
    };

    private final OnClickListener mOnClickListenerPlayModeButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callListener(ButtonType.PlayMode);
        }
    };

    /**
     * The small app is launched, which pauses local playback, before the event is logged and the
     * owner is told.
     */
    private final OnClickListener mOnClickListenerSmallAppLauncherListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            launchSmallApp();
            sendEvent(ButtonType.SmallScreen);
            callListener(ButtonType.SmallScreen);
        }
    };

    private final OnClickListener mOnClickListenerSceneSearchButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callListener(ButtonType.SceneSearch);
        }
    };

    private final OnClickListener mOnClickListenerFlashForwardButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startFlash(true);
            callListener(ButtonType.FlashFoward);
        }
    };

    private final OnClickListener mOnClickListenerFlashRewindButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startFlash(false);
            callListener(ButtonType.FlashBackward);
        }
    };

    private final OnClickListener mOnClickListenerChapterSkipBackwardButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startChapterSkip(false);
            callListener(ButtonType.ChapterSkipBackward);
        }
    };

    private final OnClickListener mOnClickListenerChapterSkipForwardButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startChapterSkip(true);
            callListener(ButtonType.ChapterSkipFoward);
        }
    };

    /**
     * Toggles stretching first, so updateFitExpandButton picks the icon from the new state rather
     * than the old one.
     */
    private final OnClickListener mOnClickListenerFitExpandButton = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayerViewsController != null) {
                mPlayerViewsController.toggleStretchVideo();
            }
            updateFitExpandButton();
            sendEvent(ButtonType.FitExpand);
            callListener(ButtonType.FitExpand);
        }
    };

    /**
     * The four speeds used by the trick-play buttons are -10, 10, -0.5 and 0.5; each must match a
     * value in convertTrickPlayButtonType exactly, or the click is ignored. TrickFF1 passes isMute
     * false and the other three pass true.
     */
    private final OnClickListener mOnClickListenerTrickFR2Button = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startTrickPlay(-10.0f, false, true);
        }
    };

    private final OnClickListener mOnClickListenerTrickFF2Button = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startTrickPlay(10.0f, true, true);
        }
    };

    private final OnClickListener mOnClickListenerTrickFR1Button = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startTrickPlay(-0.5f, false, true);
        }
    };

    private final OnClickListener mOnClickListenerTrickFF1Button = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startTrickPlay(0.5f, true, false);
        }
    };

    /**
     * Refreshes the play mode icon only when the "play_mode_prefs" key changes; init registers
     * this listener and destroy removes it.
     */
    private final UserSetting.UserSettingListener mUserSettingListener =
            new UserSetting.UserSettingListener() {

        @Override
        public void onSharedPreferenceChanged(String key) {
            if ("play_mode_prefs".equals(key)) {
                updatePlayModeButton();
            }
        }
    };

    public PlayerControllerExpandView(Context context) {
        super(context);
    }

    public PlayerControllerExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerControllerExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * init view for player expand view.
     *
     * @param videoMetadata metadata for your video content.
     * @param capability current capability information.
     * @param listener callback class when user clicks button.
     * @param seekbarController seek bar controller.
     * @param controller video player controller.
     * @param playerViewsController player views controller.
     * @param orientation current orientation.
     */
    void init(VideoMetadata videoMetadata, Capability capability,
            IPlayerControllerExpandViewListener listener, SeekBarController seekbarController,
            VideoPlayerControllerWrapper controller, PlayerViewsController playerViewsController,
            int orientation) {
        // All six collaborators are required. orientation is only compared with the PORTRAIT and
        // LANDSCAPE constants.
        if (videoMetadata == null || capability == null || listener == null
                || seekbarController == null || controller == null
                || playerViewsController == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }
        mVideoMetadata = videoMetadata;
        mCapability = capability;
        mListener = listener;
        mSeekBarController = seekbarController;
        mController = controller;
        mPlayerViewsController = playerViewsController;
        mOrientation = orientation;
        // The setup calls only fill mViewMap, so their order does not change placement, which
        // follows enum order. Focus handling and initLayout come last because both read the
        // finished map.
        setupManualRotateButton();
        setupSecFlashButtons();
        setupChapterSkipButtons();
        setupTrickPlayView();
        setupSceneSearchButton();
        setupPlayModeButton();
        setupScreenButton();
        setFocusHandlingFromSeekbar();
        UserSetting.getInstance(getContext()).addListener(mUserSettingListener);
        initLayout(getActiveView());
    }

    /**
     * set visibility of button.
     *
     * @param buttonId button id defined in ButtonType.
     * @param isVisible visible true / invisible false.
     */
    void setButtonVisibility(ButtonType buttonId, boolean isVisible) {
        // Types with no created button are ignored; showing a button also hides its text label.
        View layout = mViewMap.get(buttonId);
        if (layout != null) {
            if (isVisible) {
                showButtonLayout(layout, false);
            } else {
                hideButtonLayout(layout);
            }
        }
    }

    /**
     * Destroy the instance.
     */
    void destroy() {
        // Unregisters from settings and empties the button map and row list, and drops the seek
        // bar and player controllers. Afterwards button lookups find nothing and the flash and
        // progress helpers see null controllers; the listener and views controller are kept.
        UserSetting.getInstance(getContext()).removeListener(mUserSettingListener);

        for (View view : mViewMap.values()) {
            view.setOnClickListener(null);
        }
        mViewMap.clear();
        mLinearLayoutList.clear();
        mSeekBarController = null;
        mController = null;
    }

    /**
     * update fit screen / expand button.
     */
    void updateFitExpandButton() {
        // Icon choice: stretchable gives the expand icon, otherwise shrinkable gives the fit icon,
        // otherwise the button is hidden; in portrait both checks are false, so the button is
        // hidden.
        View expandLayout = mViewMap.get(ButtonType.FitExpand);
        if (expandLayout != null) {
            if (mPlayerViewsController != null) {
                if (isStretchEnable()) {
                    setButtonImageResource(expandLayout, R.drawable.mvp_display_option_expand_icn);
                    showButtonLayout(expandLayout, false);
                } else if (isShrinkEnable()) {
                    setButtonImageResource(expandLayout, R.drawable.mvp_display_option_fit_icn);
                    showButtonLayout(expandLayout, false);
                } else {
                    hideButtonLayout(expandLayout);
                }
            } else {
                hideButtonLayout(expandLayout);
            }
        }
    }

    /**
     * update metadata information for controller expand view.
     *
     * @param metadata video metadata information.
     */
    void updateMetadata(VideoMetadata metadata) {
        // A null argument is ignored. New metadata with more than one chapter can add the chapter
        // buttons late.
        if (metadata != null) {
            mVideoMetadata = metadata;
            updateChapterSkipButton();
        }
    }

    /**
     * Puts all four trick-play buttons back to their normal icons and unselected state.
     */
    void clearTrickPlaySelected() {
        setButtonSelected(ButtonType.TrickPlayFR2, false,
                R.drawable.mvp_trickplay_backward_10times_normal_icn);
        setButtonSelected(ButtonType.TrickPlayFF2, false,
                R.drawable.mvp_trickplay_forward_10times_normal_icn);
        setButtonSelected(ButtonType.TrickPlayFR1, false,
                R.drawable.mvp_trickplay_backward_half_normal_icn);
        setButtonSelected(ButtonType.TrickPlayFF1, false,
                R.drawable.mvp_trickplay_forward_half_normal_icn);
    }

    /**
     * The selected state of the item layouts doubles as the "trick play active" flag set by
     * setTrickPlaySelected.
     */
    boolean isTrickPlaySelected() {
        ButtonType[] types = {
                ButtonType.TrickPlayFR2,
                ButtonType.TrickPlayFF2,
                ButtonType.TrickPlayFR1,
                ButtonType.TrickPlayFF1
        };

        for (ButtonType type : types) {
            View view = mViewMap.get(type);
            if (view != null && view.isSelected()) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when at least one created button layout is VISIBLE; it does not look at this panel's
     * own visibility.
     */
    boolean isExpandable() {
        for (View view : mViewMap.values()) {
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    float getCurrentTrickPlaySpeed() {
        return mCurrentTrickPlaySpeed;
    }

    /**
     * Maps the stored play mode to an icon and an accessibility string; only sequential repeat
     * also shows a text label.
     */
    private void updatePlayModeButton() {
        View layout = mViewMap.get(ButtonType.PlayMode);
        if (layout != null) {
            int bgRes;
            int contentDescriptionRes;
            boolean isShownText = false;
            switch (UserSetting.getInstance(getContext()).getPlayMode()) {
                case PLAY_MODE_ONE:
                    bgRes = R.drawable.mvp_playmode_one_icn;
                    contentDescriptionRes = R.string.mvp_playmode_one_txt;
                    break;

                case PLAY_MODE_SEQUENTIAL:
                    bgRes = R.drawable.mvp_playmode_sequence_icn;
                    contentDescriptionRes = R.string.mvp_playmode_sequence_txt;
                    break;

                case PLAY_MODE_SEQUENTIAL_REPEAT:
                    bgRes = R.drawable.mvp_playmode_sequence_repeat_icn;
                    contentDescriptionRes = R.string.mvp_playmode_sequence_repeat_txt;
                    isShownText = true;
                    // The label text is set here, and showButtonLayout below makes it visible
                    // because isShownText is true.
                    setupButtonText(layout, R.string.mvp_playmode_all_txt);
                    break;

                case PLAY_MODE_ONE_REPEAT:
                    bgRes = R.drawable.mvp_playmode_one_repeat_icn;
                    contentDescriptionRes = R.string.mvp_playmode_one_repeat_txt;
                    break;

                default:
                    // don't update setting.
                    Logger.e("Illegal play mode is set!");
                    // An unknown mode leaves the button as it was instead of showing a wrong icon.
                    return;
            }

            // setup button.
            setButtonImageResource(layout, bgRes, contentDescriptionRes);
            showButtonLayout(layout, isShownText);
        }
    }

    /**
     * Collects created buttons in enum order and skips types not in the map. For example, with
     * FlashFoward, FlashBackward and ManualRotate created, the list is [FlashBackward,
     * FlashFoward, ManualRotate]. Hidden buttons are included and still take a layout slot.
     */
    private List<View> getActiveView() {
        List<View> childViews = new ArrayList<View>();
        for (ButtonType type : ButtonType.values()) {
            View view = mViewMap.get(type);
            if (view != null) {
                childViews.add(view);
            }
        }

        return childViews;
    }

    /**
     * Initialize layout.
     * @param buttonViews list of child views.
     */
    private void initLayout(final List<View> buttonViews) {
        int maxColumnNum = getResources().getInteger(R.integer.player_controller_expand_view_max_column);
        int maxRowNum = getResources().getInteger(R.integer.player_controller_expand_view_max_row);

        int columnIndex = 0;
        int rowIndex = 0;
        // The first row is created before the loop, and rowIndex counts it; even an empty view
        // list yields one empty row.
        LinearLayout linearLayout = createLinearLayout();
        mLinearLayoutList.add(linearLayout);
        rowIndex++;
        for (View buttonView : buttonViews) {
            if (columnIndex < maxColumnNum) {
                linearLayout.addView(buttonView);
                columnIndex++;
                continue;
            }

            // A new row opens only while the row limit allows it; the current view becomes its
            // first child, so columnIndex ends at 1.
            if (rowIndex < maxRowNum) {
                linearLayout = createLinearLayout();
                mLinearLayoutList.add(linearLayout);
                rowIndex++;
                columnIndex = 0;
                linearLayout.addView(buttonView);
                columnIndex++;
                continue;
            }
            break;
        }

        setupBaseLinearLayout(mLinearLayoutList);
    }

    /**
     * Clears the grid container first so that a rebuild does not leave stale rows. The inflated
     * content must contain controller_expand_grid_layout, or the cast result is null and
     * removeAllViews fails.
     */
    private void setupBaseLinearLayout(final List<LinearLayout> linearLayoutList) {
        LinearLayout baseGridLayout = (LinearLayout) findViewById(R.id.controller_expand_grid_layout);
        baseGridLayout.removeAllViews();

        boolean isScrollEnable = false;
        int columnSpec = getResources().getInteger(R.integer.player_controller_expand_view_column_num_scroll_spec);
        // A positive resource value turns on horizontal scrolling; zero or less adds the rows
        // directly.
        if (columnSpec > 0) {
            isScrollEnable = true;
        }

        for (LinearLayout linearLayout : linearLayoutList) {
            if (isScrollEnable) {
                // Each row gets its own scroll view, so rows scroll independently, and its touches
                // are also forwarded to the owner.
                HorizontalScrollView hsv = new HorizontalScrollView(getContext());
                FrameLayout.LayoutParams hsvlp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                hsv.setLayoutParams(hsvlp);
                hsv.addView(linearLayout);

                hsv.setOnTouchListener(mOnTouchListener);
                baseGridLayout.addView(hsv);
            } else {
                baseGridLayout.addView(linearLayout);
            }
        }
    }

    /**
     * Creates a horizontal wrap_content row used as one line of the grid.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutLayoutParams);
        return linearLayout;
    }

    private void setupSceneSearchButton() {
        if (isSceneSearchEnable()) {
            setupButtonLayout(ButtonType.SceneSearch, mOnClickListenerSceneSearchButton,
                    R.drawable.mvp_scene_search_icn,
                    R.string.mvp_accessibility_scene_select_txt);
        }
    }

    /**
     * False when no capability is set; otherwise it needs both the capability flag and scene info
     * in the metadata, which must be non-null.
     */
    private boolean isSceneSearchEnable() {
        boolean ret = false;
        if (mCapability != null) {
            if (mCapability.isEnableSceneSearch()
                    && mVideoMetadata.getSceneInfo() != null) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Created with the single-play icon, then corrected at once from the stored setting.
     */
    private void setupPlayModeButton() {
        if (mCapability.isEnablePlayMode()) {
            setupButtonLayout(ButtonType.PlayMode, mOnClickListenerPlayModeButton,
                    R.drawable.mvp_playmode_one_icn,
                    R.string.mvp_playmode_one_txt);
            updatePlayModeButton();
        }
    }

    /**
     * Creates the fit/expand button only in landscape, with no accessibility text (-1), then picks
     * its icon or hides it.
     */
    private void setupFitExpandButton() {
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setupButtonLayout(ButtonType.FitExpand, mOnClickListenerFitExpandButton,
                    R.drawable.mvp_display_option_expand_icn,
                    -1);
            updateFitExpandButton();
        }
    }

    private void setButtonImageResource(View layout, int bgRes) {
        if (layout != null) {
            ImageView button = (ImageView)layout.findViewById(
                    R.id.item_button_image);
            if (button != null) {
                button.setBackgroundResource(bgRes);
            }
        }
    }

    /**
     * A content description id of -1 means an empty description.
     */
    private void setButtonImageResource(View layout, int bgRes, int contentDescriptionRes) {
        if (layout != null) {
            ImageView button = (ImageView)layout.findViewById(
                    R.id.item_button_image);
            if (button != null) {
                button.setBackgroundResource(bgRes);
                button.setContentDescription(
                        contentDescriptionRes != -1
                        ? getContext().getString(contentDescriptionRes)
                        : "");
            }
        }
    }

    /**
     * Portrait always answers false; otherwise the answer comes from the views controller, which
     * must be set.
     */
    private boolean isStretchEnable() {
        return mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                false : mPlayerViewsController.isStretchable();
    }

    private boolean isShrinkEnable() {
        return mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                false : mPlayerViewsController.isShrinkable();
    }

    private void callListener(ButtonType buttonId) {
        if (mListener != null) {
            mListener.onClick(buttonId);
        }
    }

    /**
     * Inflates with a null parent, so layout params come from the row's addView later. The layout
     * is stored in the map, replacing any earlier one for the same type, and made visible with its
     * text hidden.
     */
    private void setupButtonLayout(ButtonType buttonId, OnClickListener listener, int resourceId,
            int contentDescriptionResId) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.player_item_button_layout,
                null);
        setupButtonImage(layout, listener, resourceId, contentDescriptionResId);

        mViewMap.put(buttonId, layout);

        showButtonLayout(layout, false);
    }

    /**
     * The drawable is set as the background and the scale type as CENTER. The touch listener on
     * the image is what forwards button touches to mListener.
     */
    private void setupButtonImage(View layout, OnClickListener listener, int resId,
            int contentDescriptionResId) {
        ImageView button = (ImageView)layout.findViewById(R.id.item_button_image);
        if (button != null) {
            button.setOnClickListener(listener);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setBackgroundResource(resId);
            button.setOnTouchListener(mOnTouchListener);
            button.setContentDescription(contentDescriptionResId != -1
                    ? getContext().getString(contentDescriptionResId)
                    : "");
        }
    }

    private void setupButtonText(View layout, int txtResourceId) {
        TextView text = (TextView)layout.findViewById(R.id.item_button_text);
        if (text != null) {
            text.setText(txtResourceId);
        }
    }

    /**
     * The label is GONE rather than INVISIBLE when not wanted, so it takes no space in the item.
     */
    private void showButtonLayout(View layout, boolean isShowText) {
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);

            TextView text = (TextView)layout.findViewById(R.id.item_button_text);
            if (text != null) {
                text.setVisibility(isShowText ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void hideButtonLayout(View layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Created for every content, with no capability check; the setButtonVisibility call repeats
     * the visible state that setupButtonLayout already set.
     */
    private void setupManualRotateButton() {
        setupButtonLayout(ButtonType.ManualRotate, mOnClickListenerManualRotation,
                R.drawable.mvp_playmode_screenfit,
                R.string.mvp_accessibility_screen_rotation_txt);
        setButtonVisibility(ButtonType.ManualRotate, true);
    }

    /**
     * Offered only when the capability allows it, the content's URI and MIME type are playable
     * there, and the small app is installed.
     */
    private void setupScreenButton() {
        if (mCapability.isEnableSmallApp()
                && SmallAppLauncher.isPlayableContent(mVideoMetadata.getUri(),
                        mVideoMetadata.getMimeType())
                && SmallAppLauncher.isSmallAppAvailable(getContext())) {
            setupButtonLayout(ButtonType.SmallScreen, mOnClickListenerSmallAppLauncherListener,
                    R.drawable.mvp_mini_screen_icn,
                    R.string.mvp_accessibility_mini_screen_txt);
        }
    }

    /**
     * Reads the playing state before pausing so the small app can be told whether to continue
     * playing. Live content passes position 0 instead of the seek bar progress.
     */
    private void launchSmallApp() {
        boolean isPlaying = false;
        if (mController != null) {
            isPlaying = mController.isPlaying();
            mController.pause();
        }
        if (mVideoMetadata != null) {
            int currentPosition = 0;
            if (!mVideoMetadata.isLiveContent()) {
                currentPosition = getCurrentProgress();
            }
            SmallAppLauncher.launchSmallApp(getContext(), currentPosition,
                    mVideoMetadata.getUri(), mVideoMetadata.getMimeType(),
                            mVideoMetadata.getTitle(), isPlaying);
        }
    }

    /**
     * Needs the capability, non-live content and a duration of at least FLASH_TIME; for example, a
     * duration of 9000 gets no flash buttons.
     */
    private void setupSecFlashButtons() {
        if (mCapability.isEnableSecFlash()
                && !mVideoMetadata.isLiveContent()
                && mController.getDuration() >= FLASH_TIME) { // need to check duration.
            setupButtonLayout(ButtonType.FlashFoward, mOnClickListenerFlashForwardButton,
                    R.drawable.mvp_flash_forward_10sec_icn,
                    R.string.mvp_accessibility_flash_forward_10_txt);
            setupButtonLayout(ButtonType.FlashBackward, mOnClickListenerFlashRewindButton,
                    R.drawable.mvp_flash_backward_10sec_icn,
                    R.string.mvp_accessibility_flash_backward_10_txt);
        }
    }

    /**
     * Does nothing while the user is seeking. Forward, while buffering, is allowed only if
     * progress plus FLASH_TIME is inside the buffered range (for example, progress 30000 checks
     * 40000). Rewind has no buffer check, and the event is logged only when the jump runs.
     */
    private void startFlash(boolean isForward) {
        if (mSeekBarController != null
                && !mSeekBarController.isSeeking()
                && mController != null) {
            if (isForward) {
                if (!mSeekBarController.isBuffering()
                        || mSeekBarController.isInBufferingRange(
                                mSeekBarController.getCurrentProgress() + FLASH_TIME)) {
                    mController.flashForward(FLASH_TIME);
                    sendEvent(ButtonType.FlashFoward);
                }
            } else {
                mController.flashRewind(FLASH_TIME);
                sendEvent(ButtonType.FlashBackward);
            }
        }
    }

    /**
     * Returns 0 before init and after destroy, when there is no seek bar controller.
     */
    private int getCurrentProgress() {
        int ret = 0;
        if (mSeekBarController != null) {
            ret = mSeekBarController.getCurrentProgress();
        }

        return ret;
    }

    /**
     * Chapter buttons need more than one chapter; null or single-chapter info creates neither.
     */
    private void setupChapterSkipButtons() {
        if (mVideoMetadata.getChapterInfo() != null
                && mVideoMetadata.getChapterInfo().length > 1) {
            setupButtonLayout(
                    ButtonType.ChapterSkipBackward,
                    mOnClickListenerChapterSkipBackwardButton,
                    R.drawable.mvp_chapter_skip_backward_icn,
                    R.string.mvp_accessibility_previous_chapter_txt);
            setupButtonLayout(
                    ButtonType.ChapterSkipFoward,
                    mOnClickListenerChapterSkipForwardButton,
                    R.drawable.mvp_chapter_skip_forward_icn,
                    R.string.mvp_accessibility_next_chapter_txt);
        }
    }

    /**
     * Moves to the next or previous chapter and logs the matching event; nothing happens after
     * destroy.
     */
    private void startChapterSkip(boolean isForward) {
        if (mController != null) {
            if (isForward) {
                mController.nextChapter();
                sendEvent(ButtonType.ChapterSkipFoward);
            } else {
                mController.prevChapter();
                sendEvent(ButtonType.ChapterSkipBackward);
            }
        }
    }

    /**
     * After creating the four buttons, it marks the one matching the controller's current speed
     * and shows or hides all four together according to controller support.
     */
    private void setupTrickPlayView() {
        if (mCapability.isEnableTrickPlay()) {

            setupButtonLayout(ButtonType.TrickPlayFR2, mOnClickListenerTrickFR2Button,
                    R.drawable.mvp_trickplay_backward_10times_normal_icn,
                    R.string.mvp_accessibility_frw_10_icn);
            setupButtonLayout(ButtonType.TrickPlayFF2, mOnClickListenerTrickFF2Button,
                    R.drawable.mvp_trickplay_forward_10times_normal_icn,
                    R.string.mvp_accessibility_ffw_10_icn);
            setupButtonLayout(ButtonType.TrickPlayFR1, mOnClickListenerTrickFR1Button,
                    R.drawable.mvp_trickplay_backward_half_normal_icn,
                    R.string.mvp_accessibility_frw_0_5_icn);
            setupButtonLayout(ButtonType.TrickPlayFF1, mOnClickListenerTrickFF1Button,
                    R.drawable.mvp_trickplay_forward_half_normal_icn,
                    R.string.mvp_accessibility_ffw_0_5_icn);

            // A speed matching none of the four buttons, such as 1.0, converts to null, so every
            // button is left unselected.
            setTrickPlaySelected(convertTrickPlayButtonType(mController.getPlaySpeed()));
            boolean isVisible = mController.isTrickPlaySupported();
            setButtonVisibility(ButtonType.TrickPlayFR2, isVisible);
            setButtonVisibility(ButtonType.TrickPlayFF2, isVisible);
            setButtonVisibility(ButtonType.TrickPlayFR1, isVisible);
            setButtonVisibility(ButtonType.TrickPlayFF1, isVisible);
        }
    }

    /**
     * Uses exact float equality, so only -10, 10, -0.5 and 0.5 map to a button and any other speed
     * returns null.
     */
    private ButtonType convertTrickPlayButtonType(float speed) {
        if (speed == -10.0f) {
            return ButtonType.TrickPlayFR2;
        } else if (speed == 10.0f) {
            return ButtonType.TrickPlayFF2;
        } else if (speed == -0.5f) {
            return ButtonType.TrickPlayFR1;
        } else if(speed == 0.5f) {
            return ButtonType.TrickPlayFF1;
        }

        return null;
    }

    /**
     * Clears all four first, so at most one trick-play button is selected and shown with its
     * toggled icon.
     */
    private void setTrickPlaySelected(ButtonType type) {
        clearTrickPlaySelected();

        if (ButtonType.TrickPlayFR2.equals(type)) {
            setButtonSelected(ButtonType.TrickPlayFR2, true,
                    R.drawable.mvp_trickplay_backward_10times_toggled_icn);
        } else if (ButtonType.TrickPlayFF2.equals(type)) {
            setButtonSelected(ButtonType.TrickPlayFF2, true,
                    R.drawable.mvp_trickplay_forward_10times_toggled_icn);
        } else if (ButtonType.TrickPlayFR1.equals(type)) {
            setButtonSelected(ButtonType.TrickPlayFR1, true,
                    R.drawable.mvp_trickplay_backward_half_toggled_icn);
        } else if (ButtonType.TrickPlayFF1.equals(type)) {
            setButtonSelected(ButtonType.TrickPlayFF1, true,
                    R.drawable.mvp_trickplay_forward_half_toggled_icn);
        }
    }

    /**
     * Swaps the icon, then sets the selected state on the item layout, which isTrickPlaySelected
     * and startTrickPlay read.
     */
    private void setButtonSelected(ButtonType type, boolean isSelected,
            int resourceId) {
        View view = mViewMap.get(type);
        if (view != null) {
            setButtonImageResource(view, resourceId);

            // Before Lollipop, a focused view changes its selected state
            // only with its focus cleared and requested again.
            if (!DeviceProperty.isLollipopOrLater()
                    && view.hasFocus()) {
                view.clearFocus();
                view.setSelected(isSelected);
                view.requestFocus();
            } else {
                view.setSelected(isSelected);
            }
        }
    }

    /**
     * Returns at once if either chapter button already exists, so they are added at most once. The
     * row layout is rebuilt only when new metadata has just created them.
     */
    private void updateChapterSkipButton() {
        View chapterSkipBackButton = mViewMap.get(ButtonType.ChapterSkipBackward);
        View chapterSKipForwardButton = mViewMap.get(ButtonType.ChapterSkipFoward);
        if ((chapterSkipBackButton != null)
                || (chapterSKipForwardButton != null)) {
            return;
        }

        setupChapterSkipButtons();
        chapterSkipBackButton = mViewMap.get(ButtonType.ChapterSkipBackward);
        chapterSKipForwardButton = mViewMap.get(ButtonType.ChapterSkipFoward);
        if ((chapterSkipBackButton != null)
                || (chapterSKipForwardButton != null)) {
            updateLayout();
        }
    }

    void setChapterSkipButtonEnabled(boolean isBackEnable, boolean isForwardEnable) {
        setButtonEnabled(ButtonType.ChapterSkipBackward, isBackEnable);
        setButtonEnabled(ButtonType.ChapterSkipFoward, isForwardEnable);
    }

    /**
     * An empty map, as after destroy, is ignored. Disabling also makes the image unclickable and
     * unfocusable so D-pad focus skips it, and dims it to half alpha.
     */
    private void setButtonEnabled(ButtonType type, boolean isEnabled) {
        if (mViewMap.isEmpty()) {
            return;
        }

        View view = mViewMap.get(type);
        if (view != null) {
            ImageView button = (ImageView) view.findViewById(R.id.item_button_image);
            if (button != null) {
                if (isEnabled) {
                    button.setEnabled(true);
                    button.setClickable(true);
                    button.setFocusable(true);
                    button.setAlpha(BUTTON_ENABLE_ALPHA);
                } else {
                    button.setEnabled(false);
                    button.setClickable(false);
                    button.setFocusable(false);
                    button.setAlpha(BUTTON_DISABLE_ALPHA);
                }
            }
        }
    }

    /**
     * Works as a toggle. Clicking an unselected speed starts winding at that speed and moves the
     * highlight to it, even if another speed was active; clicking the selected one stops winding.
     * The owner is notified in both cases, but the event is logged only on start.
     */
    private void startTrickPlay(float speed, boolean isForward, boolean isMute) {
        ButtonType type = convertTrickPlayButtonType(speed);
        if (type != null) {
            View view = mViewMap.get(type);
            if (view != null) {
                if (!view.isSelected()) {
                    // Start trick play.
                    mCurrentTrickPlaySpeed = speed;
                    if (isForward) {
                        mController.fastforward(speed, isMute, true);
                    } else {
                        mController.rewind(speed, isMute, true);
                    }
                    setTrickPlaySelected(type);
                    sendEvent(type);
                } else {
                    // Stop trick play.
                    mCurrentTrickPlaySpeed = 1.0f;
                    mController.stopWinding();
                    clearTrickPlaySelected();
                }
            }

            // Also reached when the button for this speed was never created; then only the owner
            // is notified.
            callListener(type);
        }
    }

    /**
     * Forward is enabled when the current progress, plus FLASH_TIME while buffering, is inside the
     * buffered range and still below the duration. For example, progress 50000 while buffering
     * checks 60000, and a duration of 58000 makes it false.
     */
    boolean isFlashForwardButtonEnabled() {
        boolean ret = false;
        if (mSeekBarController != null
                && mController != null) {
            int currentProgress = getCurrentProgress();
            if (mSeekBarController.isBuffering()) {
                currentProgress += FLASH_TIME;
            }
            if (mSeekBarController.isInBufferingRange(currentProgress)) {
                ret = true;
            }
            if (mController.getDuration() <= currentProgress) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Backward needs strictly positive progress, so it is disabled at position 0 and when no seek
     * bar controller is set.
     */
    boolean isFlashBackwardButtonEnabled() {
        return getCurrentProgress() > 0;
    }

    void setFlashButtonEnabled(boolean isBackEnable, boolean isForwardEnable) {
        setButtonEnabled(ButtonType.FlashBackward, isBackEnable);
        setButtonEnabled(ButtonType.FlashFoward, isForwardEnable);
    }

    /**
     * Every visibility change of the panel also updates where D-pad down from the seek bar goes.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        setFocusHandlingFromSeekbar();
    }

    /**
     * Points the seek bar's focus-down at the button image id only while the panel is visible and
     * has at least one visible button; otherwise it clears the link with NO_ID.
     */
    private void setFocusHandlingFromSeekbar() {
        if (mSeekBarController != null) {
            View seekbar = mSeekBarController.getSeekBar();
            if (seekbar != null) {
                if (getVisibility() == View.VISIBLE && isExpandable()) {
                    seekbar.setNextFocusDownId(R.id.item_button_image);
                } else {
                    seekbar.setNextFocusDownId(View.NO_ID);
                }
            }
        }
    }

    /**
     * Maps a button type to its analytics action string, with an empty label and value 0.
     * PlayMode, SceneSearch and ManualRotate hit the default and log nothing.
     */
    private void sendEvent(ButtonType buttonType) {
        String action;
        switch (buttonType) {
            case FlashBackward:
                action = getContext().getString(R.string.player_flash_backward);
                break;
            case FlashFoward:
                action = getContext().getString(R.string.player_flash_forward);
                break;
            case ChapterSkipBackward:
                action = getContext().getString(R.string.player_dtcpip_chapter_prev);
                break;
            case ChapterSkipFoward:
                action = getContext().getString(R.string.player_dtcpip_chapter_next);
                break;
            case TrickPlayFF1:
                action = getContext().getString(R.string.player_dlna_slowforward);
                break;
            case TrickPlayFF2:
                action = getContext().getString(R.string.player_dlna_fastforward);
                break;
            case TrickPlayFR1:
                action = getContext().getString(R.string.player_dlna_slowrewind);
                break;
            case TrickPlayFR2:
                action = getContext().getString(R.string.player_dlna_fastrewind);
                break;
            case SmallScreen:
                action = getContext().getString(R.string.player_small_screen);
                break;
            case FitExpand:
                action = getContext().getString(R.string.player_scale);
                break;
            default:
                return;
        }

        EasyTrackerWrapper.getInstance().trackEvent(
                getContext().getString(R.string.category_player_control), action, "", 0L);
    }

    /**
     * Detaches the buttons from the old rows first, because a view can have only one parent, and
     * initLayout adding them again while still attached would throw.
     */
    private void updateLayout() {
        for (LinearLayout layout : mLinearLayoutList) {
            layout.removeAllViews();
        }
        mLinearLayoutList.clear();

        initLayout(getActiveView());
    }

    /**
     * Forwards every touch to the owner and returns false, so clicks and scrolling still run
     * normally. It relies on mListener set by init, and this listener is attached only during
     * init's setup.
     */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mListener.onTouch(event);
            return false;
        }
    };
}
