/*
 * Builds and maintains the library folder entry for TV program transfer items, which are the items
 * of the odekake video preset. insert gathers one folder-store row and writes it through the
 * provider: a title, a count of all items, a count of items whose download_state is '5', a stored
 * SHOW_CATEGORY intent, the category's availability and a tracking bundle. It then reports the
 * second count as a custom tracking dimension. queryContents returns the items themselves, and
 * FOLDER_VALUE_CREATOR controls how the folder is shown, offering play-all only when the stored
 * available count is above zero. Every count and lookup opens and closes its own cursor.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.dlna.OdekakeDataHelper;
import com.sonyericsson.video.tracker.CustomDimension;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

class TvTransferFolder implements FolderStoreUpdater.Folder {

    /**
     * Writes a single folder row whose _id is the given id, and returns 1 whatever provider.insert
     * returns.
     */
    @Override
    public int insert(final BrowserProvider provider, final long id) {
        Context context = provider.getContext();
        Resources res = context.getResources();
        String title = res.getString(R.string.tile_wireless_tv_program_transfer);
        int type = res.getInteger(R.integer.browser_folder_type_tv_transfer);
        byte[] thumbnail = BrowserValueCreator.createByteArrayFrom(
                new ImageResource.Builder()
                .setImageResId(R.drawable.mv_library_folder_default_thumbnail_icn)
                .build());

        ContentValues val = new ContentValues();
        val.put("_id", Long.valueOf(id));
        val.put("path", TV_TRANSFER_PATH);
        val.put("title", title);
        // Counts every item of the preset with no selection, so items in any download state are
        // included.
        val.put("num_of_contents", getNumOfAllContents(context));
        val.put("intent", createIntentBlob(context));
        val.put("type", type);
        val.put("thumbnail", thumbnail);
        // Copied from the preset's row in the categories table; it is 0 when that row is missing.
        val.put("availability", getAvailability(provider));
        val.put("track_event_info",
                BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context)));
        // Only items whose download_state equals '5' count here; for example, with 7 items of
        // which 3 are in that state, num_of_contents is 7 and this value is 3.
        int availableContents = getNumOfContents(context, "download_state='5'");

        // FOLDER_VALUE_CREATOR later reads this column from the folder cursor to decide whether
        // play-all is offered.
        val.put("number_of_available_contents", availableContents);

        provider.insert(FolderStore.getFolderStoreUri(), val);

        // The same available count is sent as a string, so 3 is sent as "3".
        EasyTrackerWrapper.getInstance().setCustomDimension(CustomDimension.CUSTOM_VARIABLE_NUM_OF_ODEKAKE,
                Integer.toString(availableContents));

        return 1;
    }

    private int getNumOfAllContents(Context context) {
        return getNumOfContents(context, null);
    }

    /**
     * Opens a cursor only to read its row count and returns 0 when the query yields null. The
     * finally block closes the cursor even if getCount throws.
     */
    private int getNumOfContents(Context context, String selection) {
        int num = 0;
        Cursor cursor = null;
        try {
            cursor = queryOdekakeVideo(context, selection);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * Ignores folderIdCursor and applies no selection, so every preset item is returned in the
     * caller's sortOrder, and the query can be cancelled through cancellationSignal.
     */
    @Override
    public Cursor queryContents(final Context context, final Cursor folderIdCursor,
            final String sortOrder, final CancellationSignal cancellationSignal) {
        return queryOdekakeVideo(context, sortOrder, cancellationSignal, null);
    }

    /**
     * Used by the counting path: it applies the user's chosen odekake sort type and passes no
     * cancellation signal.
     */
    private Cursor queryOdekakeVideo(final Context context, final String selection) {
        String sortOrder = UserSetting.getInstance(context).getOdekakeSortType().getSortOrder();
        return queryOdekakeVideo(context, sortOrder, null, selection);
    }

    /**
     * Both the public query and the counting queries end here; this one reads all columns from the
     * items URI of the odekake preset through the content resolver.
     */
    private Cursor queryOdekakeVideo(final Context context,
            final String sortOrder, final CancellationSignal cancellationSignal,
            final String selection) {
        Uri uri = BrowserUris.Default
                .getItemsUri(PresetIdHolder.getInstance(context).getOdekakeVideo());
        return context.getContentResolver().query(uri, null, selection, null,
                sortOrder, cancellationSignal);
    }

    @Override
    public InternalMemoryCursor.FolderValueCreator getFolderValueCreator() {
        return FOLDER_VALUE_CREATOR;
    }

    /**
     * Looks up the preset's own row in the categories URI by its _id; if the cursor is null or
     * empty, availability stays 0.
     */
    private int getAvailability(final BrowserProvider provider) {
        Cursor cursor = null;
        int availability = 0;
        try {
            cursor = provider.query(
                    BrowserUris.Default.getCategoriesUri(), PROJECTION,
                    "_id=" + PresetIdHolder.getInstance(provider.getContext())
                            .getOdekakeVideo(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                availability = cursor.getInt(cursor.getColumnIndex("availability"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return availability;
    }

    /**
     * Serialises the SHOW_CATEGORY intent from TvTransferFolderShowIntent into bytes for the row's
     * intent column.
     */
    private static byte[] createIntentBlob(Context context) {
        return TvTransferFolderShowIntent.create(context).getByteArray();
    }

    /**
     * The bundle holds only the screen name, taken from the category_odekake string and stored
     * under bundle_key_track_screen.
     */
    private Bundle createTrackEvent(Context context) {
        return createTrackEventBundle(context.getResources().getString(R.string.category_odekake));
    }

    private Bundle createTrackEventBundle(String screen) {
        Bundle ret = new Bundle();
        ret.putString("bundle_key_track_screen", screen);
        return ret;
    }

    private static final String TV_TRANSFER_PATH = "TV_transfer";

    private static final String[] PROJECTION = {
            "_id",
            "availability",
    };

    /**
     * A single shared creator returned for every folder; it reads only the context and folder
     * cursor passed to each call.
     */
    private static final InternalMemoryCursor.FolderValueCreator FOLDER_VALUE_CREATOR =
            new InternalMemoryCursor.DefaultFolderValueCreator() {

                // Folder tiles use the square thumbnail layout.
                @Override
                public int getViewType(final Context context, final Cursor folderCursor) {
                    return BrowserColumns.Item.ViewType.SQUARE_THUMBNAIL;
                }

                // No separate action button icon is supplied.
                @Override
                public byte[] getActionButtonIcon(
                        final Context context, final Cursor folderCursor) {
                    return null;
                }

                // Returns a START_PLAYBACK blob with play-all extras when the folder row has at
                // least one available item, and null otherwise.
                @Override
                public byte[] createButtonIntent(
                        final Context context, final Cursor folderCursor) {
                    byte[] bs = null;
                    if (getNumOfContents(folderCursor) > 0) {
                        Bundle bundle = createPlayAllIntentExtras(context);
                        bs = BrowserItemsCursorWrapper
                                .convertToIntentBlob("com.sonyericsson.video.action.START_PLAYBACK",
                                        null, null, bundle);
                    }
                    return bs;
                }

                // Adds one play-all menu entry under the same condition as the button intent. It
                // returns null, not an empty menu, when no items are available.
                @Override
                public BrowserContextMenuInfo createContextMenuInfo(
                        final Context context, final Cursor folderCursor) {
                    BrowserContextMenuInfo info = null;
                    if (getNumOfContents(folderCursor) > 0) {
                        info = new BrowserContextMenuInfo();
                        Bundle bundle = createPlayAllIntentExtras(context);
                        byte[] playAllExtras = BrowserBundleHelper
                                .createByteArrayFromBundle(bundle);
                        Resources res = context.getResources();
                        info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAYBACK_ALL,
                                res.getString(R.string.mvp_playmode_sequence_txt), true,
                                "com.sonyericsson.video.action.START_PLAYBACK", null,
                                null, playAllExtras);
                    }
                    return info;
                }

                // CENTER places the image in the middle of the view without scaling it.
                @Override
                public String getThumbnailScale(final Context context, final Cursor folderCursor) {
                    return ImageView.ScaleType.CENTER.name();
                }

                // Reads the count that insert stored, from the current row; the cursor must
                // already be on a row that has this column.
                private int getNumOfContents(Cursor folderCursor) {
                    return folderCursor.getInt(folderCursor
                            .getColumnIndex("number_of_available_contents"));
                }

                // The button and the menu entry both use these extras, so both start the same
                // sequence playlist.
                private Bundle createPlayAllIntentExtras(Context context) {
                    return BrowserValueCreator.createPlayAllIntentExtras(
                            OdekakeDataHelper.createSequencePlaylistSeed(context), false);
                }
            };
}
