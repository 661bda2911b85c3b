package com.sonyericsson.video.browser.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes browser preset values to provider.
 *
 */
class BrowserPresetWriter {
    /**
     * An identifier for built-in drawable resources.
     */
    private static final String RES_TYPE_DRAWABLE = "drawable";

    /**
     * An identifier for built-in string resources.
     */
    private static final String RES_TYPE_STRING = "string";

    /**
     * Selection for excluding TV Series.
     */
    private static final String SELECTION_NO_TVSERIES = "tv_series IS NULL";

    /**
     * Writes preset values to BrowserProvider.
     *
     * @param provider BrowserProvider which should be used to insert preset
     *            values.
     * @throws IllegalArgumentException If provider is null.
     */
    static void write(BrowserProvider provider) {
        // Fails at once, before anything is inserted, so the provider never receives half of the
        // presets.
        if (provider == null) {
            throw new IllegalArgumentException("BrowserProvider not allowed to be null.");
        }
        // Collections are inserted before categories. Both value sets come from
        // provider.getContext().
        ContentValues[] collectionValueArray = createCollectionContentValuesArray(provider.getContext());
        provider.bulkInsert(BrowserUris.getCollectionsUri(), collectionValueArray);

        ContentValues[] categoryValueArray = createCategoryContentValuesArray(provider.getContext());
        provider.bulkInsert(BrowserUris.Default.getCategoriesUri(), categoryValueArray);
    }

