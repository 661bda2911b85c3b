package com.sonyericsson.video.dlna;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.common.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content provider which forwards delete requests on DTCP/IP content to the DTCP/IP service.
 */
public class DtcpIpServiceProvider extends ContentProvider {

    /**
     * Index of the left hand of the string selection matching string.
     */
    private static final int LEFT_HAND_INDEX = 1;

    /**
     * Index of the right hand of the string selection matching string.
     */
    private static final int RIGHT_HAND_INDEX = 2;

    /**
     * Uri matcher identifier for the dtcpip_service table.
     */
    private static final int MATCH_DTCP_IP_SERVICE = 1;

    /**
     * Pattern used for matching string selections.
     * <br> A word surrounded by optional white space, '=', optional white space and text
     * enclosed within single quotes.
     * <br><br>Example:
     * <br>"foo = 'bar'"
     * <br> Group 1 holds the left hand and group 2 the right hand value.
     */
    private static final Pattern STRING_SELECTION_REGEXP;

    /**
     * Pattern used for matching integer selections.
     * <br> A word surrounded by optional white space, '=', optional white space and one or more
     * digits.
     * <br><br>Example:
     * <br>"_id=3"
     * <br> Group 1 holds the left hand and group 2 the right hand value.
     */
    private static final Pattern INTEGER_SELECTION_REGEXP;

    /**
     * Uri matcher used to match the different database requests.
     */
    private static final UriMatcher sUriMatcher;


    /**
     * Projection used to look up the DtcpIpStore id of a file path.
     */
    private static final String[] ODEKAKE_VIDEO_PROJECTION = {
        "_id",
        "filepath"
    };

    static {
        // Registers only the dtcpip_service/<number> path; delete() never consults this matcher,
        // so it acts on the selection whatever URI it gets.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(DtcpIpServiceStore.AUTHORITY,
                DtcpIpServiceStore.TABLE_NAME + "/#", MATCH_DTCP_IP_SERVICE);

        // The column name group excludes any surrounding white space, so "_id=3" and "_id = 3"
        // both give "_id". find() takes the first match
        // anywhere in the selection.
        STRING_SELECTION_REGEXP = Pattern.compile("\\s*(\\w+)\\s*=\\s*'(.+)'");
        INTEGER_SELECTION_REGEXP = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\d+)");
    }
    /**
     * Construct a new DtcpIpServiceProvider.
     */
    public DtcpIpServiceProvider() {
        super();
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri url, final String selection, final String[] selectionArgs) {
        // Reports one row whenever an id was resolved. The result of the service call is not
        // checked.
        int affectedRows = 0;

        // -1 means neither an "_id" nor a "file_path" selection could be resolved, and nothing is
        // deleted.
        int id = retrieveContentId(selection);
        if (id > -1) {
            // For example, id 3 becomes EXTERNAL_CONTENT_URI/3.
            Uri uri = ContentUris.withAppendedId(DtcpIpStore.EXTERNAL_CONTENT_URI, id);
            DtcpIpServiceClient.deleteContent(getContext(), uri);
            affectedRows = 1;
        }
        return affectedRows;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    /**
     * Try to retrieve the DtcpIpStore id from the selection argument.
     * @param selection
     * @return the Database id from the selection string, and -1 if id could not be found.
     */
    private int retrieveContentId(final String selection) {
        int id = -1;
        if (!TextUtils.isEmpty(selection)) {
            String idString = retrieveContentIdFromSelection(selection);
            // An "_id" selection takes precedence. The file path is only looked up when no integer
            // id was found.
            if (!TextUtils.isEmpty(idString)) {
                try {
                    // \d+ accepts more digits than an int can hold, so "_id=99999999999" throws
                    // here and the id stays -1.
                    id = Integer.parseInt(idString);
                } catch (NumberFormatException e) {
                    Logger.d("parse error for integer");
                }
            } else {
                String filePath = retrieveContentPath(selection);
                if (!TextUtils.isEmpty(filePath)) {
                    Cursor cursor = null;
                    try {
                        ContentResolver cr = getContext().getContentResolver();
                        // Every row is read and compared in Java by exact string equality. The
                        // first row with an equal path wins.
                        cursor = cr.query(DtcpIpStore.EXTERNAL_CONTENT_URI,
                                ODEKAKE_VIDEO_PROJECTION, null, null, null, null);
                    } catch (Exception ex) {
                        // A failed query leaves the cursor null, and the method falls through to
                        // return -1.
                        Logger.e("Query error " + ex.getMessage());
                    }
                    if (cursor != null) {
                        try {
                            while (cursor.moveToNext()) {
                                int columnIndexId = cursor
                                        .getColumnIndex("_id");
                                int columnIndexFilepath = cursor
                                        .getColumnIndex("filepath");
                                if (columnIndexFilepath > -1 && columnIndexId > -1
                                        && filePath.equals(cursor.getString(columnIndexFilepath))) {
                                   // Returning from inside the try still runs the finally block,
                                   // so the cursor is closed.
                                   return cursor.getInt(columnIndexId);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return id;
    }

    /**
     * Try to retrieve the file path from the selection argument.
     * @param selection
     * @return the file path from the selection string, and null if file path could not be found.
     */
    private String retrieveContentPath(final String selection) {
        String retVal = null;

        if (!TextUtils.isEmpty(selection)) {
            Matcher matcher = STRING_SELECTION_REGEXP.matcher(selection);
            if (matcher.find()) {
                String column = matcher.group(LEFT_HAND_INDEX);
                if (DtcpIpServiceStore.Columns.FILE_PATH.equals(column)) {
                   retVal = matcher.group(RIGHT_HAND_INDEX);
                }
            }
        }
        return retVal;
    }

    /**
     * Try to retrieve the id from the selection argument.
     * @param selection
     * @return the id from the selection string, and null if id could not be found.
     */
    private String retrieveContentIdFromSelection(final String selection) {
        String retVal = null;

        if (!TextUtils.isEmpty(selection)) {
            Matcher matcher = INTEGER_SELECTION_REGEXP.matcher(selection);
            if (matcher.find()) {
                String column = matcher.group(LEFT_HAND_INDEX);

                if (DtcpIpServiceStore.Columns._ID.equals(column)) {
                    retVal = matcher.group(RIGHT_HAND_INDEX);
                }
            }
        }
        return retVal;
    }

}
