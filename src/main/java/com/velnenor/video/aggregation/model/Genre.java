/*
 * Lists the video genres, each with a fixed integer id that is used in the JSON and byte
 * encodings. valueOf(int) maps an id back to its genre and falls back to OTHER.
 */
package com.velnenor.video.aggregation.model;

/**
 * The genre of a video
 *
 */
public enum Genre {

    ACTION_SF(0),
    DRAMA_COMEDY(1),
    KIDS(2),
    EDUCATION(3),
    HORROR_SUSPENSE(4),
    SCEIENCE_TECHNOLOGY(5),
    DOCUMENTARY(6),
    SPORTS(7),
    NEWS(8),
    MUSIC(9),
    GAMES(10),
    OTHER(-1);

    private final int mGenreId;

    private Genre(int genreId) {
        mGenreId = genreId;
    }

    public int getId() {
        return mGenreId;
    }

    /**
     * Searches linearly; any unknown id, as well as -1, maps to OTHER.
     */
    public static Genre valueOf(int id) {
        for (Genre type : Genre.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return OTHER;
    }
}
