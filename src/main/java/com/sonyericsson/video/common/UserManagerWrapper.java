package com.sonyericsson.video.common;

import android.content.Context;
import android.os.UserManager;

/**
 * Wrapper around {@link UserManager}.
 */
public final class UserManagerWrapper {
    private UserManagerWrapper() {

    }

    /**
     * check if current user is an owner.
     *
     * @param context the context
     * @return true if user is an owner, otherwise false
     */
    public static boolean isOwner(final Context context) {
        // Defaults to owner, so a null service also counts as owner; only a nonzero handle gives
        // false.
        boolean ret = true;
        if (context == null) {
            throw new IllegalArgumentException("null context is not allowed");
        }
        try {
            UserManager usermanager = (UserManager)context.getSystemService(Context.USER_SERVICE);
            // user handle 0 is the owner
            if (usermanager != null && usermanager.getUserHandle() != 0) {
                ret = false;
            }
        } catch (NoClassDefFoundError e) {
            // treat as owner when the user API is not available
        }
        return ret;
    }
}
