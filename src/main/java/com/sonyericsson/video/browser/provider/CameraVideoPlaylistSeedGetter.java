package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.sonyericsson.video.common.PathUtils;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.metadata.provider.ExtendedVideoHelper;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.List;

/**
 * Gets playlist seed data for camera video.
 */
public class CameraVideoPlaylistSeedGetter implements IPlaylistSeedGetter {
    /**
     * Default selection for camera video table. Used when no volumes are available.
     */
    private static final String CAMERA_DEFAULT_SELECTION = "_data"
            + " LIKE '%/" + Environment.DIRECTORY_DCIM + "/%'";
    /**
     * Default sort order for camera video table. Used when the given sort order is not recognized.
     */
    private static final String CAMERA_DEFAULT_SORT_ORDER = "title" + " COLLATE NOCASE";

    /**
     * Built once in the constructor; a later change of the camera sort setting is not picked up by
     * this instance.
     */
    private final PlaylistSeed mPlaylistSeed;

    /**
     * Creates the CameraVideoPlaylistSeed. Gets typical URI parameters. Creates playlist seed.
     * @param context The context to use.
     */
    CameraVideoPlaylistSeedGetter(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Argument is not allowed to be null.");
        }
        Uri uri = ExtendedVideoHelper.getExternalContentUri();
        String rawSelection = createSelection(context);
        UserSetting userSetting = UserSetting.getInstance(context);
        String sortOrder = userSetting.getCameraSortType().getSortOrder();
        String rawSortOrder = createSortOrder(sortOrder);

        // Same arguments as createSequencePlaylistSeed(Context); keep the two in step.
        mPlaylistSeed = PlaylistSeed.createSequencePlaylistSeed(uri, "_id", "_data",
                rawSelection, null, rawSortOrder, 0, -1);
    }

    @Override
    public PlaylistSeed getPlaylistSeed() {
        return mPlaylistSeed;
    }

    @Override
    public boolean canSequencePlay() {
        return mPlaylistSeed.getParams().canSequencePlay();
    }

    /**
     * Creates a selection for camera video table.
     * Matches files in the DCIM folder of each volume.
     * @param context The context to use.
     * @return a selection used in the query for volumes available.
     */
    /*package*/ static String createSelection(Context context) {
        List<String> volumeList = PathUtils.getVolumeList(context);

        String selection = "";
        // Without volumes the selection matches a DCIM directory at any depth. With volumes, only
        // DCIM directly under each volume root matches.
        if (volumeList.size() == 0) {
            // No volumes available, fall back to the default selection.
            selection = CAMERA_DEFAULT_SELECTION;
        } else {
            StringBuffer selectionBuffer = new StringBuffer();

            for (String volume : volumeList) {
                // Clauses are joined with OR, e.g. volumes /a and /b give _data LIKE '/a/DCIM/%'
                // OR _data LIKE '/b/DCIM/%'.
                if (selectionBuffer.length() > 0) {
                    selectionBuffer.append(" OR ");
                }
                selectionBuffer.append("_data" + " LIKE " + "'" + volume + "/"
                        + Environment.DIRECTORY_DCIM + "/%'");
            }

            selection = selectionBuffer.toString();
        }

        return selection;
    }

    /**
     * Translates sort types to columns in camera video table.
     * @param sortOrder The sort order that should be created.
     * @return The string containing the sort order.
     */
    /*package*/ static String createSortOrder(String sortOrder) {
        // Only the first matching key is rewritten, checked in this order, and any suffix is kept:
        // 'date_added DESC' becomes 'datetaken DESC'. Null or an unknown key gives title COLLATE
        // NOCASE.
        if (sortOrder != null) {
            if (sortOrder.contains("title")) {
                return sortOrder.replaceFirst("title", "title");
            } else if (sortOrder.contains("date_added")) {
                return sortOrder.replaceFirst("date_added", "datetaken");
            } else if (sortOrder.contains("file_size")) {
                return sortOrder.replaceFirst("file_size", "_size");
            } else if (sortOrder.contains("duration")) {
                return sortOrder.replaceFirst("duration", "duration");
            }
        }
        // return default
        return CAMERA_DEFAULT_SORT_ORDER;
    }

    /**
     * Creates a sequence PlaylistSeed.
     * @param context The context to use.
     * @return a sequence PlaylistSeed that matches CameraVideoCursor.create()
     */
    /*package*/ static PlaylistSeed createSequencePlaylistSeed(Context context) {

        // Mirrors the constructor so the play-all playlist matches the rows from
        // CameraVideoCursor.create() under the same sort setting.
        Uri uri = ExtendedVideoHelper.getExternalContentUri();
        String rawSelection = createSelection(context);
        UserSetting userSetting = UserSetting.getInstance(context);
        String sortOrder = userSetting.getCameraSortType().getSortOrder();
        String rawSortOrder = createSortOrder(sortOrder);

        return PlaylistSeed.createSequencePlaylistSeed(uri, "_id", "_data",
                rawSelection, null, rawSortOrder, 0, -1);
    }

}
