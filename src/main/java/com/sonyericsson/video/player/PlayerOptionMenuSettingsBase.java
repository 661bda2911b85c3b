/*
 * Keeps a table of option-menu visibility flags with one record per display mode, and answers
 * visibility queries for the mode that is currently selected. The constructor builds all five
 * records up front by calling the protected set…ModeSetting hooks in mode order, so a subclass can
 * change a mode's flags by overriding its hook. Those overrides run inside the base constructor,
 * before any subclass field initializers. setMode picks the record, and each is…Enabled getter
 * reads one flag from it. Until setMode is called the mode is 0, PLAYER_MODE.
 */
package com.sonyericsson.video.player;

/**
 * Setting of option menu.
 */
public class PlayerOptionMenuSettingsBase {
    /**
     * The mode constants also serve as indices into mSettings, so they must stay contiguous from 0
     * and stay below NUM_OF_MODE.
     */
    public static final int PLAYER_MODE = 0;
    public static final int PLAYER_WITH_DETAIL_MODE = 1;
    public static final int DETAIL_MODE = 2;
    public static final int SCENE_SEARCH_MODE = 3;
    public static final int CONTRIBUTOR_MODE = 4;

    /**
     * Sizes mSettings and bounds setMode. A new mode needs this raised and its slot filled in the
     * constructor, or every getter in that mode dereferences a null record.
     */
    private static final int NUM_OF_MODE = 5;

    /**
     * Plain mutable record of per-item flags. Java defaults each field to false, so any flag a
     * hook leaves unset means the item is disabled.
     */
    static protected class VisibilitySetting {
        protected boolean mIsInfoEnabled;
        protected boolean mIsEditMovieEnabled;
        protected boolean mIsThrowEnabled;
        protected boolean mIsFullScreenEnabled;
        protected boolean mIsShareEnabled;
        protected boolean mIsLookupEnabled;
        protected boolean mIsAudioTrackEnabled;
        protected boolean mIsSubtitleTrackEnabled;
        protected boolean mIsSoundSettingsEnabled;
        protected boolean mIsDisplaySettingsEnabled;
        protected boolean mIsMoviesSettingsEnabled;
        protected boolean mIsHelpMainEnabled;
    }

    /**
     * Indexed by mode constant. Every slot is filled by the constructor and never replaced
     * afterwards.
     */
    private final VisibilitySetting[] mSettings =
            new VisibilitySetting[NUM_OF_MODE];

    /**
     * Starts at 0, so the getters answer for PLAYER_MODE until setMode is called.
     */
    private int mMode;

    /**
     * Each slot is allocated before its hook runs, so a hook only has to fill fields and never
     * creates the record itself.
     */
    PlayerOptionMenuSettingsBase() {
        mSettings[PLAYER_MODE] = new VisibilitySetting();
        setPlayerModeSetting(mSettings[PLAYER_MODE]);

        mSettings[PLAYER_WITH_DETAIL_MODE] = new VisibilitySetting();
        setPlayerWithDetailModeSetting(mSettings[PLAYER_WITH_DETAIL_MODE]);

        mSettings[DETAIL_MODE] = new VisibilitySetting();
        setDetailModeSetting(mSettings[DETAIL_MODE]);

        mSettings[SCENE_SEARCH_MODE] = new VisibilitySetting();
        setSceneSearchModeSetting(mSettings[SCENE_SEARCH_MODE]);

        mSettings[CONTRIBUTOR_MODE] = new VisibilitySetting();
        setContributorModeSetting(mSettings[CONTRIBUTOR_MODE]);
    }

    /**
     * Player mode enables every item except full screen and lookup.
     */
    protected void setPlayerModeSetting(VisibilitySetting setting) {
        setting.mIsInfoEnabled = true;
        setting.mIsEditMovieEnabled = true;
        setting.mIsThrowEnabled = true;
        setting.mIsFullScreenEnabled = false;
        setting.mIsShareEnabled = true;
        setting.mIsLookupEnabled = false;
        setting.mIsAudioTrackEnabled = true;
        setting.mIsSubtitleTrackEnabled = true;
        setting.mIsSoundSettingsEnabled = true;
        setting.mIsDisplaySettingsEnabled = true;
        setting.mIsMoviesSettingsEnabled = true;
        setting.mIsHelpMainEnabled = true;
    }

