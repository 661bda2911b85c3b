/*
 * Tracks whether the video player is absent, fullscreen or shrunk to a mini player, and drives
 * fragment transactions in one container view to match. replaceFragment names each back stack
 * entry after the status that came before it, and popBackStack later reads that name back to
 * restore the status. Mode switches go through the container view group, either at once or
 * deferred to a one-shot back stack listener when the stack is changing. Registered listeners hear
 * start, mode change, replace, ready and end events. The status survives activity recreation
 * through onSaveInstanceState and the constructor, and setIsSavedInstanceStateCalled must be kept
 * current so fragment transactions are skipped once state is saved.
 */
package com.sonyericsson.video.player;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.PlayerFragmentContainerViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls fragment transition.
 */
class FragmentTransitionController {

    /**
     * Bundle key for the Status ordinal; onSaveInstanceState writes it and the constructor reads
     * it back.
     */
    private static final String KEY_FRAGMENT_STATUS_INDEX =
            "com.sonyericsson.video.player.FragmentTransitionController.KEY_FRAGMENT_STATUS_INDEX";
    /**
     * Listeners in registration order; addPlayerStatusListener rejects null and duplicates, so
     * each one gets a single callback per event.
     */
    private final List<PlayerTransitionManager.IPlayerStatusListener> mListeners =
            new ArrayList<PlayerTransitionManager.IPlayerStatusListener>();
    /**
     * Current player mode; besides driving decisions, its name is used as the back stack entry
     * name for the next replace.
     */
    private Status mStatus = Status.INIT;
    /**
     * When null, getFragmentManager falls back to the activity's own FragmentManager.
     */
    private IFragmentManagerWrapper mIFragmentManagerWrapper;
    private final int mContainerViewId;

    /**
     * Filled by findPlayerFragmentContainerViewGroup on the first successful lookup and returned
     * from then on; nothing in this class resets it.
     */
    private PlayerFragmentContainerViewGroup mPlayerFragmentContainerViewGroup;
    /**
     * While true, replaceFragment and popAndRemoveFragment do nothing, and onBackPressed and
     * finish skip fragment transactions and only send the end event.
     */
    private boolean mIsSavedInstanceStateCalled;

    /**
     * Controls player fullscreen or miniplayer mode.
     */
    private class PlayerModeChanger implements FragmentManager.OnBackStackChangedListener {
        private final Activity mActivity;
        /**
         * True when the status was INIT at the time the change was requested, so onStart is sent
         * before onModeChange for the first display.
         */
        private final boolean mIsInit;
        private final boolean mToMiniPlayer;

        PlayerModeChanger(Activity activity, boolean isInit, boolean toMiniPlayer) {
            mActivity = activity;
            mIsInit = isInit;
            mToMiniPlayer = toMiniPlayer;
        }

        /*
         * (non-Javadoc)
         * @see android.app.FragmentManager.OnBackStackChangedListener#onBackStackChanged()
         */
        @Override
        public void onBackStackChanged() {
            // Runs once the back stack has changed, then unregisters itself so the mode change
            // happens only once per request.
            changePlayerMode();
            FragmentManager fm = getFragmentManager(mActivity);
            fm.removeOnBackStackChangedListener(this);
        }