    /**
     * Delete preset values from BrowserProvider.
     *
     * @param provider BrowserProvider which should be used to delete preset
     *            values.
     * @throws IllegalArgumentException If provider is null.
     */
    static void delete(BrowserProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("BrowserProvider not allowed to be null.");
        }
        // A null selection removes every row, preset or not, from both the collections and the
        // categories tables.
        provider.delete(BrowserUris.getCollectionsUri(), null, null);
        provider.delete(BrowserUris.Default.getCategoriesUri(), null, null);
    }

    /**
     * Converts the preset collection resources (titles, ids, availabilities
     * and related values) to an array of collection ContentValues.
     *
     * @param context Application context.
     * @return Created ContentValues array.
     */
    private static ContentValues[] createCollectionContentValuesArray(
            Context context) {

        Resources res = context.getResources();
        TypedArray titles = null;
        TypedArray noItemText = null;
        TypedArray noItemDesc = null;
        List<ContentValues> array = new ArrayList<ContentValues>();
        try {
            // Every array is read at the same index i, up to titles.length(). The int[] and
            // String[] arrays must have at least that many entries, or the loop throws
            // ArrayIndexOutOfBoundsException partway through and inserts nothing.
            titles = res.obtainTypedArray(R.array.browser_preset_collection_titles);

            // Resource IDs
            int[] ids = res.getIntArray(R.array.browser_preset_collection_ids);
            // availabilities
            int[] availabilities = res.getIntArray(R.array.browser_preset_collection_availabilities);

            // No item text
            noItemText = res.obtainTypedArray(R.array.browser_preset_collection_no_item_text);

            // No item description
            noItemDesc = res.obtainTypedArray(R.array.browser_preset_collection_no_item_description);

            // Google Analytics screen track
            String[] gaScreen = res.getStringArray(R.array.browser_preset_collection_screen);

            for (int i = 0; i < titles.length(); i++) {
                ContentValues val = new ContentValues();

                val.put("title", getString(context, titles, i));
                val.put("_id", ids[i]);
                val.put("availability", availabilities[i]);
                val.put("categories_uri", BrowserUris.getCategoriesUri(ids[i])
                        .toString());
                // The value is -1 when the entry at i is not a resource reference.
                val.put("no_item_text", noItemText.getResourceId(i, -1));
                val.put("no_item_description", noItemDesc.getResourceId(i, -1));
                val.put("screen_event_info", gaScreen[i]);
                array.add(val);

            }
        } finally {
            // The TypedArrays are recycled in finally so they are released even when the loop
            // throws. The null checks cover a failure that happens before a later array was
            // obtained.
            if (titles != null) {
                titles.recycle();
            }
            if (noItemText != null) {
                noItemText.recycle();
            }
            if (noItemDesc != null) {
                noItemDesc.recycle();
            }
        }

        return array.toArray(new ContentValues[] {});
    }

    /**
     * Converts the preset category resources (titles, ids, icons and related
     * values) to an array of category ContentValues.
     *
     * @param context Application context.
     * @return Created ContentValues array.
     */
    private static ContentValues[] createCategoryContentValuesArray(
            Context context) {

        Resources res = context.getResources();
        TypedArray titles = null;
        TypedArray iconRes = null;
        TypedArray intentActions = null;
        TypedArray intentTypes = null;
        TypedArray noItemText = null;
        TypedArray noItemDesc = null;
        TypedArray noItemButtonLabels = null;
        TypedArray headerBgImages = null;
        TypedArray shortcutButtonLabels = null;
        TypedArray shortcutButtonIntentActions = null;
        TypedArray shortcutButtonIntentTypes = null;
        List<ContentValues> array = new ArrayList<ContentValues>();
        try {
            // This is the same parallel-array rule as for collections: titles.length() sets the
            // number of rows, and every other array, including header_items, must be at least that
            // long.
            titles = res.obtainTypedArray(R.array.browser_preset_title);

            // Resource IDs
            int[] ids = res.getIntArray(R.array.browser_preset_id);
            // Group IDs
            int[] groupIds = res.getIntArray(R.array.browser_preset_group_id);
            // Availabilities
            int[] availabilities = res.getIntArray(R.array.browser_preset_availability);
            // Order in menus
            int[] orderInMenu = res.getIntArray(R.array.browser_preset_order_in_menu);
            // show in top
            int[] showInTop = res.getIntArray(R.array.browser_preset_show_in_top);
            // Icon resources
            iconRes = res.obtainTypedArray(R.array.browser_preset_icon_res);
            // Intent action
            intentActions = res.obtainTypedArray(R.array.browser_preset_intent_action);
            // Intent MIME type
            intentTypes = res.obtainTypedArray(R.array.browser_preset_intent_type);
            // Intent data
            String[] intentData = res.getStringArray(R.array.browser_preset_intent_data);
            // Header items
            long[] headerItems = readPresetHeaderItems(res);
            // Restrict offline access
            int[] restrictedOfflineAccess = res
                    .getIntArray(R.array.browser_preset_restricted_offline_access);
            // No item text for list view
            noItemText = res.obtainTypedArray(R.array.browser_preset_no_item_text);
            // No item description
            noItemDesc = res.obtainTypedArray(R.array.browser_preset_no_item_description);
            // Header overlap setting
            int[] allowHeaderOverlap = res
                    .getIntArray(R.array.browser_preset_allow_header_overlap);
            // Shortcut button label
            shortcutButtonLabels = res.obtainTypedArray(R.array.browser_preset_shortcut_button_label);

            // Shortcut button target preset IDs
            int[] shortcutIds = res.getIntArray(R.array.browser_preset_shortcut_button_preset_id);

            // Shortcut button intent action
            shortcutButtonIntentActions = res
                    .obtainTypedArray(R.array.browser_preset_shortcut_button_intent_action);

            // Shortcut button intent MIME type
            shortcutButtonIntentTypes = res
                    .obtainTypedArray(R.array.browser_preset_shortcut_button_intent_type);

            // Shortcut button intent data
            String[] shortcutButtonIntentData = res
                    .getStringArray(R.array.browser_preset_shortcut_button_intent_data);

            // No item button label
            noItemButtonLabels = res.obtainTypedArray(R.array.browser_preset_no_item_button_label);

            // No item button intent
            String[] noItemButtonActions = res.getStringArray(R.array.browser_preset_no_item_button_action);

            /** Header Background image */
            headerBgImages = res.obtainTypedArray(R.array.browser_preset_header_bg_image);

            /** Header view type */
            int[] headerViewType = res.getIntArray(R.array.browser_preset_header_view_type);

            /** Title view type */
            int[] titleViewType = res.getIntArray(R.array.browser_preset_header_title_type);

            /** GA event */
            String[] gaAction = res.getStringArray(R.array.browser_preset_ga_event_action);

            for (int i = 0; i < titles.length(); i++) {
                ContentValues val = new ContentValues();
                val.put("title", getString(context, titles, i));
                val.put("_id", ids[i]);
                val.put("availability", availabilities[i]);
                // Each category gets its items URI from its own preset id, so ids must be unique
                // for the rows to stay distinct.
                val.put("items_uri", BrowserUris.Default.getItemsUri(ids[i])
                        .toString());
                val.put("group_id", groupIds[i]);
                val.put("order_in_menu", orderInMenu[i]);
                val.put("show_in_top", showInTop[i]);
                // This may be null when the entry is empty or has an unsupported resource type.
                val.put("icon", blobFromTypedArrayImage(context, iconRes, i));
                // These are the extras a category is opened with. The shortcut branch below builds
                // the same extras for its target category, so changes here affect both.
                Bundle extras =
                        createShowCategoryExtras(ids[i], titles.getString(i), titles.getResourceId(i, -1),
                                iconRes.getResourceId(i, -1),
                                noItemText.getResourceId(i, -1), noItemDesc.getResourceId(i, -1), res);
                // This is null when the action is empty, so the category then has no intent.
                val.put("intent", createIntentBlob(intentActions.getString(i),
                        intentTypes.getString(i),
                        intentData[i],
                        extras));
                val.put("no_item_text", noItemText.getResourceId(i, -1));
                val.put("no_item_description", noItemDesc.getResourceId(i, -1));
                val.put("header_items", headerItems[i]);
                val.put("restricted_offline_access", restrictedOfflineAccess[i]);
                val.put("allow_header_overlap", allowHeaderOverlap[i]);
                val.put("no_item_button_label", noItemButtonLabels.getResourceId(i, -1));
                val.put("shortcut_button_label", shortcutButtonLabels.getString(i));
                byte[] shortcutButtonIntent;
                // If shortcutIds[i] matches a preset id, the button opens that category with
                // exactly the intent its own "intent" column holds. Otherwise the separate
                // shortcut action, type and data are used, with no extras. The first matching id
                // wins.
                int buttonIntentIdx = searchCategoryId(shortcutIds[i], ids);
                if (buttonIntentIdx >= 0) {
                    Bundle buttonIntentExtras = createShowCategoryExtras(ids[buttonIntentIdx], titles.getString(buttonIntentIdx), titles.getResourceId(
                            buttonIntentIdx,
                            -1), iconRes.getResourceId(buttonIntentIdx, -1),
                            noItemText.getResourceId(buttonIntentIdx, -1),
                            noItemDesc.getResourceId(buttonIntentIdx, -1),
                            res);

                    shortcutButtonIntent = createIntentBlob(intentActions.getString(buttonIntentIdx),
                            intentTypes
                                    .getString(buttonIntentIdx),
                            intentData[buttonIntentIdx],
                            buttonIntentExtras);
                } else {
                    // This also gives null when the shortcut action is empty.
                    shortcutButtonIntent = createIntentBlob(shortcutButtonIntentActions.getString(i),
                            shortcutButtonIntentTypes.getString(i), shortcutButtonIntentData[i], null);
                }
                val.put("shortcut_button_intent", shortcutButtonIntent);
                // Only the action is set; type, data and extras stay null.
                val.put("no_item_button_intent", createIntentBlob(noItemButtonActions[i], null, null,
                        null));
                val.put("header_bg_image", blobFromTypedArrayImage(context, headerBgImages, i));

                val.put("header_view_type", headerViewType[i]);
                val.put("title_view_type", titleViewType[i]);

                val.put("track_event_info", createTrackEventBlob(gaAction[i]));
                array.add(val);
            }
        } finally {
            if (titles != null) {
                titles.recycle();
            }
            if (iconRes != null) {
                iconRes.recycle();
            }
            if (intentActions != null) {
                intentActions.recycle();
            }
            if (intentTypes != null) {
                intentTypes.recycle();
            }
            if (noItemText != null) {
                noItemText.recycle();
            }
            if (noItemDesc != null) {
                noItemDesc.recycle();
            }
            if (noItemButtonLabels != null) {
                noItemButtonLabels.recycle();
            }
            if (shortcutButtonLabels != null) {
                shortcutButtonLabels.recycle();
            }
            if (shortcutButtonIntentActions != null) {
                shortcutButtonIntentActions.recycle();
            }
            if (shortcutButtonIntentTypes != null) {
                shortcutButtonIntentTypes.recycle();
            }
            if (headerBgImages != null) {
                headerBgImages.recycle();
            }
        }
        return array.toArray(new ContentValues[] {});
    }

    /**
     * Retrieves a localized string associated with the given index of the
     * TypedArray.
     *
     * @param context Application context.
     * @param ta TypedArray to retrieve a string from.
     * @param index the index value in the TypedArray.
     * @return The string value, or <code>null</code>.
     */
    private static String getString(Context context, TypedArray ta, int index) {
        // Using -1 as the default tells a resource reference apart from an inline literal.
        // References are resolved through VUBrandInformationAccessor; literals are returned as
        // written, or null.
        int resId = ta.getResourceId(index, -1);
        return (resId != -1) ? VUBrandInformationAccessor.getString(context, resId) : ta
                .getString(index);
    }

    /**
     * Retrieves an image associated with the given index of the TypedArray and
     * converts it to a byte array.
     *
     * @param context Application context.
     * @param ta TypedArray to retrieve a image from.
     * @param index the index in the TypedArray.
     * @return The converted byte array, or null.
     */
    private static byte[] blobFromTypedArrayImage(Context context, TypedArray ta,
            int index) {
        ImageResource bir = null;
        // A drawable reference becomes an icon through VUBrandInformationAccessor. A string
        // reference is resolved and its text used as an image URI. Any other resource type is
        // logged and yields null. An inline non-empty string is used directly as a URI.
        int resId = ta.getResourceId(index, -1);
        if (resId != -1) {
            String type = context.getResources().getResourceTypeName(resId);
            if (type.equals(RES_TYPE_DRAWABLE)) {
                bir = VUBrandInformationAccessor.getIcon(context, resId);
            } else if (type.equals(RES_TYPE_STRING)) {
                bir = new ImageResource.Builder()
                        .setImageUri(ta.getString(index)).build();
            } else {
                Logger.w("resource type " + type + " is not supported");
            }
        } else {
            String strVal = ta.getString(index);
            if (TextUtils.isEmpty(strVal) == false) {
                bir = new ImageResource.Builder().setImageUri(strVal).build();
            }
        }
        return bir != null ? BrowserValueCreator.createByteArrayFrom(bir) : null;
    }

    /**
     * Reads the header item values defined in the resources and returns an
     * array of bitfield values representing the strings.
     *
     * @param res a Resources object to access the values from.
     * @return a long[].
     */
    private static long[] readPresetHeaderItems(Resources res) {
        // The result has one entry per string in header_items, not per title, so this array must
        // be at least as long as the titles array.
        String[] parameters = res.getStringArray(R.array.browser_preset_header_items);
        long[] ret = new long[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            ret[i] = parseHeaderItemsPreset(parameters[i]);
        }
        return ret;
    }

    /**
     * Creates an Intent from the values given and returns is its serialized
     * form as a byte array.
     *
     * @param action Action of the Intent.
     * @param type Type of the Intent.
     * @param data Data of the Intent.
     * @param extras Extras of the Intent.
     * @return Byte array with the serialized component values, or null.
     */
    private static byte[] createIntentBlob(String action, String type, String data, Bundle extras) {
        //need to create an intent only in case the action is not empty
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        IntentHolder.Builder intentHolderBuilder = new IntentHolder.Builder(action, data);
        intentHolderBuilder.setType(type);
        intentHolderBuilder.setExtras(extras);
        return intentHolderBuilder.build().getByteArray();
    }

    /**
     * Parses a string representing a header item into the corresponding
     * BrowserHeaderItem value.
     *
     * @param string A string defining a BrowserHeaderItem.
     * @return A long integer representing the BrowserHeaderItem value.
     */
    private static long parseHeaderItemsPreset(String string) {
        // The "|" is escaped because split() takes a regex. Names are trimmed, and empty or
        // unknown names are skipped. For example, "A | |B" gives flag(A) | flag(B), and "" gives
        // 0. A repeated name changes nothing.
        String[] itemStrs = string.split("\\|");
        long ret = 0;
        for (String itemStr : itemStrs) {
            if (TextUtils.isEmpty(itemStr.trim()) == false) {
                BrowserHeaderItem item = BrowserHeaderItem.find(itemStr.trim());
                if (item != null) {
                    ret |= item.getFlag();
                }
            }
        }
        return ret;
    }

    /**
     * Creates a Bundle consisting of the values required to open a category
     * from the corresponding Intent. Custom values defined here include values
     * for a valid sort menu and option menu mode where applicable.
     *
     * @param id Id of the category.
     * @param title Title of the category.
     * @param titleResId Resource Id of the title string.
     * @param imageResId Resource Id of the category icon.
     * @param noItemTextResId Resource Id of the "no item" text.
     * @param noItemDescResId Resource Id of the "no item" description string.
     * @param res Resources values from which to extract the values.
     * @return Bundle containing the intent values.
     */
    private static Bundle createShowCategoryExtras(
            int id,
            String title,
            int titleResId,
            int imageResId,
            int noItemTextResId,
            int noItemDescResId,
            Resources res) {
        // Id, title resource id and the no-item ids (possibly -1) are always put. The title is put
        // only when non-empty, and the icon only when a resource id is known.
        Bundle bundle = new Bundle();
        bundle.putInt("key_category_id", id);
        bundle.putInt("key_title_res_id", titleResId);
        if (TextUtils.isEmpty(title) == false) {
            bundle.putString("key_title", title);
        }
        if (imageResId != -1) {
            ImageResource ir = new ImageResource.Builder().setImageResId(imageResId).build();
            bundle.putParcelable("key_icon_res", ir);
        }
        bundle.putInt("key_no_item_text", noItemTextResId);
        bundle.putInt("key_no_item_desc", noItemDescResId);
        //putting sort menu information
        if (id == res.getInteger(R.integer.browser_preset_id_camera_video)) {
            BrowserValueCreator.MenuType menuType = BrowserValueCreator.MenuType.CAMERA;
            BrowserSortMenuInfo sortMenuInfo = BrowserValueCreator.createSortMenuInfo(menuType);
            bundle.putParcelable("key_sort_menu_info", sortMenuInfo);
            int optionMenuMode = BrowserValueCreator.getOptionMenuMode(menuType);
            bundle.putInt("key_option_menu_mode", optionMenuMode);
        }
        // This category gets both a selection that leaves out TV series and a title sort order.
        if (id == res.getInteger(R.integer.browser_preset_id_vu_my_videos)) {
            bundle.putString("key_selection", SELECTION_NO_TVSERIES);
            bundle.putString("key_sort_order", "title COLLATE LOCALIZED ASC");
        }
        if (id == res.getInteger(R.integer.browser_preset_id_vu_new_release)
                || id == res.getInteger(R.integer.browser_preset_id_vu_my_videos)
                || id == res.getInteger(R.integer.browser_preset_id_internal_memory)) {
            bundle.putString("key_sort_order", "title COLLATE LOCALIZED ASC");
        }
        if (id == res.getInteger(R.integer.browser_preset_id_histroy)) {
            int optionMenuMode = BrowserValueCreator.getOptionMenuMode(BrowserValueCreator.MenuType.HISTORY);
            bundle.putInt("key_option_menu_mode", optionMenuMode);
        }
        return bundle;
    }

    /**
     * Finds index of the id in the given array of ids.
     *
     * @param id Id value to look up.
     * @param ids Array of ids from which id is searched.
     * @return Index of the id value, or -1.
     */
    private static int searchCategoryId(int id, int[] ids) {
        // This is a linear search. The first match is returned, or -1 when the id is absent, which
        // makes the caller use the explicit shortcut intent.
        for (int i = 0; i < ids.length; i++) {
            if (id == ids[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates a byte[] containing bundle of TrackEvent values. If the showInTop
     * value is 0 or the gaAction is not defined, null is returned.
     *
     * @param context Application context.
     * @param showInTop Show in top value.
     * @param gaAction Server tracking information.
     * @return Byte array containing bundle of TrackEvent values, or null.
     */
    private static byte[] createShowEventBlob(Context context, int showInTop, String gaAction) {
        if ((showInTop == 0) || TextUtils.isEmpty(gaAction)) {
            return null;
        }

        Bundle showEvent = new Bundle();
        showEvent.putString("bundle_key_track_event_type",
                context.getString(R.string.category_browser_home));
        showEvent.putString("bundle_key_track_event_action", gaAction);
        showEvent.putString("bundle_key_track_event_label", "");
        showEvent.putLong("bundle_key_track_event_value", 0);

        return BrowserValueCreator.createByteArrayFrom(showEvent);
    }

    /**
     * Creates a byte[] containing Track Event bundle for give Google Analytics
     * event action.
     *
     * @param gaAction GA event. If empty or null, this method returns null.
     * @return Byte array containing the bundle of TrackEvent values, or null.
     */
    private static byte[] createTrackEventBlob(String gaAction) {
        // The event type and label are empty strings and the value is 0; only the action varies.
        if (TextUtils.isEmpty(gaAction)) {
            return null;
        }

        Bundle showEvent = new Bundle();
        // Google Analytics event
        showEvent.putString("bundle_key_track_event_type", "");
        showEvent.putString("bundle_key_track_event_action", gaAction);
        showEvent.putString("bundle_key_track_event_label", "");
        showEvent.putLong("bundle_key_track_event_value", 0);

        return BrowserValueCreator.createByteArrayFrom(showEvent);
    }

    /**
     * Creates a byte[] containing Google Analytics Screen Tracker bundle for
     * give tracker name.
     *
     * @param context Application Context.
     * @param screen Tracker name for Google Analytics.
     * @return Byte array containing the bundle, or null.
     */
    private static byte[] createScreenEvent(Context context, String screen) {
        if (TextUtils.isEmpty(screen)) {
            return null;
        }

        Bundle screenEvent = new Bundle();
        screenEvent.putString("bundle_key_track_screen", screen);

        return BrowserValueCreator.createByteArrayFrom(screenEvent);
    }

}