    /**
     * Player-with-detail mode hides info, movie editing, the audio and subtitle track items, and
     * the sound and display settings. It differs from detail mode only in enabling full screen.
     */
    protected void setPlayerWithDetailModeSetting(VisibilitySetting setting) {
        setting.mIsInfoEnabled = false;
        setting.mIsEditMovieEnabled = false;
        setting.mIsThrowEnabled = true;
        setting.mIsFullScreenEnabled = true;
        setting.mIsShareEnabled = true;
        setting.mIsLookupEnabled = true;
        setting.mIsAudioTrackEnabled = false;
        setting.mIsSubtitleTrackEnabled = false;
        setting.mIsSoundSettingsEnabled = false;
        setting.mIsDisplaySettingsEnabled = false;
        setting.mIsMoviesSettingsEnabled = true;
        setting.mIsHelpMainEnabled = true;
    }

    /**
     * Same flags as player-with-detail mode, except that full screen is disabled.
     */
    protected void setDetailModeSetting(VisibilitySetting setting) {
        setting.mIsInfoEnabled = false;
        setting.mIsEditMovieEnabled = false;
        setting.mIsThrowEnabled = true;
        setting.mIsFullScreenEnabled = false;
        setting.mIsShareEnabled = true;
        setting.mIsLookupEnabled = true;
        setting.mIsAudioTrackEnabled = false;
        setting.mIsSubtitleTrackEnabled = false;
        setting.mIsSoundSettingsEnabled = false;
        setting.mIsDisplaySettingsEnabled = false;
        setting.mIsMoviesSettingsEnabled = true;
        setting.mIsHelpMainEnabled = true;
    }

    /**
     * Scene search disables every item.
     */
    protected void setSceneSearchModeSetting(VisibilitySetting setting) {
        setting.mIsInfoEnabled = false;
        setting.mIsEditMovieEnabled = false;
        setting.mIsThrowEnabled = false;
        setting.mIsFullScreenEnabled = false;
        setting.mIsShareEnabled = false;
        setting.mIsLookupEnabled = false;
        setting.mIsAudioTrackEnabled = false;
        setting.mIsSubtitleTrackEnabled = false;
        setting.mIsSoundSettingsEnabled = false;
        setting.mIsDisplaySettingsEnabled = false;
        setting.mIsMoviesSettingsEnabled = false;
        setting.mIsHelpMainEnabled = false;
    }

    /**
     * Contributor mode leaves only movies settings and help enabled.
     */
    protected void setContributorModeSetting(VisibilitySetting setting) {
        setting.mIsInfoEnabled = false;
        setting.mIsEditMovieEnabled = false;
        setting.mIsThrowEnabled = false;
        setting.mIsFullScreenEnabled = false;
        setting.mIsShareEnabled = false;
        setting.mIsLookupEnabled = false;
        setting.mIsAudioTrackEnabled = false;
        setting.mIsSubtitleTrackEnabled = false;
        setting.mIsSoundSettingsEnabled = false;
        setting.mIsDisplaySettingsEnabled = false;
        setting.mIsMoviesSettingsEnabled = true;
        setting.mIsHelpMainEnabled = true;
    }

    /**
     * Set current mode for getting setting.
     * @param mode "mode" constant of PlayerOptionMenuSettingsBase or its subclass.
     */
    void setMode(int mode) {
        // Out-of-range values are rejected before the store, so the getters never index outside
        // mSettings. For example, setMode(5) throws and leaves the previous mode in place.
        if (mode < 0 || mode >= NUM_OF_MODE) {
            throw new IllegalArgumentException("invalid mode number");
        }
        mMode = mode;
    }

    int getMode() {
        return mMode;
    }

    /**
     * Every getter reads the record of the current mode on each call, so results follow later
     * setMode calls and nothing is cached.
     */
    boolean isInfoEnabled() {
        return mSettings[mMode].mIsInfoEnabled;
    }

    boolean isEditMovieEnabled() {
        return mSettings[mMode].mIsEditMovieEnabled;
    }

    boolean isThrowEnabled() {
        return mSettings[mMode].mIsThrowEnabled;
    }

    boolean isFullScreenEnabled() {
        return mSettings[mMode].mIsFullScreenEnabled;
    }

    boolean isShareEnabled() {
        return mSettings[mMode].mIsShareEnabled;
    }

    boolean isLookupEnabled() {
        return mSettings[mMode].mIsLookupEnabled;
    }

    boolean isAudioTrackEnabled() {
        return mSettings[mMode].mIsAudioTrackEnabled;
    }

    boolean isSubtitleTrackEnabled() {
        return mSettings[mMode].mIsSubtitleTrackEnabled;
    }

    boolean isSoundSettingsEnabled() {
        return mSettings[mMode].mIsSoundSettingsEnabled;
    }

    boolean isDisplaySettingsEnabled() {
        return mSettings[mMode].mIsDisplaySettingsEnabled;
    }

    boolean isMoviesSettingsEnabled() {
        return mSettings[mMode].mIsMoviesSettingsEnabled;
    }

    boolean isHelpMainEnabled() {
        return mSettings[mMode].mIsHelpMainEnabled;
    }
}
