package com.sonyericsson.video.player;

import android.app.Activity;

/**
 * Placeholder of current option menu status.
 */
public class OptionMenuInfoHolder {

    /**
     * The type stays null, not None, until setType, and both checks return false.
     */
    public enum Type {
        None, Browser, Player,
    };

    private final Activity mActivity;

    private Type mType;

    /**
     * Construction.
     *
     * @param activity the activity manage this object.
     */
    public OptionMenuInfoHolder(final Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Param is null");
        }
        mActivity = activity;
    }

    /**
     * Set current type.
     *
     * @param type Option Menu type
     */
    public void setType(final Type type) {
        // The menu is rebuilt only when the type changes.
        if (mType != type) {
            mType = type;
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Get current menu is option menu mode.
     *
     * @return current is Browser mode or not
     */
    public boolean isBrowserOptionMenuMode() {
        // Works while mType is still null.
        return Type.Browser.equals(mType);
    }

    /**
     * Get current menu is option Player Option menu .
     *
     * @return current is Player mode or not
     */
    public boolean isPlayerOptionMenuMode() {
        return Type.Player.equals(mType);
    }
}
