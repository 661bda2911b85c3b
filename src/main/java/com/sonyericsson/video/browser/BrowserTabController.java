/*
 * Puts two labelled tabs on an ActionBar and switches the bar between tab and standard navigation.
 * init builds both tabs from one layout and records them in order; after that, show, hide and
 * setFocusedTab may be called, and each of them throws IllegalStateException before init or after
 * destroy. destroy switches back to standard navigation, removes every tab from the bar and
 * detaches the shared listener, so init can run again afterwards. The single TabListener given at
 * construction receives selection events for both tabs.
 */
package com.sonyericsson.video.browser;

import android.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains tab controller for ActionBar navigation tab.
 */
class BrowserTabController {
    private final ActionBar mActionBar;
    private final ActionBar.TabListener mTabListener;
    /**
     * Tabs in the order they were added, so index 0 is the first tab and 1 the second; setFocus
     * indexes into this list.
     */
    private final List<ActionBar.Tab> mTabs = new ArrayList<ActionBar.Tab>();
    /**
     * Set only after createTabs finishes and cleared by destroy; guards every public method except
     * isInitialized.
     */
    private boolean mInitialized;

    /**
     * Constructs an instance.
     *
     * @param actionBar The ActionBar to setting tab.
     * @param tabListener The Listener is called when tab change.
     */
    BrowserTabController(final ActionBar actionBar, final ActionBar.TabListener tabListener) {
        if (actionBar == null || tabListener == null) {
            throw new IllegalArgumentException("ActionBar and TabListener not allowed to be null.");
        }
        mActionBar = actionBar;
        mTabListener = tabListener;
    }

    /**
     * Initializes instance.
     */
    void init() {
        // A second init without destroy would add a second pair of tabs to the bar, so it is
        // refused.
        if (mInitialized) {
            throw new IllegalStateException("Already initialized.");
        }
        createTabs(R.layout.actiontabs);
        mInitialized = true;
    }

    /**
     * Destroys instance.
     */
    void destroy() {
        // Calling destroy twice, or before init, does nothing.
        if (mInitialized) {
            destroyTabs();
            mInitialized = false;
        }
    }

    /**
     * Gets whether this instance is initialized.
     *
     * @return {@code true} if this instance is initialized,
     *         {@code false} otherwise.
     */
    boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Shows tabs.
     */
    void show() {
        if (!mInitialized) {
            throw new IllegalStateException("Not initialized.");
        }
        showTabs();
    }

    /**
     * Hides tabs.
     */
    void hide() {
        if (!mInitialized) {
            throw new IllegalStateException("Not initialized.");
        }
        hideTabs();
    }

    /**
     * Sets tab focus.
     *
     * @param pos The tab position.
     */
    void setFocusedTab(final int pos) {
        if (!mInitialized) {
            throw new IllegalStateException("Not initialized.");
        }
        setFocus(pos);
    }

    private void createTabs(final int layoutId) {
        // Tab navigation mode is switched on before any tab is added, so the bar is already
        // showing tabs when init returns.
        showTabs();

        // Each tab gets its own inflated view; only the label text differs between the two.
        final View view1 = View.inflate(mActionBar.getThemedContext(),
                R.layout.actiontabs, null);
        TextView mTabLabel = (TextView)view1.findViewById(R.id.category_tab_text);
        mTabLabel.setText(R.string.mv_acbar_all_txt);
        final ActionBar.Tab tab1 = mActionBar.newTab();
        tab1.setCustomView(view1);
        tab1.setTabListener(mTabListener);
        mActionBar.addTab(tab1);

        final View view2 = View.inflate(mActionBar.getThemedContext(),
                R.layout.actiontabs, null);
        mTabLabel = (TextView)view2.findViewById(R.id.category_tab_text);
        mTabLabel.setText(R.string.mv_acbar_category_txt);
        final ActionBar.Tab tab2 = mActionBar.newTab();
        tab2.setCustomView(view2);
        tab2.setTabListener(mTabListener);
        mActionBar.addTab(tab2);

        // Tabs are recorded only after both are on the bar, keeping list positions equal to bar
        // positions.
        mTabs.add(tab1);
        mTabs.add(tab2);
    }

    private void destroyTabs() {
        hideTabs();
        // Listeners are cleared after removal so the removed tabs no longer hold the shared
        // listener.
        mActionBar.removeAllTabs();
        for (ActionBar.Tab tab : mTabs) {
            tab.setTabListener(null);
        }
        mTabs.clear();
    }

    private void showTabs() {
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    private void hideTabs() {
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void setFocus(final int position) {
        // position must be 0 or 1 after init; any other value makes the list throw
        // IndexOutOfBoundsException. Selecting a tab makes the ActionBar call the TabListener's
        // callbacks.
        final ActionBar.Tab tab = mTabs.get(position);
        if (tab != null) {
            tab.select();
        }
    }
}
