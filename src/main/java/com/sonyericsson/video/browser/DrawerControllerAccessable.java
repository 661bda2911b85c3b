package com.sonyericsson.video.browser;

import com.sonyericsson.video.common.Logger;

/**
 * Interface definition for accessing the drawer controller
 *
 */
public interface DrawerControllerAccessable {
    /**
     * Method implemented by client supporting drawer controller
     *
     * @return the drawer controller
     */
    DrawerController getDrawerController();

    /**
     * Interface accessor
     */
    public static class Accessor {

        /**
         * Method for getting drawer controller
         *
         * @param activity The target activity
         * @return drawerController The drawer controller if it is
         *             supported, else null
         */
        public static DrawerController get(Object activity) {
            // Returns null for a null argument or an object that does not implement this
            // interface. The cast failure is logged, not thrown. The controller returned may
            // itself be null.
            DrawerController drawerController = null;
            if (activity != null) {
                try {
                    DrawerControllerAccessable drawerControllerAccessable =
                            (DrawerControllerAccessable) activity;
                    drawerController = drawerControllerAccessable.getDrawerController();
                } catch (ClassCastException e) {
                    Logger.e("Activity does not implement DrawerControllerAccesable");
                }
            }
            return drawerController;
        }
    }
}