        /**
         * Forces the container into the target mode and notifies listeners; returns false and
         * sends nothing when the container view cannot be found.
         */
        boolean changePlayerMode() {
            boolean changed = false;
            PlayerFragmentContainerViewGroup group = findPlayerFragmentContainerViewGroup(mActivity);
            if (group != null) {
                // Force update
                if (mToMiniPlayer) {
                    group.refresh(false, true);
                } else {
                    group.goToFullPlayer(true, true);
                }
                if (mIsInit) {
                    notifyStart(mToMiniPlayer);
                }
                notifyModeChange(mToMiniPlayer);
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Player status.
     */
    private enum Status {
        /**
         * Ordinals are persisted, so reordering these constants changes how saved state is read;
         * the names double as back stack entry names.
         */
        FULL, MINI, INIT;

        /**
         * Status index to Status enum
         * @param index index
         * @return Status
         */
        private static Status getStatusFromIndex(int index) {
            Status[] statuses = Status.values();
            // Any index outside 0 to 2 maps to INIT, for example the -1 default for a missing key
            // or a stale 5.
            if (statuses.length > index && -1 < index) {
                return statuses[index];
            } else {
                return INIT;
            }
        }
    }

    /**
     * Constructor.
     * @param viewId fragment container view id
     * @param savedInstanceState savedInstanceState
     */
    FragmentTransitionController(int viewId, Bundle savedInstanceState) {
        mContainerViewId = viewId;
        if (savedInstanceState != null) {
            // A missing key yields -1, which getStatusFromIndex turns into INIT.
            int statusIndex = savedInstanceState.getInt(KEY_FRAGMENT_STATUS_INDEX, -1);
            mStatus = Status.getStatusFromIndex(statusIndex);
        }
    }

    /**
     * Set IfragmentManagerWraper.
     * @param iFragmentManagerWrapper iFragmentManagerWrapper
     */
    void setFragmentManagerWrapper(IFragmentManagerWrapper iFragmentManagerWrapper) {
        mIFragmentManagerWrapper = iFragmentManagerWrapper;
    }

    /**
     * Add IPlayerStatusListener
     * @param listener the listener
     */
    void addPlayerStatusListener(PlayerTransitionManager.IPlayerStatusListener listener) {
        // contains compares with equals, so an equal listener is never added twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }

    }

    /**
     * Remove IPlayerStatusListener.
     * @param listener the listener.
     */
    void removePlayerStatusListener(PlayerTransitionManager.IPlayerStatusListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }

    }

    /**
     * Replace Fragment.
     * @param activity fragment's activity
     * @param fragment fragment which will be replaced
     * @param tag tag of fragment
     * @param addToBackStack if addToBackStack, fragment can backToStack
     * @param allowingStateLoss commitAllowingStateLoss
     * @return true if allowed
     */
    boolean replaceFragment(Activity activity, Fragment fragment, String tag,
            boolean addToBackStack, boolean allowingStateLoss) {
        // Delegates with replaceAll and isMiniPlayer false, so the fragment is shown in full
        // player mode.
        return replaceFragment(activity, fragment, tag, false, addToBackStack, allowingStateLoss,
                false);
    }

    /**
     * Replace Fragment.
     * @param activity activity
     * @param fragment fragemnt which will be replaced
     * @param tag tag of fragment
     * @param replaceAll replaceAll or not
     * @param addToBackStack add to back stack or not
     * @param allowingStateLoss commitAllowingStateLoss
     * @param isMiniPlayer isMiniPlayer
     * @return if allowed replace
     */
    boolean replaceFragment(Activity activity, Fragment fragment, String tag, boolean replaceAll,
            boolean addToBackStack, boolean allowingStateLoss, boolean isMiniPlayer) {
        FragmentManager fm = getFragmentManager(activity);
        // Once state is saved a commit could be lost, so the call is refused with false before
        // anything changes.
        if (mIsSavedInstanceStateCalled) {
            return false;
        }

        if (isMiniPlayer) {
            // The mini player may only start from INIT and only with the tag "PlayerFragment";
            // anything else returns false untouched.
            if (mStatus != Status.INIT || !"PlayerFragment".equals(tag)) {
                // Do nothing
                return false;
            }

            // Forced onto the back stack so a later back press can pop it and find the INIT entry
            // name.
            addToBackStack = true;
        }

        // The entry name records the status before this replace; popping it lets popBackStack
        // restore that status. For example, replacing while FULL pushes an entry named "FULL".
        String backStackName = mStatus.toString();
        boolean backStackChange = addToBackStack;
        // With replaceAll, everything from the first entry up is popped, and the new entry takes
        // the first entry's name so the status at the bottom of the stack is kept.
        if (replaceAll && fm.getBackStackEntryCount() > 0) {
            int id = fm.getBackStackEntryAt(0).getId();
            backStackName = fm.getBackStackEntryAt(0).getName();

            // Pop the whole back stack
            fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            // If the bottom entry was INIT, the new fragment is pushed again so a back press can
            // still end the player.
            if (Status.INIT.toString().equals(backStackName)) {
                addToBackStack = true;
            }
            // Marks that the stack is changing, so changePlayerMode defers the mode switch to the
            // next back stack change instead of doing it now.
            backStackChange = true;
            notifyPlayerReplace();
        }

        // A mode change is needed for mini from any non-mini status, or for full only when
        // currently MINI; INIT to full just sends onStart.
        if (isPlayerModeChanged(isMiniPlayer)) {
            // Returns false before any transaction when the container view is missing or an
            // immediate switch fails.
            if (!changePlayerMode(activity, isMiniPlayer, backStackChange)) {
                return false;
            }
        } else {
            if (mStatus == Status.INIT) {
                notifyStart(isMiniPlayer);
            }
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(mContainerViewId, fragment, tag);

        if (addToBackStack) {
            ft.addToBackStack(backStackName);
        }

        // The caller chooses whether a commit after state saving may be lost instead of throwing.
        if (allowingStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
        // The status is set as soon as the commit is scheduled, before the transaction itself
        // runs.
        mStatus = isMiniPlayer ? Status.MINI : Status.FULL;
        return true;
    }

    /**
     * Process back key.
     * @param activity activity
     * @return true if consume this event false otherwise
     */
    boolean onBackPressed(Activity activity) {
        boolean result = false;
        // Only FULL consumes the back key; INIT and MINI return false so the activity handles it.
        if (mStatus != Status.INIT && mStatus != Status.MINI) {
            // After state is saved no fragments can be touched, so the player is only ended and
            // the status reset.
            if (mIsSavedInstanceStateCalled) {
                notifyEnd();
                mStatus = Status.INIT;
                result = true;
            } else {
                // A fullscreen player whose only back stack entry is named INIT shrinks to the
                // mini player instead of being popped.
                if (canMiniPlayer(activity)) {
                    goToMiniPlayer(activity, false);
                    EasyTrackerWrapper.getInstance().trackEvent(
                            activity.getString(R.string.category_player_mini_control),
                            activity.getString(R.string.player_to_mini_player),
                            activity.getString(R.string.label_back),
                            0L);
                    result = true;
                } else {
                    FragmentManager fm = getFragmentManager(activity);
                    int count = fm.getBackStackEntryCount();
                    // Otherwise the top entry is popped and its name restores the status; with an
                    // empty stack the container fragment is removed and the player ends.
                    if (count > 0) {
                        popBackStack(activity);
                        result = true;
                    } else {
                        removeFragment(fm, mContainerViewId);
                        notifyEnd();
                        mStatus = Status.INIT;
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Finish Content
     * @param activity activity
     */
    void finish(Activity activity) {
        PlayerFragmentContainerViewGroup playerFragmentContainerViewGroup =
                findPlayerFragmentContainerViewGroup(activity);
        if (playerFragmentContainerViewGroup != null) {
            // The container layout is reset whether or not fragments can be touched.
            playerFragmentContainerViewGroup.resetLayout();
        }
        if (mIsSavedInstanceStateCalled) {
            notifyEnd();
            mStatus = Status.INIT;
        } else {
            // Listeners hear the end before the fragments are popped and removed.
            notifyEnd();
            FragmentManager fm = getFragmentManager(activity);
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                // Popping inclusively from the first entry clears the whole stack;
                // removeAllFragment then removes what is left under id 0 and in the container.
                int id = fm.getBackStackEntryAt(0).getId();
                fm.popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            removeAllFragment(fm);
            mStatus = Status.INIT;
        }
    }

    /**
     * Try to transit to miniplayer.
     * @param activity activity
     * @param force force the transition
     * @return true if success
     */
    boolean goToMiniPlayer(Activity activity, boolean force) {
        boolean result = false;
        PlayerFragment playerFragment = getPlayerFragment(activity);
        if (playerFragment != null) {
            // The fragment itself can veto shrinking.
            if (playerFragment.canMiniPlayer()) {
                PlayerFragmentContainerViewGroup playerFragmentContainerViewGroup
                        = findPlayerFragmentContainerViewGroup(activity);
                if (playerFragmentContainerViewGroup != null) {
                    if (playerFragmentContainerViewGroup.goToMiniPlayer(false, force)) {
                        mStatus = Status.MINI;
                        notifyModeChange(true);
                    }
                    // Reports the resulting status, so an already-mini player returns true even
                    // when the view group reports no change.
                    result = mStatus == Status.MINI;
                }
            }
        }
        return result;
    }

    /**
     * Move from miniplayer to full player.
     * @param activity activity
     * @param noAnimation true if no animation
     * @param force force the transition
     */
    void goToFullPlayer(Activity activity, boolean noAnimation, boolean force) {
        PlayerFragment playerFragment = getPlayerFragment(activity);
        if (playerFragment != null) {
            PlayerFragmentContainerViewGroup playerFragmentContainerViewGroup
                    = findPlayerFragmentContainerViewGroup(activity);
            if (playerFragmentContainerViewGroup != null) {
                // Status and notification change only when the view group reports a transition;
                // otherwise nothing happens.
                if (playerFragmentContainerViewGroup.goToFullPlayer(noAnimation, force)) {
                    mStatus = Status.FULL;
                    notifyModeChange(false);
                }
            }
        }
    }

    /**
     * Refresh.
     * @param activity context
     * @param onlyWhenDragging refresh only while dragging
     * @param refreshPosition now playing item is invalid
     */
    void refresh(Activity activity, boolean onlyWhenDragging, boolean refreshPosition) {
        // Skipped in INIT, when no player mode applies.
        if (mStatus != Status.INIT) {
            PlayerFragmentContainerViewGroup playerFragmentContainerViewGroup =
                    findPlayerFragmentContainerViewGroup(activity);
            if (playerFragmentContainerViewGroup != null) {
                playerFragmentContainerViewGroup.refresh(onlyWhenDragging, refreshPosition);
            }
        }
    }

    /**
     * Notify preparetion ready.
     * @param intent A playback intent
     */
    void notifyReadyForPlayback(Intent intent) {
        // Forwarded to every listener regardless of status.
        for (PlayerTransitionManager.IPlayerStatusListener listener : mListeners) {
            listener.onReadyForPlayback(intent);
        }
    }

    /**
     * Pop the last backStack and remove a fragment corresponding to the tag.
     * @param activity the activity
     * @param tag the tag
     */
    void popAndRemoveFragment(Activity activity, String tag) {
        if (!mIsSavedInstanceStateCalled) {
            FragmentManager fm = getFragmentManager(activity);
            Fragment fragment = fm.findFragmentByTag(tag);
            // popBackStack is asynchronous; executePendingTransactions below runs the pop and the
            // removal before this method returns.
            fm.popBackStack();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commit();
            fm.executePendingTransactions();
        }
    }

    Fragment findFragmentByTag(Activity activity, String tag) {
        FragmentManager fm = getFragmentManager(activity);
        return fm.findFragmentByTag(tag);
    }

    /**
     * Show dialog.
     * @param activity activity
     * @param dialogFragment dialog
     * @param tag tag
     */
    void showDialog(Activity activity, DialogFragment dialogFragment, String tag) {
        FragmentManager fm = getFragmentManager(activity);
        // Uses the same manager as the other methods, which may come from the wrapper.
        dialogFragment.show(fm, tag);
    }

    /**
     * Set is SavedInstanceState Called or not.
     * @param isCalled isCalled
     */
    void setIsSavedInstanceStateCalled(boolean isCalled) {
        // Must be set true when the activity saves state and false again once it may commit, since
        // most transitions check it.
        mIsSavedInstanceStateCalled = isCalled;
    }

    /**
     * Is onSaveInstanceState Called or not.
     * @return if Called return true
     */
    boolean isSavedInstanceStateCalled() {
        return mIsSavedInstanceStateCalled;
    }

    /**
     * Notify start status and control view mode.
     * @param isMiniPlayer isMiniPlayer
     */
    private void notifyStart(boolean isMiniPlayer) {
        for (PlayerTransitionManager.IPlayerStatusListener listener : mListeners) {
            listener.onStart(isMiniPlayer);
        }
    }

    /**
     * Notify view mode change status.
     * @param isMiniPlayer isMiniPlayer
     */
    private void notifyModeChange(boolean isMiniPlayer) {
        for (PlayerTransitionManager.IPlayerStatusListener listener : mListeners) {
            listener.onModeChange(isMiniPlayer);
        }
    }

    /**
     * Notify Player fragment replace.
     */
    private void notifyPlayerReplace() {
        for (PlayerTransitionManager.IPlayerStatusListener listener : mListeners) {
            listener.onPlayerReplace();
        }
    }

    /**
     * Notify end status.
     */
    private void notifyEnd() {
        for (PlayerTransitionManager.IPlayerStatusListener listener : mListeners) {
            listener.onEnd();
        }
    }

    /**
     * Get player fragment.
     * @param activity activity
     * @return return PlayerFragment if it can be managed by activity
     * return null otherwise
     */
    PlayerFragment getPlayerFragment(Activity activity) {
        return getPlayerFragment(getFragmentManager(activity));
    }

    /**
     * Returns null when the fragment tagged "PlayerFragment" is missing or not attached; the cast
     * assumes that tag only ever holds a PlayerFragment.
     */
    private PlayerFragment getPlayerFragment(FragmentManager fm) {
        PlayerFragment playerFragment
                = (PlayerFragment) fm.findFragmentByTag("PlayerFragment");
        if (playerFragment == null || !playerFragment.isAdded()) {
            return null;
        } else {
            return playerFragment;
        }
    }

    /**
     * Uses the wrapper's manager when one was set, otherwise the activity's.
     */
    private FragmentManager getFragmentManager(Activity activity) {
        return mIFragmentManagerWrapper != null ?
                mIFragmentManagerWrapper.getFragmentManager(activity)
                : activity.getFragmentManager();
    }

    private boolean popBackStack(Activity activity) {
        FragmentManager fm = getFragmentManager(activity);
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return false;
        }

        // The top entry's name is the status that was current before it was pushed.
        FragmentManager.BackStackEntry stackEntry = fm.getBackStackEntryAt(count - 1);
        // fragment should be popped backStack before Mode Change
        fm.popBackStack();
        // A MINI entry switches the view to mini; with backStackChange true the switch waits for
        // the pop to finish.
        if (Status.MINI.toString().equals(stackEntry.getName())) {
            changePlayerMode(activity, true, true);
            mStatus = Status.MINI;
        } else if (Status.INIT.toString().equals(stackEntry.getName())) {
            // For INIT the pop is run at once so the player fragment is gone before listeners hear
            // the end.
            fm.executePendingTransactions();
            notifyEnd();
            mStatus = Status.INIT;
        } else {
            // Any other name, FULL included, restores the full player.
            mStatus = Status.FULL;
        }
        return true;
    }

    /**
     * Mini requested gives true unless already MINI; full requested gives true only from MINI.
     */
    private boolean isPlayerModeChanged(boolean isMiniPlayer) {
        if (isMiniPlayer) {
            if (mStatus == Status.MINI) {
                return false;
            } else {
                return true;
            }
        } else {
            if (mStatus == Status.MINI) {
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean changePlayerMode(Activity activity, boolean isMiniPlayer,
            boolean backStackChange) {
        // For mini the container is moved at once; the PlayerModeChanger then refreshes it and
        // notifies, now or after the stack changes.
        if (isMiniPlayer) {
            PlayerFragmentContainerViewGroup playerFragmentContainerViewGroup =
                    findPlayerFragmentContainerViewGroup(activity);
            if (playerFragmentContainerViewGroup != null) {
                playerFragmentContainerViewGroup.goToMiniPlayer(true, true);
            } else {
                return false;
            }
        }
        // Captured before replaceFragment updates mStatus, so the changer knows to send onStart.
        boolean isInit = mStatus == Status.INIT;
        PlayerModeChanger changer =
                new PlayerModeChanger(activity, isInit, isMiniPlayer);
        if (backStackChange) {
            // Change the mode once the back stack has changed
            FragmentManager fm = getFragmentManager(activity);
            // A deferred change always reports success; failures then only skip the notification.
            fm.addOnBackStackChangedListener(changer);
            return true;
        } else {
            return changer.changePlayerMode();
        }
    }

    void removeDialogFragment(Activity activity) {
        FragmentManager fm = getFragmentManager(activity);
        // Looks up the fragment registered under id 0 and dismisses it only when it is an added
        // DialogFragment.
        Fragment fragment = fm.findFragmentById(0);
        if (fragment != null && fragment.isAdded() && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    private void removeAllFragment(FragmentManager fm) {
        // Id 0 is cleared first, then the player container.
        removeFragment(fm, 0);
        removeFragment(fm, mContainerViewId);
    }

    private boolean removeFragment(FragmentManager fm, int viewId) {
        Fragment fragment = fm.findFragmentById(viewId);
        if (fragment == null) {
            return false;
        } else {
            // Dialog fragments are dismissed rather than removed by a transaction.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            } else {
                fm.beginTransaction().remove(fragment).commit();
            }
            // Runs the removal now so the fragment is gone when this returns true; false means
            // nothing was found under that id.
            fm.executePendingTransactions();
            return true;
        }
    }

    private boolean canMiniPlayer(Activity activity) {
        boolean canMiniPlayer = false;
        FragmentManager fm = getFragmentManager(activity);
        // Shrinking on back is allowed only for a single entry named INIT while FULL, and only
        // when the player fragment agrees.
        if (fm.getBackStackEntryCount() == 1
                && Status.INIT.toString().equals(fm.getBackStackEntryAt(0).getName())
                && mStatus == Status.FULL) {
            PlayerFragment playerFragment = getPlayerFragment(fm);
            if (playerFragment != null) {
                canMiniPlayer = playerFragment.canMiniPlayer();
            }
        }
        return canMiniPlayer;
    }

    private PlayerFragmentContainerViewGroup findPlayerFragmentContainerViewGroup(
            Activity activity) {
        if (mPlayerFragmentContainerViewGroup != null) {
            return mPlayerFragmentContainerViewGroup;
        }
        // Only a view of the container type is cached; anything else yields null, and the lookup
        // is retried on the next call.
        View activityView = activity.findViewById(mContainerViewId);
        if (activityView instanceof PlayerFragmentContainerViewGroup) {
            mPlayerFragmentContainerViewGroup = (PlayerFragmentContainerViewGroup) activityView;
            return mPlayerFragmentContainerViewGroup;
        } else {
            return null;
        }
    }

    int getBackStackEntryCount(Activity activity) {
        FragmentManager fm = getFragmentManager(activity);
        return fm.getBackStackEntryCount();
    }

    void onSaveInstanceState(Bundle outState) {
        // Stores the ordinal that the constructor maps back through getStatusFromIndex.
        outState.putInt(KEY_FRAGMENT_STATUS_INDEX, mStatus.ordinal());
    }

}
