/*
 * Hosts a player on top of a browser view that both live in the activity's layout: the container
 * ids arrive as arguments, so it must be built with newInstance. Playback runs through a
 * PlayerFragmentController on this fragment's child fragment manager. An activity-wide
 * PlayerTransitionManager drives all mode changes: this fragment registers a fragment-manager
 * lookup and a status listener with it, and sends it action intents from taps, drag gestures,
 * keys, back presses and removal drags. Animation callbacks from the player container fade the
 * browser view and action bar background as the player resizes. Listeners are attached in
 * onCreateView and onViewCreated and detached in onDestroyView.
 */
package com.sonyericsson.video.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.DrawerControllerMonitorable;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;
import com.sonyericsson.video.player.IFragmentManagerWrapper;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.player.PlayerFragmentController;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.PlayerFragmentContainerViewGroup;
import com.sonyericsson.video.widget.RemoveView;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

/**
 * The wrapper Fragment of browser and player Fragment.
 */
public class PlayerWrapperFragment extends Fragment implements DrawerControllerMonitorable {

    /**
     * Tag under which the activity's fragment manager must hold this fragment;
     * mFragmentManagerWrapper finds it by this tag to reach its child fragment manager.
     */
    public static final String FRAGMENT_TAG = "PlayerWrapperFragment";

    /**
     * Argument key for the browser container's view id, which is looked up in the activity's
     * views, not in this fragment's layout.
     */
    private static final String KEY_BROWSER_CONTAINER_ID = "KEY_BROWSER_CONTAINER_ID";

    /**
     * Argument key for the player container's view id; the view found must be a
     * PlayerFragmentContainerViewGroup or the cast in onViewCreated fails.
     */
    private static final String KEY_PLAYER_CONTAINER_ID = "KEY_PLAYER_CONTAINER_ID";

    /**
     * Saved-state key for the controller's playback intent, replayed on recreation only when a
     * "PlayerFragment" child was restored.
     */
    private static final String KEY_PLAYBACK_INTENT = "KEY_PLAYBACK_INTENT";

    /**
     * Saved-state key for the mini-player flag; true on restore makes onViewCreated send a forced
     * GO_TO_MINI_PLAYER.
     */
    private static final String KEY_IS_MINIPLAYER = "KEY_IS_MINIPLAYER";

    /**
     * Created in onCreateView and set to null in onDestroyView; every other use checks for null,
     * so calls after the view is gone do nothing.
     */
    private PlayerFragmentController mPlayerFragmentController;

    private View mBrowserContainer;

    /**
     * The container passed to onCreateView; shown or hidden as the player area.
     */
    private ViewGroup mRootContainer;

    private PlayerFragmentContainerViewGroup mPlayerContainer;

    /**
     * Activity-wide holder whose type (None, Browser or Player) selects which option menu applies;
     * it is None while an animation runs.
     */
    private OptionMenuInfoHolder mHolder;

    private ActionBarWrapper mActionBarWrapper;

    private DrawerController mDrawerController;

    private Activity mActivity;

    private Configuration mConfiguration;

    /**
     * True while the player is in mini mode; updated by the status listener and at animation start
     * and end, and saved for recreation.
     */
    private boolean mIsMiniPlayer;

    /**
     * Set when a removal drag ends after the activity saved its state; onResume then replays the
     * removal.
     */
    private boolean mShouldRemove;

    /**
     * True from a gesture-triggered mode change until the resulting animation ends; while set, the
     * browser fade only moves in the animation's direction and is not reset at start.
     */
    private boolean mModeChangeTriggered;

