/*
 * Builds the stored intent that opens the TV transfer folder. It is a SHOW_CATEGORY action aimed
 * at the items URI of the odekake preset, with the plain-text type from resources. Its extras
 * start from the ODEKAKE category defaults and add resource ids for the title and empty-state
 * texts, plus a SHOW_DEVICES intent for the empty-state button. TvTransferFolder serialises the
 * result into each folder row.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.IntentHolder;

/**
 * Creates SHOW_CATEGORY Intent for TV transfer folder.
 */
public class TvTransferFolderShowIntent {
    /**
     * Creates SHOW_CATEGORY Intent for the TV transfer folder.
     * @param context the {@link Context}.
     * @return the ShowIntent for the TV transfer folder.
     */
    public static IntentHolder create(final Context context) {
        final Resources res = context.getResources();
        Uri uri = BrowserUris.Default.getItemsUri(
                PresetIdHolder.getInstance(context).getOdekakeVideo());
        String type = res.getString(R.string.mv_type_text_plain);
        // Supplies no data path and uses the folder title string as the title; it is passed to
        // createCategoryChildIntentExtras to build the base extras.
        BrowserValueCreator.FolderMetadataGetter metadataGetter =
                new BrowserValueCreator.FolderMetadataGetter() {

            @Override
            public String getData() {
                return null;
            }

            @Override
            public String getTitle() {
                return res.getString(R.string.tile_wireless_tv_program_transfer);
            }
        };

        Bundle extras = BrowserValueCreator.createCategoryChildIntentExtras(metadataGetter,
                BrowserValueCreator.MenuType.ODEKAKE);
        extras.putInt("key_title_res_id",
                R.string.tile_wireless_tv_program_transfer);
        extras.putInt("key_no_item_text",
                R.string.mv_db_row_no_items_longer_txt);
        extras.putInt("key_no_item_desc",
                R.string.mv_tv_transfer_no_item_sub_txt);
        extras.putInt("key_no_item_button_label",
                R.string.mv_drawer_home_network_txt);
        // The empty-state button fires this SHOW_DEVICES intent.
        extras.putParcelable("key_no_item_button_intent",
                new Intent("com.sonyericsson.video.action.SHOW_DEVICES"));

        IntentHolder intent = BrowserItemsCursorWrapper.createIntentHolder(
                "com.sonyericsson.video.action.SHOW_CATEGORY", type, uri.toString(), extras);
        return intent;
    }
}
