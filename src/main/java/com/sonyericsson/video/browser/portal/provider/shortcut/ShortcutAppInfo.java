package com.sonyericsson.video.browser.portal.provider.shortcut;

import android.content.ComponentName;

/**
 * Information about a Shortcut app.
 */
public final class ShortcutAppInfo {

    private final String mTileName;

    private final String mPackageName;

    private final String mActivityName;

    private final int mIconId;

    /**
     * iconId belongs to this package's resources, which can differ from mPackageName.
     */
    private final String mPackageNameForIconId;

    /**
     * Creates a {@link ShortcutAppInfo} instance.
     *
     * @param titleName the name of the extension displayed on the shortcut.
     * @param packageName the package name of the application providing the
     *            extension.
     * @param activityName the name of the tile's activity.
     * @param iconId the id of the icon to use for this {@link ShortcutAppInfo}.
     * @param packageNameForIconId the package name where {@code iconId} was
     *            obtained.
     */
    public ShortcutAppInfo(String titleName, String packageName, String activityName, int iconId,
            String packageNameForIconId) {
        // Package, activity and title are mandatory. packageNameForIconId is not checked and may
        // be null, and iconId is stored as given.
        if (packageName == null) {
            throw new IllegalArgumentException("packageName is null");
        }
        if (activityName == null) {
            throw new IllegalArgumentException("activityName is null");
        }
        if (titleName == null) {
            throw new IllegalArgumentException("titleName is null");
        }
        mTileName = titleName;
        mPackageName = packageName;
        mActivityName = activityName;
        mPackageNameForIconId = packageNameForIconId;
        mIconId = iconId;
    }

    /**
     * Getter.
     *
     * @return the name of the extension displayed on the shortcut.
     */
    public String getTileName() {
        return mTileName;
    }

    /**
     * Getter.
     *
     * @return the component name.
     */
    public ComponentName getComponent() {
        // A new ComponentName is created on each call.
        return new ComponentName(mPackageName, mActivityName);
    }

    /**
     * Getter.
     *
     * @return the id of the icon to use when displaying this
     *         {@link ShortcutAppInfo}.
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * Getter.
     *
     * @return the package name where {@link ShortcutAppInfo#getIconId()} was
     *         obtained.
     */
    public String getPackageNameForIconId() {
        return mPackageNameForIconId;
    }

}
