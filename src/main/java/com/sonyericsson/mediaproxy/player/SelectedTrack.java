package com.sonyericsson.mediaproxy.player;

/**
 * Class containing track-selection information.
 */
public class SelectedTrack {

    /**
     * Variable for no selected tracks.
     */
    public static final SelectedTrack[] UNSELECTED = new SelectedTrack[] {};


    /**
     * {@link SelectedTrack} types.
     */
    public enum Type {

        /**
         * Track-select with index.
         */
        INDEX,
        /**
         * Track-select with language.
         */
        LANGUAGE
    }

    /**
     * The type decides which field is meaningful: the index for INDEX and the language for
     * LANGUAGE.
     */
    private final Type mType;
    private final int mIndex;
    private final String mLanguage;

    /**
     * Create {@link SelectedTrack} with index.
     *
     * @param index Index of track to select.
     */
    public SelectedTrack(final int index) {
        mType = Type.INDEX;
        mIndex = index;
        // The language is always null for index selections.
        mLanguage = null;
    }

    /**
     * Create {@link SelectedTrack} with language.
     *
     * @param language Language of track to select.
     */
    public SelectedTrack(final String language) {
        mType = Type.LANGUAGE;
        // -1 marks that a language selection has no index.
        mIndex = -1;
        // The language is not checked and may be null.
        mLanguage = language;
    }

    /**
     * Get track select type.
     *
     * @return {@link SelectedTrack.Type}
     */
    public Type getType() {
        return mType;
    }

    /**
     * Get selected track index.
     *
     * @return Index of {@link TrackInfo} to be selected.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * Get selected track language.
     *
     * @return Language of {@link TrackInfo} to be selected.
     */
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // An index prints bare, as 2. A language prints quoted, as "fra". A null language prints
        // as unquoted null, so it is distinct from the string "null".
        switch (mType) {
        case INDEX:
            sb.append(mIndex);
            break;
        case LANGUAGE:
            if (mLanguage == null) {
                sb.append("null");
            } else {
                sb.append('"').append(mLanguage).append('"');
            }
            break;
        default:
            break;
        }
        return sb.toString();
    }
}
