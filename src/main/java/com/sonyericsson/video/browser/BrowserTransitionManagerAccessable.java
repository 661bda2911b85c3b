package com.sonyericsson.video.browser;

import com.sonyericsson.video.common.Logger;

/**
 * An interface to specify that the Activity provides a
 * BrowserTransitionManager to others.
 */
interface BrowserTransitionManagerAccessable {

    BrowserTransitionManager getBrowserTransitionManager();

    /**
     * Accessor class to retrieve a BrowserTransitionManager from an Activity
     * that implements BrowserTransitionManagerAccessable.
     */
    class Accessor {

        /**
         * Returns null for a null argument or an object not implementing the interface. The failed
         * cast is logged, not thrown.
         */
        public static BrowserTransitionManager get(Object activity) {
            BrowserTransitionManager manager = null;
            if (activity != null) {
                try {
                    BrowserTransitionManagerAccessable accessable =
                            (BrowserTransitionManagerAccessable) activity;
                    manager = accessable.getBrowserTransitionManager();
                } catch (ClassCastException e) {
                    Logger.e("Activity does not implement BrowserTransitionmanagerAccesable");
                }
            }
            return manager;
        }
    }
}