    /**
     * Tells the transition manager where player fragments go: this fragment's child manager when
     * it is attached under FRAGMENT_TAG, otherwise the activity's own manager.
     */
    private final IFragmentManagerWrapper mFragmentManagerWrapper = new IFragmentManagerWrapper() {
        @Override
        public FragmentManager getFragmentManager(Activity activity) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment browserWrapper = fm.findFragmentByTag(FRAGMENT_TAG);
            if (browserWrapper != null) {
                fm = browserWrapper.getChildFragmentManager();
            }
            return fm;
        }
    };

    /**
     * Follows the transition manager's player lifecycle and keeps the two containers, the menu
     * type and the tap handling in step with it.
     */
    private final PlayerTransitionManager.IPlayerStatusListener mPlayerStatusListener
            = new PlayerTransitionManager.IPlayerStatusListener() {
        @Override
        public void onStart(boolean isMiniPlayer) {
            // A mini start leaves the browser visible, shows the player area and allows drag mode
            // changes; a full start hides the browser behind the player.
            if (isMiniPlayer) {
                mRootContainer.setVisibility(View.VISIBLE);
                mPlayerContainer.setCanPlayerModeChange(true);
            } else {
                enablePlayerContainerView();
            }
        }

        @Override
        public void onReadyForPlayback(Intent intent) {
            // The first intent starts playback; later ones only replace the intent of the playback
            // already running.
            if (mPlayerFragmentController != null) {
                if (!mPlayerFragmentController.isInitialized()) {
                    mPlayerFragmentController.initPlayback(intent);
                } else {
                    mPlayerFragmentController.updatePlaybackIntent(intent);
                }
            }
        }

        @Override
        public void onModeChange(boolean isMiniPlayer) {
            mIsMiniPlayer = isMiniPlayer;
            // Taps on the container expand the player only in mini mode; in full mode the listener
            // is cleared.
            if (isMiniPlayer) {
                mPlayerContainer.setOnClickListener(mPlayerContainerListener);
            } else {
                mPlayerContainer.setOnClickListener(null);
            }
        }

        @Override
        public void onPlayerReplace() {
            // No implementation
        }

        @Override
        public void onEnd() {
            mIsMiniPlayer = false;
            mPlayerContainer.setOnClickListener(null);
            // The browser is shown again before playback is torn down.
            if (mPlayerFragmentController != null) {
                enableBrowserContainerView();
                mPlayerFragmentController.finishPlayback();
            }
        }
    };

    /**
     * A tap on the mini player asks for the full player and logs it as a tap.
     */
    private final View.OnClickListener mPlayerContainerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerTransitionManager transManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transManager != null) {
                Intent intent = new Intent("com.sonyericsson.video.action.GO_TO_FULL_PLAYER");
                transManager.start(mActivity, intent);
                trackMiniControl(R.string.player_to_full_player, R.string.label_tap);
            }
        }
    };

    private final PlayerFragmentContainerViewGroup.ITriggerModeListener
            mPlayerFragmentContainerTriggerModeListener
            = new PlayerFragmentContainerViewGroup.ITriggerModeListener() {
        @Override
        public void onTriggerModeChange(boolean isGoingToMiniPlayer) {
            // Set before the transition starts so the animation callbacks that follow treat it as
            // a gesture.
            mModeChangeTriggered = true;
            PlayerTransitionManager transManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transManager != null) {
                Intent intent;
                if (isGoingToMiniPlayer) {
                    intent = new Intent("com.sonyericsson.video.action.GO_TO_MINI_PLAYER");
                } else {
                    intent = new Intent("com.sonyericsson.video.action.GO_TO_FULL_PLAYER");
                }
                // Marks the change as forced so the manager changes mode though the request comes
                // from a drag rather than a tap.
                intent.putExtra("key_force_player_mode_change", true);
                transManager.start(mActivity, intent);
                trackMiniControl(isGoingToMiniPlayer ? R.string.player_to_mini_player
                        : R.string.player_to_full_player,
                            R.string.label_gesture);
            }
        }
    };

    /**
     * Fades the browser and the action bar background while the player container resizes; its
     * private fields hold the geometry of the current animation.
     */
    private final PlayerFragmentContainerViewGroup.IAnimationListener
            mPlayerFragmentContainerAnimationListener
            = new PlayerFragmentContainerViewGroup.IAnimationListener() {
        // Root height less status and action bar heights: the player height at which the browser
        // is fully hidden.
        private float mMaxAnimationHeight;
        // Span of player height the animation covers; recomputed only when the mode really
        // changes.
        private float mAnimationRange;
        // Pending browser layout request, set when shrinking to mini and cleared once a layout
        // request has gone through.
        private boolean mBrowserLayoutRequest;
        // Progress seen on the previous update, used to notice progress falling back below 1.0.
        private float mLastProgress;

        @Override
        public void onPlayerAnimationStart(boolean isGoingToMiniPlayer, final int targetWidth,
                final int targetHeight) {
            // Runs before mIsMiniPlayer is updated below, because calcAnimationRange compares the
            // old mode to the target.
            calcAnimationRange(isGoingToMiniPlayer, targetHeight);
            mLastProgress = 0.0f;
            if (isGoingToMiniPlayer) {
                mBrowserLayoutRequest = true;
                // The browser starts transparent unless a gesture has already begun fading it.
                if (!mModeChangeTriggered) {
                    setBrowserViewAlpha(0);
                }
                mBrowserContainer.setVisibility(View.VISIBLE);
                mActionBarWrapper.setBackgroundColor(mActivity, mActionBarWrapper
                        .isBackgroundColorized());
            }
            // No option menu applies while the player is between modes.
            mHolder.setType(OptionMenuInfoHolder.Type.None);
            mIsMiniPlayer = isGoingToMiniPlayer;
        }

        @Override
        public void onPrePlayerUpdate(boolean isGoingToMiniPlayer, float progress) {
        }

        @Override
        public void onPostPlayerUpdate(boolean isGoingToMiniPlayer, float progress) {
            // The browser layout request is retried on each update until the browser is not
            // already awaiting layout.
            if (mBrowserLayoutRequest) {
                if (!mBrowserContainer.isLayoutRequested()) {
                    mBrowserContainer.requestLayout();
                    mBrowserLayoutRequest = false;
                }
            }
            // When expanding, progress dropping from 1.0 back below it (a drag reversed) makes the
            // browser lay out again.
            if (!isGoingToMiniPlayer && (mLastProgress >= 1.0f && progress < 1.0f)) {
                if (!mBrowserContainer.isLayoutRequested()) {
                    mBrowserContainer.requestLayout();
                }
            }
            mLastProgress = progress;

            // Going mini at progress 0.3 gives alpha 0.3; going full at 0.3 gives 0.7.
            float alpha;
            if (isGoingToMiniPlayer) {
                alpha = progress;
            } else {
                alpha = 1.0f - progress;
            }
            // During a gesture the alpha only moves further: going mini with current alpha 0.6 and
            // computed 0.4, the update is skipped, so the fade never jumps back.
            if (mModeChangeTriggered) {
                float now = mBrowserContainer.getAlpha();
                if (isGoingToMiniPlayer && now >= alpha
                        || !isGoingToMiniPlayer && now <= alpha) {
                    return;
                }
            }
            mBrowserContainer.setAlpha(alpha);
            // The action bar alpha follows the player's actual height, not the animation progress.
            mActionBarWrapper.setBackgroundColorAlpha(getAnimateProgress(isGoingToMiniPlayer));
        }

        @Override
        public void onPlayerAnimationEnd(boolean isMiniPlayer) {
            mModeChangeTriggered = false;
            // In mini mode the player container takes focus and an accessibility description; the
            // browser becomes fully opaque.
            if (isMiniPlayer) {
                mPlayerContainer.requestFocus();
                mPlayerContainer.setContentDescription(getString(
                        R.string.mvp_accessibility_miniplayer_txt));
                setBrowserViewAlpha(1.0f);
            } else {
                // In full mode the browser is hidden and left transparent, so the next shrink
                // starts its fade from 0.
                mBrowserContainer.setVisibility(View.GONE);
                mPlayerContainer.setContentDescription(null);
                setBrowserViewAlpha(0.0f);
            }
            // The option menu type follows the mode the animation ended in.
            if (isMiniPlayer) {
                mHolder.setType(OptionMenuInfoHolder.Type.Browser);
            } else {
                mHolder.setType(OptionMenuInfoHolder.Type.Player);
            }
            mIsMiniPlayer = isMiniPlayer;
        }

        // Returns how far the player has shrunk across the range: (max height minus current
        // height) divided by range, with a negative difference clamped to 0. With max 1000, range
        // 700 and player height 650, it returns 350 / 700 = 0.5. A range of 0 or less returns 1 or
        // 0 by direction and sets the action bar alpha itself.
        private float getAnimateProgress(boolean isGoingToMiniPlayer) {
            if (mAnimationRange <= 0) {
                if (isGoingToMiniPlayer) {
                    mActionBarWrapper.setBackgroundColorAlpha(1f);
                } else {
                    mActionBarWrapper.setBackgroundColorAlpha(0f);
                }
                return isGoingToMiniPlayer ? 1f : 0f;
            }
            float currentPlayerHeight = mPlayerContainer.getHeight();
            float diff = mMaxAnimationHeight - currentPlayerHeight;
            if (diff < 0) {
                diff = 0;
            }
            return diff / mAnimationRange;
        }

        // Going mini, the range runs from max height down to the target; going full, from the
        // current height up to max. With max 1000 and target 300 that is 700. If the mode is
        // unchanged, the previous range is kept.
        private void calcAnimationRange(boolean isGoingToMiniPlayer, int targetHeight) {
            calcMaxAnimationHeight();

            if (mIsMiniPlayer != isGoingToMiniPlayer) {
                float currentPlayerHeight = mPlayerContainer.getHeight();
                if (isGoingToMiniPlayer) {
                    mAnimationRange = mMaxAnimationHeight - targetHeight;
                } else {
                    mAnimationRange = mMaxAnimationHeight - currentPlayerHeight;
                }
            }
        }

        // With a root height of 1200, a status bar of 60 and an action bar of 140, the max height
        // is 1000.
        private void calcMaxAnimationHeight() {
            int height = mRootContainer.getHeight();
            int statusBarHeight = WindowUtils.getStatusBarHeight(mActivity);
            int actionBarHeight = ActionBarWrapper.getActionBarHeight(mActivity);
            mMaxAnimationHeight = height - statusBarHeight - actionBarHeight;
        }
    };

    /**
     * Dragging the player onto the remove view finishes the player, unless the activity has saved
     * its state; then it is deferred through mShouldRemove to onResume.
     */
    private final PlayerFragmentContainerViewGroup.IRemovePlayerListener
            mPlayerFragmentContainerRemovePlayerListener
            = new PlayerFragmentContainerViewGroup.IRemovePlayerListener() {
        @Override
        public void onRemove() {
            PlayerTransitionManager transManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transManager != null) {
                if (!transManager.isSavedInstanceStateCalled()) {
                    Intent intent = new Intent("com.sonyericsson.video.action.FINISH_PLAYER");
                    transManager.start(mActivity, intent);
                    // A label of -1 makes trackMiniControl send an empty label.
                    trackMiniControl(R.string.player_remove_mini_player, -1);
                } else {
                    mShouldRemove = true;
                }
            }
        }
    };

    /**
     * Creates new instance of {@link PlayerWrapperFragment}.
     *
     * @param browserContainerId Container id of the browser fragment.
     * @param playerContainerId Container id of the player fragment.
     *
     * @return PlayerWrapperFragment instance
     */
    public static PlayerWrapperFragment newInstance(int browserContainerId,
            int playerContainerId) {
        // Container ids go into arguments so onCreateView and onViewCreated can read them again
        // after recreation.
        Bundle args = new Bundle();
        args.putInt(KEY_BROWSER_CONTAINER_ID, browserContainerId);
        args.putInt(KEY_PLAYER_CONTAINER_ID, playerContainerId);
        PlayerWrapperFragment fragment = new PlayerWrapperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is valid only between attach and detach; trackMiniControl and
        // onConfigurationChanged check it for null.
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to run, which syncs mode-change ability, the drawer and
        // the system bars.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The browser container is found in the activity's layout, so it must already be inflated.
        int browserContainerId = getArguments().getInt(KEY_BROWSER_CONTAINER_ID);
        View browserContainer = mActivity.findViewById(browserContainerId);
        PlayerTransitionManager transManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transManager != null) {
            // From here the transition manager places player fragments in this fragment's child
            // manager and reports player status here.
            transManager.setFragmentManagerWrapper(mFragmentManagerWrapper);
            transManager.addPlayerStatusListener(mPlayerStatusListener);
        }

        // The transition manager may be null; it is passed to the controller as is.
        mPlayerFragmentController = new PlayerFragmentController(mActivity,
                getChildFragmentManager(), transManager);

        mRootContainer = container;
        mBrowserContainer = browserContainer;
        mHolder = OptionMenuInfoHolderAccessable.Accessor.get(mActivity);
        mDrawerController = DrawerControllerAccessable.Accessor.get(mActivity);
        if (mDrawerController != null) {
            mDrawerController.addDrawerControllerMonitorable(this);
        }
        // On recreation the saved intent is replayed only if the "PlayerFragment" child was
        // restored, and the player area is shown when the player back stack is not empty.
        if (savedInstanceState != null) {
            if (isPlayerFragmentExists()) {
                Intent intent = savedInstanceState.getParcelable(KEY_PLAYBACK_INTENT);
                if (intent != null) {
                    enablePlayerContainerView();
                    mPlayerFragmentController.initPlayback(intent);
                }
            }
            // Show the player container when the player back stack is not empty.
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null
                    && transitionManager.getBackStackEntryCount(mActivity) > 0) {
                enablePlayerContainerView();
            }
        }
        // Inflated without a parent, so the layout's root layout parameters are not applied; this
        // view carries the RemoveView used in onViewCreated.
        return inflater.inflate(R.layout.player_wrapper_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The player container also lives in the activity's layout and gets all three container
        // listeners here.
        mPlayerContainer = (PlayerFragmentContainerViewGroup) mActivity.findViewById(
                getArguments().getInt(KEY_PLAYER_CONTAINER_ID));
        mPlayerContainer.addAnimationListener(mPlayerFragmentContainerAnimationListener);
        mPlayerContainer.setTriggerModeListener(mPlayerFragmentContainerTriggerModeListener);
        mPlayerContainer.setRemovePlayerListener(mPlayerFragmentContainerRemovePlayerListener);
        RemoveView removeView = (RemoveView) getView().findViewById(R.id.remove_view);
        mPlayerContainer.setRemoveView(removeView);
        // A copy of the current configuration, diffed in onConfigurationChanged to spot
        // orientation changes.
        mConfiguration = new Configuration(getResources().getConfiguration());
        mActionBarWrapper = ActionBarWrapper.get(mActivity);
        // A saved mini mode is restored by forcing a GO_TO_MINI_PLAYER transition and re-enabling
        // drag mode changes.
        if (savedInstanceState != null) {
            boolean isMiniPlayer = savedInstanceState.getBoolean(KEY_IS_MINIPLAYER);
            if (isMiniPlayer) {
                PlayerTransitionManager manager =
                        PlayerTransitionManagerAccessible.Accessor.get(mActivity);
                if (manager != null) {
                    Intent intent = new Intent("com.sonyericsson.video.action.GO_TO_MINI_PLAYER");
                    intent.putExtra("key_force_player_mode_change", true);
                    manager.start(mActivity, intent);
                }
                mPlayerContainer.setCanPlayerModeChange(true);
            }
        }
    }

    private boolean isPlayerFragmentExists() {
        // The player fragment is looked up by the tag "PlayerFragment" in this fragment's child
        // manager.
        return getChildFragmentManager().findFragmentByTag("PlayerFragment") != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A deferred removal runs instead of the normal resume, so that call skips the
        // controller's onResume and the refresh.
        if (mShouldRemove) {
            mPlayerFragmentContainerRemovePlayerListener.onRemove();
            mShouldRemove = false;
        } else {
            if (mPlayerFragmentController != null) {
                mPlayerFragmentController.onResume();
            }
            // Refreshes the player only if it is being dragged.
            refreshPlayer(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved without a controller, so a restore then reads a null intent and a false
        // mini flag.
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onSaveInstanceState(outState);
            outState.putParcelable(KEY_PLAYBACK_INTENT, mPlayerFragmentController.getIntent());
            outState.putBoolean(KEY_IS_MINIPLAYER, mIsMiniPlayer);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onCreateView and onViewCreated, so stale callbacks no
        // longer reach this fragment.
        if (mDrawerController != null) {
            mDrawerController.removeDrawerControllerMonitorable(this);
        }
        PlayerTransitionManager transManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transManager != null) {
            transManager.removePlayerStatusListener(mPlayerStatusListener);
            transManager.setFragmentManagerWrapper(null);
        }

        // Playback is finished and the controller dropped, so later lifecycle and key calls do
        // nothing.
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.finishPlayback();
            mPlayerFragmentController = null;
        }

        if (mPlayerContainer != null) {
            mPlayerContainer.setOnClickListener(null);
            mPlayerContainer.removeAnimationListener(mPlayerFragmentContainerAnimationListener);
            mPlayerContainer.setTriggerModeListener(null);
            mPlayerContainer.setRemovePlayerListener(null);
            mPlayerContainer.setRemoveView(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActivity == null || mConfiguration == null) {
            return;
        }

        // Only orientation changes rebind the remove view, look it up again and send a refresh
        // that is not limited to dragging.
        int diff = mConfiguration.diff(newConfig);
        if ((diff & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            RemoveView removeView = (RemoveView) getView().findViewById(R.id.remove_view);
            mPlayerContainer.setRemoveView(removeView);
            refreshPlayer(false);
            // On M and later the action bar background is reapplied when the browser is visible:
            // no player fragment, or mini mode.
            if (DeviceProperty.isMOrLater()) {
                if (mActionBarWrapper != null) {
                    if (!isPlayerFragmentExists() || mIsMiniPlayer) {
                        mActionBarWrapper.setBackgroundColor(mActivity, mActionBarWrapper
                                .isBackgroundColorized());
                    }
                }
            }
        }
        // Stored after diffing so the next change is compared with this one.
        mConfiguration = new Configuration(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In player menu mode, drag mode changes are allowed only if the controller supports a
        // mini player.
        if (isPlayerOptionMenuMode()) {
            boolean canMiniPlayer = mPlayerFragmentController != null
                    && mPlayerFragmentController.canMiniPlayer();
            mPlayerContainer.setCanPlayerModeChange(canMiniPlayer);
        }

        handleDrawerAndSystemUi();
    }

    /**
     * Callback for {@link Activity#onKeyDown(int, KeyEvent)}, may
     * be handled by this or a child fragments.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     *
     * @return Return true to prevent this event from being propagated further
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key downs go to the controller; without one they are not consumed.
        boolean result = false;
        if (mPlayerFragmentController != null) {
            result = mPlayerFragmentController.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Callback for {@link Activity#onKeyUp(int, KeyEvent)}, may be
     * handled by this or a child fragments.
     *
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     *
     * @return Return true to prevent this event from being propagated further
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (mPlayerFragmentController != null) {
            // With the mini player focused, center or enter opens the full player and is consumed;
            // other keys are neither consumed nor passed to the controller.
            if (mIsMiniPlayer && mPlayerFragmentController.hasFocus()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        PlayerTransitionManager transManager =
                                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
                        if (transManager != null) {
                            Intent intent = new Intent("com.sonyericsson.video.action.GO_TO_FULL_PLAYER");
                            transManager.start(mActivity, intent);
                            trackMiniControl(R.string.player_to_full_player, R.string.label_tap);
                            result = true;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                result = mPlayerFragmentController.onKeyUp(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Callback for {@link Activity#onBackPressed()}, may be handled by this or a
     * child fragments.
     *
     * @return Return true to prevent this event from being propagated further
     */
    public boolean onBackPressed() {
        // Back is handed to the transition manager, whose result decides whether it is consumed;
        // with no manager it is not consumed.
        PlayerTransitionManager transitionManager =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        return transitionManager == null ? false
                : transitionManager.start(mActivity, new Intent(
                        "com.sonyericsson.video.action.ON_BACK_PRESSED"));
    }

    /**
     * Gets {@link PlayAnywhereConnectionHandler}.
     *
     * @return {@link PlayAnywhereConnectionHandler}
     */
    public PlayAnywhereConnectionHandler getPlayAnywhereConnectionHandler() {
        return mPlayerFragmentController != null ? mPlayerFragmentController
                .getPlayAnywhereConnectionHandler() : null;
    }

    /**
     * Gets {@link MediaRouteManagerWrapper}.
     *
     * @return {@link MediaRouteManagerWrapper}
     */
    public MediaRouteManagerWrapper getMediaRouteManagerWrapper() {
        return mPlayerFragmentController != null ? mPlayerFragmentController
                .getMediaRouteManagerWrapper() : null;
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerSliding(boolean isOpen, float slideOffset) {
        // Opening the drawer cancels any drag of the player container in progress.
        if (mPlayerContainer != null && isOpen) {
            mPlayerContainer.cancelDragAnimation(true);
        }
    }

    @Override
    public void onDrawerClosed() {
    }

    /**
     * Full-player layout: browser hidden, player area shown, player menu.
     */
    private void enablePlayerContainerView() {
        mBrowserContainer.setVisibility(View.GONE);
        mRootContainer.setVisibility(View.VISIBLE);
        mHolder.setType(OptionMenuInfoHolder.Type.Player);
    }

    /**
     * Browser layout: player area hidden, browser menu, and the browser made opaque again since
     * animations may leave it at alpha 0.
     */
    private void enableBrowserContainerView() {
        mBrowserContainer.setVisibility(View.VISIBLE);
        mRootContainer.setVisibility(View.GONE);
        mHolder.setType(OptionMenuInfoHolder.Type.Browser);
        setBrowserViewAlpha(1.0f);
    }

    /**
     * In browser menu mode the system bars are styled and the drawer is unlocked; otherwise the
     * action bar title is cleared, its scroll reset and the drawer locked.
     */
    private void handleDrawerAndSystemUi() {
        if (isBrowserOptionMenuMode()) {
            setStatusBarAndNavigationBarColor();
            if (mDrawerController != null) {
                mDrawerController.lockDrawer(false);
            }
        } else {
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
            if (actionBarWrapper != null) {
                actionBarWrapper.setTitle(null);
                actionBarWrapper.resetScrollPosition();
            }
            if (mDrawerController != null) {
                mDrawerController.lockDrawer(true);
            }
        }
    }

    /**
     * Both mode checks report false when the activity supplies no holder.
     */
    private boolean isPlayerOptionMenuMode() {
        return mHolder == null ? false : mHolder.isPlayerOptionMenuMode();
    }

    private boolean isBrowserOptionMenuMode() {
        return mHolder == null ? false : mHolder.isBrowserOptionMenuMode();
    }

    /**
     * Sends REFRESH_PLAYER only when a player fragment exists; onlyWhenDragging rides along as an
     * extra.
     */
    private void refreshPlayer(boolean onlyWhenDragging) {
        if (isPlayerFragmentExists()) {
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transitionManager != null) {
                Intent intent = new Intent("com.sonyericsson.video.action.REFRESH_PLAYER");
                intent.putExtra("key_only_when_dragging", onlyWhenDragging);
                transitionManager.start(mActivity, intent);
            }
        }
    }

    /**
     * Logs a mini-control event under the mini-control category with value 0; a label id of -1
     * gives an empty label.
     */
    private void trackMiniControl(int actionResId, int labelResId) {
        if (mActivity != null) {
            EasyTrackerWrapper.getInstance().trackEvent(
                    mActivity.getString(R.string.category_player_mini_control),
                    mActivity.getString(actionResId),
                    labelResId != -1 ? mActivity.getString(labelResId) : "",
                            0L);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarAndNavigationBarColor() {
        // On Lollipop and later both bars become transparent; on earlier versions their visibility
        // is set instead, with the navigation bar call depending on portrait orientation.
        if (DeviceProperty.isLollipopOrLater()) {
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, Color.TRANSPARENT,
                    Color.TRANSPARENT);
        } else if (mActivity != null && mRootContainer != null) {
            SystemUiVisibilitySetter.setStatusBarVisibility(mActivity, mRootContainer, true, true);
            SystemUiVisibilitySetter.setNavibarVisibility(mActivity, mRootContainer, true,
                    mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Keeps the browser alpha and the action bar background alpha equal.
     */
    private void setBrowserViewAlpha(float alpha) {
        mBrowserContainer.setAlpha(alpha);
        mActionBarWrapper.setBackgroundColorAlpha(alpha);
    }
}
