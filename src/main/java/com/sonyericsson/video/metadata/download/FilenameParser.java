package com.sonyericsson.video.metadata.download;

import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class containing utility methods for parsing file names.
 */
public final class FilenameParser {

    /**
     * Four digits starting with 10, 18, 19, 20, 28 or 29. It does not match inside longer digit
     * runs, nor digits followed by "p" such as "1080" in "1080p".
     */
    public static final Pattern YEAR_PATTERN = Pattern
            .compile("(?<!\\d)[1-2][890]\\d\\d(?![\\dpP])");
    private static String FILENAME = "filename";
    private static String YEAR = "year";
    private static final String[] RELEASE_TYPE = {"camrip", "cam", "ts", "telesync", "pdvd",
            "wp", "workprint", "tc", "telecine", "ppv", "ppvrip", "scr", "screener", "dvdscr",
            "dvdscreener", "bdscr", "ddc", "r5", "r5line", "dvdrip", "dvdr", "dvd-5", "dvd-9",
            "tvrip", "dsr", "pdtv", "hdtv", "dvbrip", "dthrip", "vodrip", "vodr", "bdrip",
            "brrip", "blu-ray", "bluray", "bdr", "bd5", "bd9"};
    private static final String[] IMAGE_RESOLUTION= {"720p", "1080p"};
    private static final String[] VIDEO_CODEC = {"x264", "xvid", "divx"};
    private static final String[] AUDIO_CODEC = {"dts", "ac3"};

    /**
     * Parses a filename and returns a simplified search string.
     *
     * @param name The filename to parse.
     * @return The parsed string.
     */
    public static String parseFilename(final String name) {
        // The year is removed before the crop index is computed. For example,
        // "The.Movie.2010.720p.x264" gives year 2010 and words "The", "Movie", "", "720p", "x264".
        // The crop index is 3, so the result is "The Movie".
        String returnString = null;
        if (name != null) {
            Bundle b = new Bundle();
            b.putString(FILENAME, name);
            extractYear(b);
            int index = getCropIndex(b);
            cropFilename(b, index);
            returnString = b.getString(FILENAME, name);
        }
        return returnString;
    }

    /**
     * Parses a URI and returns a VideoMetadata object.
     * <ul>
     * <li>Uses the expected title, or the file name without extension if no title is given.
     * <li>Finds the release year in the file name if it exists.
     * </ul>
     *
     * @param uri The URI of the file to create metadata from.
     * @param expectedTitle The title to use, may be null or empty.
     * @return A VideoMetadata object.
     */
    public static VideoMetadata createMetadata(final Uri uri, final String expectedTitle) {
        String filename = getFilename(uri);
        Bundle b = new Bundle();
        b.putString(FILENAME, filename);
        extractYear(b);
        int index = getCropIndex(b);
        cropFilename(b, index);
        VideoMetadata meta;
        // Null, empty or a single space counts as no title. The fallback title is the uncropped
        // filename; the bundle is used only for the year.
        if (expectedTitle == null || expectedTitle.equals("") || expectedTitle.equals(" ")) {
            meta = new VideoMetadata(uri, filename);
        } else {
            meta = new VideoMetadata(uri, expectedTitle);
        }
        // Bundle.getInt returns 0 when no year was found.
        meta.setYear(b.getInt(YEAR));
        return meta;
    }

    /**
     * Removes the extension if there is one.
     *
     * @param uri The URI to parse.
     * @return The last path segment without file extension, or the path if there is no last
     *         path segment
     */
    public static String getFilename(final Uri uri) {
        String filenameWithExtension = uri.getLastPathSegment();
        if (filenameWithExtension != null) {
            int extensionIndex = filenameWithExtension.lastIndexOf(".");
            if (extensionIndex != -1) {
                filenameWithExtension = filenameWithExtension
                        .substring(0, extensionIndex);
            }
        }

        if (filenameWithExtension == null) {
            // Falls back to the whole path when there is no last segment.
            filenameWithExtension = uri.getPath();
        }

        return filenameWithExtension;
    }

