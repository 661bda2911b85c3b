package com.sonyericsson.video.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.text.TextUtils;

import com.sonyericsson.video.R;

/**
 * Each back stack entry is named after its fragment tag. getFragmentFromBackStack and
 * popBackStackTo look fragments up by that name.
 */
public final class FragmentController {

    private FragmentController() {
    }

    /**
     * Replaces the container content unless a fragment with tag is already present, so repeated
     * calls do not stack duplicates. Returns true only when a transaction was committed.
     */
    public static boolean loadFragment(
            FragmentManager fm,
            int containerViewId,
            Fragment fragment,
            String tag,
            boolean addToBackStack,
            boolean withAnim) {
        boolean fragmentExist = fm.findFragmentByTag(tag) != null;

        if (!fragmentExist) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (withAnim) {
                transaction.setCustomAnimations(
                        R.anim.fragment_enter,
                        R.anim.fragment_exit,
                        R.anim.fragment_pop_enter,
                        R.anim.fragment_exit);
            }
            transaction.replace(containerViewId, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // commit() throws if it is called after the activity state has been saved.
            transaction.commit();
            return true;
        }
        return false;
    }

    /**
     * Pops to popParentTag, then places fragment on top of it. Both operations are queued on the
     * same manager and run in that order.
     */
    public static void replaceAndPopStackTo(
            FragmentManager fm,
            int containerViewId,
            Fragment fragment,
            String tag,
            String popParentTag,
            boolean withAnim) {
        popBackStackTo(fm, popParentTag, false);
        FragmentTransaction transaction = fm.beginTransaction();
        if (withAnim) {
            transaction.setCustomAnimations(
                    R.anim.fragment_enter,
                    R.anim.fragment_exit,
                    R.anim.fragment_pop_enter,
                    R.anim.fragment_exit);
        }
        transaction.replace(containerViewId, fragment, tag);
        transaction.addToBackStack(tag);
        // Also runs after the state has been saved, but the transaction may then be lost when the
        // state is restored.
        transaction.commitAllowingStateLoss();
    }

    public static Fragment getTopFragmentFromBackStack(FragmentManager fm) {
        return getFragmentFromBackStack(fm, 0);
    }

    /**
     * Position 0 is the top entry; with 3 entries, position 1 reads entry 1. Returns null for an
     * empty stack or when the entry name matches no fragment.
     */
    public static Fragment getFragmentFromBackStack(FragmentManager fm, int position) {
        Fragment f = null;
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount - position > 0) {
            FragmentManager.BackStackEntry entry =
                    fm.getBackStackEntryAt(backStackCount - position - 1);
            f = entry != null ? fm.findFragmentByTag(entry.getName()) : null;
        }
        return f;
    }

    /**
     * Pop the fragment back stack to the fragment that matches the given tag.
     * @param fragmentManager The current {@link FragmentManager}
     * @param parentTag The fragment tag that should be at the top of the back stack.
     */
    public static void popBackStackTo(FragmentManager fragmentManager, String parentTag) {
        popBackStackTo(fragmentManager, parentTag, false);
    }

    /**
     * Pop the fragment back stack to the fragment with the given tag.
     * @param fragmentManager Current FragmentManager.
     * @param tag The tag of the fragment that should be at the top after popping.
     * @param acceptParentWithoutTransaction if true, the back stack is not searched for an
     *        entry named tag; if a fragment with the tag exists, the whole back stack is popped.
     */
    public static void popBackStackTo(FragmentManager fragmentManager,
            String tag, boolean acceptParentWithoutTransaction) {
        if (fragmentManager != null) {
            int numBackStackEntries = fragmentManager.getBackStackEntryCount();

            if (!acceptParentWithoutTransaction) {
                // Pop all entries above the entry named tag; flag 0 keeps that entry.
                for (int i = 0; i < numBackStackEntries; ++i) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                    if (entry != null && entry.getName() != null && entry.getName().equals(tag)) {
                        fragmentManager.popBackStack(tag, 0);
                        return;
                    }
                }
            }

            // Here a fragment carries tag but no entry has that name, so it was added without a
            // back stack entry. Popping every entry brings it back.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null && numBackStackEntries > 0) {
                // Pop back to the first entry inclusively so that the whole back stack
                // is cleared.
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
                if (entry != null) {
                    String name = entry.getName();
                    // An unnamed first entry cannot be popped by name, so the stack is left as it
                    // is.
                    if (!TextUtils.isEmpty(name)) {
                        fragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        }
    }
}
