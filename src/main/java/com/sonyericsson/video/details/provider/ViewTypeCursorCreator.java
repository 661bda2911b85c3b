package com.sonyericsson.video.details.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.List;

/**
 * The creator class which creates each view type cursor.
 */
class ViewTypeCursorCreator {

    /**
     * Column order must match the array indexes filled in addSmallInformation.
     */
    private static final String[] SMALL_INFORMATION_PROJECTION =
            new String[] {
                "_id",
                "title",
                "description",
                "background_color",
            };

    /**
     * Column order must match the array indexes filled in addLargeInformation.
     */
    private static final String[] LARGE_INFORMATION_PROJECTION =
            new String[] {
                "_id",
                "data",
                "background_color",
            };

    private static final String[] COPYRIGHT_PROJECTION =
            new String[] {
                "_id",
                "copyright",
                "background_color",
                "is_large_image_sync",
            };

    /**
     * You can't create this helper.
     */
    private ViewTypeCursorCreator() {
    }

    /**
     * Create the small information cursor which have
     * the SMALL_INFORMATION_PROJECTION columns.
     * @param infoLists The listed small information
     * @return the small information cursor.
     */
    static Cursor createSmallInformationCursor(final List<SmallInformation> infoLists) {

        // Row ids are 0 to n-1 in list order. An empty list gives an empty cursor, and a null list
        // throws.
        long id = 0;
        MatrixCursor smallInformationCursor = new MatrixCursor(SMALL_INFORMATION_PROJECTION);

        for (SmallInformation information : infoLists) {
            addSmallInformation(smallInformationCursor, information, id++);
        }

        return smallInformationCursor;
    }

    /**
     * Create the large information cursor which have
     * the LARGE_INFORMATION_PROJECTION columns.
     * @param infoLists The listed large information
     * @return the large information cursor.
     */
    static Cursor createLargeInformationCursor(final List<LargeInformation> infoLists) {

        long id = 0;
        MatrixCursor largeInformationCursor = new MatrixCursor(LARGE_INFORMATION_PROJECTION);

        for (LargeInformation information : infoLists) {
            addLargeInformation(largeInformationCursor, information, id++);
        }

        return largeInformationCursor;
    }

    /**
     * Create the copyright cursor which have
     * the COPYRIGHT_PROJECTION columns.
     * @param copyright - the copyright text
     * @param bgColor - the background color
     * @param isLarge - flag which indicate is a large image copyright
     * @return the copyright cursor.
     */
    static Cursor createCopyrightCursor(final String copyright, final int bgColor,
            final boolean isLarge) {

        Object[] details = new Object[COPYRIGHT_PROJECTION.length];
        details[0] = 0L;
        details[1] = copyright;
        details[2] = bgColor;
        // The flag is stored as an int, 1 or 0, because the column cannot hold a boolean.
        details[3] = isLarge ? 1 : 0;

        MatrixCursor copyrightCursor = new MatrixCursor(COPYRIGHT_PROJECTION);
        copyrightCursor.addRow(details);

        return copyrightCursor;
    }

    /**
     * Create a cursor for a search by input word.
     *
     * @param context - a context to use
     * @param startCount - the search range
     * @param searchWord - a request word
     * @return a search cursor which wrapped
     */
    static Cursor createRelatedContentsCursorBySearch(final Context context, final String startCount, final String searchWord) {

        Cursor createCursor = null;
        // Returns null for an empty search word or when the search creator returns null. Otherwise
        // the word is non-empty, so the wrapper's own check always passes.
        if (!TextUtils.isEmpty(searchWord)) {
            createCursor = VUContentSearchCursorCreater.create(context, startCount,
                    searchWord);
            createCursor = createCursor == null ? createCursor :
                new VURelatedContentCursorWrapper(context, createCursor,
                        VURelatedContentCursorWrapper.Type.Search, searchWord);
        }

        return createCursor;
    }

    private static void addSmallInformation(
            final MatrixCursor smallInformationCursor,
            final SmallInformation smallInformation, final long id) {

        // Indexes follow SMALL_INFORMATION_PROJECTION: _id, title, description, background_color.
        Object[] details = new Object[SMALL_INFORMATION_PROJECTION.length];
        details[0] = id;
        details[1] =
                smallInformation.getTitle();
        details[2] =
                smallInformation.getDescription();
        details[3] =
                smallInformation.getBGColor();
        smallInformationCursor.addRow(details);
    }

    private static void addLargeInformation(
            final MatrixCursor largeInformationCursor,
            final LargeInformation largeInformation, final long id) {

        // The "data" column holds the raw byte array, not a path.
        Object[] details = new Object[LARGE_INFORMATION_PROJECTION.length];
        details[0] = id;
        details[1] =
                largeInformation.getByteArray();
        details[2] =
                largeInformation.getBGColor();
        largeInformationCursor.addRow(details);
    }
}
