package com.sonyericsson.video.browser;

import android.app.Fragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * ContextMenuBuilder wraps context menu creating and forwards the context menu
 * callbacks of the Fragment to the listener given when building the menu.
 */
public final class ContextMenuBuilder implements ContextMenuListener {
    private final Fragment mFragment;
    private ContextMenuListener mListener;
    private boolean mIsBuild;

    ContextMenuBuilder(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("Fragment should not be null.");
        }

        mFragment = fragment;
    }

    /**
     * Builds ContextMenu immediately and sets listener to this ContextMenu.
     * The view is registered for a context menu only while the menu is shown.
     *
     * @param view {@link View} to add ContextMenu to. Should not be null.
     * @param listener a listener of
     *            {@link ContextMenuBuilder#onContextItemSelected(MenuItem)} and
     *            {@link ContextMenuBuilder#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)}
     * @throws IllegalArgumentException if <code> view </code> is null.
     */
    public void build(final View view, final ContextMenuListener listener) {
        if (view == null) {
            throw new IllegalArgumentException("view should not be null.");
        }

        mListener = listener;
        mIsBuild = true;

        // Registration lasts only for the showContextMenu call, so the view gets no context menu
        // from this fragment outside build().
        mFragment.registerForContextMenu(view);
        view.showContextMenu();
        mFragment.unregisterForContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {

        // mIsBuild is set only by build(). A create callback without it comes from a menu this
        // builder did not open, so the old listener is dropped and will not get that menu's
        // selection.
        if (mIsBuild) {
            if (mListener != null) {
                mListener.onCreateContextMenu(menu, view, menuInfo);
            }
        } else {
            //Unregisted context menu just clear mListener.
            mListener = null;
        }

        // Reset after every create, so one build() serves exactly one menu.
        mIsBuild = false;
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean ret = false;
        if (mListener != null) {
            ret = mListener.onContextItemSelected(item);
            // Cleared after the first selection, so one build() forwards at most one item.
            mListener = null;
        }

        return ret;
    }

    void closeContextMenu() {
        mFragment.getActivity().closeContextMenu();
    }
}
