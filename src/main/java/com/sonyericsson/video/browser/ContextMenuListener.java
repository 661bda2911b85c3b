package com.sonyericsson.video.browser;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * Listener for ContextMenu.
 */
public interface ContextMenuListener {

    /**
     * This method is call when context menu item is selected.
     *
     * @param item {@link MenuItem}
     * @return <code>true</code> when the selected item is processed. Otherwise <code>false</code>.
     */
    boolean onContextItemSelected(final MenuItem item);

    /**
     * This method is call when context menu creating request is needed.
     *
     * @param menu a ContextMenu on displaying.
     * @param view View to display.
     * @param menuInfo ContextMenuInfo instance.
     */
    void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo);

}