    /**
     * Splits the filename into words at separator characters.
     *
     * @param filename The filename to parse.
     * @return All words in the file name.
     */
    private static String[] filenameToArray(final String filename) {
        String[] returnString;

        String temp = filename;
        // Consecutive separators leave empty words, which still count as positions for the crop
        // index.
        temp = temp.replace(".", " ");
        temp = temp.replace("-", " ");
        temp = temp.replace("_", " ");
        temp = temp.replace("(", " ");
        temp = temp.replace(")", " ");
        temp = temp.replace("[", " ");
        temp = temp.replace("]", " ");
        returnString = temp.split(" ");
        return returnString;
    }

    /**
     * Checks if the filename contains a year. If it does that year is extracted and put into the
     * bundle.
     *
     * @param data The data object.
     */
    private static void extractYear(final Bundle data) {
        String filename = data.getString(FILENAME);
        Matcher m = YEAR_PATTERN.matcher(filename);
        if (m.find()) {
            int start = m.start();
            // A match at the very start is not taken as a year, so a name like "1984" keeps its
            // number. Only the first match is checked, but replaceAll removes every match.
            if (start > 0) {
                String year = filename.substring(start, start + 4);
                data.putInt(YEAR, Integer.parseInt(year));
                data.putString(FILENAME, m.replaceAll(""));
            }
        }
    }

    /**
     * @param string Words to search in.
     * @param searchStrings A list with words to look for, compared ignoring case.
     * @return The first index where any of the words in array searchStrings exists in the given
     *         words or 0 if it doesn't exist.
     */
    private static int getIndex(final String[] string, final String[] searchStrings) {
        // 0 doubles as "not found", so a word found at index 0 is treated as absent.
        int returnInt = 0;

        int length = string.length;
        for (int i = 0; i < length; i++) {
            for (String search : searchStrings) {
                if (string[i].equalsIgnoreCase(search)) {
                    returnInt = i;
                    return returnInt;
                }
            }

        }

        return returnInt;
    }

    /**
     * Finds the first index of any word from the release type, resolution and codec lists
     * in the filename.
     *
     * @param data The data object.
     * @return The index of the word.
     */
    private static int getCropIndex(final Bundle data) {

        String[] filename = filenameToArray(data.getString(FILENAME));
        List<Integer> indexList = new ArrayList<Integer>();

        indexList.add(getIndex(filename, RELEASE_TYPE));
        indexList.add(getIndex(filename, IMAGE_RESOLUTION));
        indexList.add(getIndex(filename, VIDEO_CODEC));
        indexList.add(getIndex(filename, AUDIO_CODEC));

        // Found indexes sort ascending with zeros last. For example, [0, 3, 4, 0] becomes [3, 4,
        // 0, 0] and 3 is used; all zeros mean no crop.
        Collections.sort(indexList, new Comparator<Integer>() {
            /*
             * Sorts zero (not found) after all found indexes.
             */
            @Override
            public int compare(final Integer first, final Integer second) {
                if (first == 0 && second > 0) {
                    return 1;
                } else if (second == 0 && first > 0) {
                    return -1;
                }
                return first.compareTo(second);
            }
        });
        return indexList.get(0);
    }

    /**
     * Crops the filename from the given index.
     *
     * @param data The data object.
     * @param index The index to crop from.
     */
    private static void cropFilename(final Bundle data, final int index) {
        String[] filename = filenameToArray(data.getString(FILENAME));
        int tempIndex = index;

        // 0 keeps every word.
        if (tempIndex == 0) {
            tempIndex = filename.length;
        }

        StringBuffer b = new StringBuffer();
        // A name made only of separators, such as "...", splits into an empty array.
        if (filename.length > 0) {
            b.append(filename[0]);
        }
        for (int i = 1; i < tempIndex; i++) {
            b.append(" ");
            b.append(filename[i]);
        }

        data.putString(FILENAME, b.toString().trim());
    }
}
