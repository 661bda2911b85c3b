/*
 * Holds a table of menu visibility flags with one VisibilitySetting row per mode constant, filled
 * once in the constructor by one private setter per mode. setMode picks the current row, and each
 * isXxxEnabled getter reads its flag from that row, so callers set the mode first and then query.
 * Until setMode is called the mode is 0, NORMAL_MODE, where every flag is false.
 */
package com.sonyericsson.video.browser;

/**
 * Settings for the option menu.
 */
public class BrowserOptionMenuSettings {

    public static final int NORMAL_MODE = 0;

    public static final int DEVICES_MODE = 1;

    public static final int CDS_MODE = 2;

    public static final int FOLDER_MODE = 3;

    public static final int CAMERA_MODE = 4;

    public static final int ODEKAKE_MODE = 5;

    public static final int HISTORY_MODE = 6;

    /**
     * Derived from the last constant: HISTORY_MODE 6 + 1 = 7. This sizes the table and bounds
     * setMode, so a mode added after HISTORY_MODE needs this expression updated and a row built in
     * the constructor.
     */
    private static final int NUM_OF_MODE = HISTORY_MODE + 1;

    /**
     * One row of flags. The fields start false, and each setXxxMode method still assigns all nine
     * of them explicitly.
     */
    protected static class VisibilitySetting {
        protected boolean mEnableSort;

        protected boolean mEnableThrow;

        protected boolean mEnableDlnaHelp;

        protected boolean mEnableDataStorageSetting;

        protected boolean mEnableVideoQualitySetting;

        protected boolean mEnableHistoryAllClear;

        protected boolean mEnableSettings;

        protected boolean mEnableOdekakeHelp;

        protected boolean mEnableHelpMain;
    }

    /**
     * Indexed directly by the mode constants, so its length is 7.
     */
    private final VisibilitySetting[] mSettings;

    /**
     * Starts at 0, which selects NORMAL_MODE.
     */
    private int mMode;

    /**
     * Constructor. Prepares the default modes.
     */
    public BrowserOptionMenuSettings() {
        // Every slot must be filled before a getter runs, because the getters dereference
        // mSettings[mMode] without a null check.
        mSettings = new VisibilitySetting[NUM_OF_MODE];

        mSettings[NORMAL_MODE] = new VisibilitySetting();
        setNormalMode(mSettings[NORMAL_MODE]);

        mSettings[DEVICES_MODE] = new VisibilitySetting();
        setDevicesMode(mSettings[DEVICES_MODE]);

        mSettings[CDS_MODE] = new VisibilitySetting();
        setCdsMode(mSettings[CDS_MODE]);

        mSettings[FOLDER_MODE] = new VisibilitySetting();
        setFolderMode(mSettings[FOLDER_MODE]);

        mSettings[CAMERA_MODE] = new VisibilitySetting();
        setCameraMode(mSettings[CAMERA_MODE]);

        mSettings[ODEKAKE_MODE] = new VisibilitySetting();
        setOdekakeMode(mSettings[ODEKAKE_MODE]);

        mSettings[HISTORY_MODE] = new VisibilitySetting();
        setHistoryMode(mSettings[HISTORY_MODE]);
    }

    public void setMode(final int mode) {
        // Valid modes are 0 to 6; for example 7 and -1 both throw. On an exception the previous
        // mode is kept.
        if (mode < 0 || NUM_OF_MODE <= mode) {
            throw new IllegalArgumentException("invalid mode number");
        }
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public boolean isSortEnabled() {
        // For example, after setMode(FOLDER_MODE) this returns true, and after
        // setMode(HISTORY_MODE) it returns false.
        return mSettings[mMode].mEnableSort;
    }

    public boolean isThrowEnabled() {
        return mSettings[mMode].mEnableThrow;
    }

    public boolean isDlnaHelpEnabled() {
        return mSettings[mMode].mEnableDlnaHelp;
    }

    public boolean isDataStorageSettingEnabled() {
        return mSettings[mMode].mEnableDataStorageSetting;
    }

    public boolean isVideoQualitySettingEnabled() {
        return mSettings[mMode].mEnableVideoQualitySetting;
    }

    public boolean isHistoryAllClearEnabled() {
        return mSettings[mMode].mEnableHistoryAllClear;
    }

    public boolean isSettingsEnabled() {
        return mSettings[mMode].mEnableSettings;
    }

    public boolean isOdekakeHelpEnabled() {
        return mSettings[mMode].mEnableOdekakeHelp;
    }

    public boolean isHelpMainEnabled() {
        return mSettings[mMode].mEnableHelpMain;
    }

    /**
     * Every flag is false in this mode.
     */
    private void setNormalMode(final VisibilitySetting setting) {
        setting.mEnableSort = false;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = false;
        setting.mEnableVideoQualitySetting = false;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    /**
     * Only the data storage and video quality settings are enabled here.
     */
    private void setDevicesMode(final VisibilitySetting setting) {
        setting.mEnableSort = false;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = true;
        setting.mEnableVideoQualitySetting = true;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    /**
     * Same as devices mode, with throw also enabled.
     */
    private void setCdsMode(final VisibilitySetting setting) {
        setting.mEnableSort = false;
        setting.mEnableThrow = true;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = true;
        setting.mEnableVideoQualitySetting = true;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    /**
     * Folder, camera and odekake modes are identical: only sort is enabled.
     */
    private void setFolderMode(final VisibilitySetting setting) {
        setting.mEnableSort = true;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = false;
        setting.mEnableVideoQualitySetting = false;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    private void setCameraMode(final VisibilitySetting setting) {
        setting.mEnableSort = true;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = false;
        setting.mEnableVideoQualitySetting = false;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    private void setOdekakeMode(final VisibilitySetting setting) {
        setting.mEnableSort = true;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = false;
        setting.mEnableVideoQualitySetting = false;
        setting.mEnableHistoryAllClear = false;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }

    /**
     * Only history-all-clear is enabled here.
     */
    private void setHistoryMode(final VisibilitySetting setting) {
        setting.mEnableSort = false;
        setting.mEnableThrow = false;
        setting.mEnableDlnaHelp = false;
        setting.mEnableDataStorageSetting = false;
        setting.mEnableVideoQualitySetting = false;
        setting.mEnableHistoryAllClear = true;
        setting.mEnableSettings = false;
        setting.mEnableOdekakeHelp = false;
        setting.mEnableHelpMain = false;
    }
}
