package com.sonyericsson.video.browser;

import android.content.Intent;

/**
 * An interface for receiving information about changes on the item someone has subscribed to.
 *
 *
 */
public interface IBrowserItemUpdateListener {

    /**
     * Method called when any update on items occur.
     *
     * @param action the update action.
     * @param mediaNotification the intent describing the updated item.
     */
    void onActionUpdate(String action, Intent mediaNotification);
}
