package com.sonyericsson.video.security;

import com.sonyericsson.video.common.Logger;

/**
 * interface to get use permission manager.
 */
public interface PermissionManagerAccessable {
    /**
     * get permission manager.
     * @return permission manager
     */
    PermissionManager getPermissionManager();

    /**
     * permission manager accessor.
     */
    class Accessor {
        /**
         * get permission manager from object that implement permissionManagerAccessable
         * for example activity
         * @param object object
         * @return PermissionManager
         */
        public static PermissionManager get(Object object) {

            PermissionManager permissionManager = null;

            if (object != null) {
                try {
                    PermissionManagerAccessable accessable = (PermissionManagerAccessable) object;
                    permissionManager = accessable.getPermissionManager();
                } catch (ClassCastException e) {
                    Logger.e("Activity does not implement PermissionManager");
                }
            }

            return permissionManager;
        }
    }
}
