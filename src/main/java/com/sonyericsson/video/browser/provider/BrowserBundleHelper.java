/*
 * Static helpers, plus the extra keys that browser screens pass around. They convert a Bundle to
 * and from a byte array through Parcel marshalling, and rebuild an Intent from stored action,
 * type, data string, marshalled extras and flattened component name. createIntent reverses
 * createByteArrayFromBundle for its extras.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.player.PlaylistSeed;

/**
 * Final with a private constructor, so it is never instantiated and is used only through its
 * static members.
 */
public final class BrowserBundleHelper {

    public static final String KEY_IS_CATEGORY_CHILD = "key_is_category_child";

    public static final String KEY_CATEGORY_ID = "key_category_id";

    public static final String KEY_VIDEO_DB_ID = "key_video_db_id";

    public static final String KEY_TITLE_RES_ID = "key_title_res_id";

    public static final String KEY_SORT_MENU_INFO = "key_sort_menu_info";

    public static final String KEY_SORT_ORDER = "key_sort_order";

    public static final String KEY_ICON_RES = "key_icon_res";

    public static final String KEY_OPTION_MENU_MODE = "key_option_menu_mode";

    public static final String KEY_IS_NETWORK_USAGE = "key_is_network_usage";

    public static final String KEY_TITLE = "key_title";

    public static final String KEY_NO_ITEM_TEXT = "key_no_item_text";

    public static final String KEY_NO_ITEM_DESC = "key_no_item_desc";

    public static final String KEY_NO_ITEM_BUTTON_LABEL = "key_no_item_button_label";

    public static final String KEY_NO_ITEM_BUTTON_INTENT = "key_no_item_button_intent";

    public static final String KEY_FORCE_GRID_VIEW = "key_force_grid_view";

    public static final String KEY_BANNER_HIDE_TIME = "key_banner_hide_time";

    public static final String KEY_PROJECTION = "key_projection";

    public static final String KEY_SELECTION = "key_selection";

    public static final String KEY_SELECTION_ARGS = "key_selection_args";

    public static final String KEY_DELETE_URI = "key_delete_uri";

    public static final String KEY_DLNA_DEVICE_INFO = "key_dlna_device_info";

    public static final String KEY_DLNA_NETWORK_PATH = "key_dlna_network_path";

    public static final String KEY_DLNA_IS_DTCP_CONTENT = "key_dlna_dtcp_content";

    public static final String KEY_DLNA_ERROR_MESSAGE = "key_dlna_error_message";

    public static final String KEY_DLNA_ITEM_ID = "key_dlna_item_id";

    public static final String KEY_DLNA_AUTHORITY = "key_dlna_authority";

    /**
     * An empty or null action throws IllegalArgumentException. Every other part is optional and
     * set only when present.
     */
    public static Intent createIntent(String action, String type, String dataStr, byte[] extras,
                                      String componentName) {
        if (TextUtils.isEmpty(action)) {
            throw new IllegalArgumentException("Action not allowed to be empty.");
        }
        Intent intent = new Intent(action);
        // Uses setDataAndType because Intent.setData clears the type and setType clears the data;
        // calling them one after the other would lose the first value.
        if (!TextUtils.isEmpty(dataStr)) {
            intent.setDataAndType(Uri.parse(dataStr), type);
        } else if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
        if (extras != null) {
            Bundle bundle = createBundleFromByteArray(extras);
            bundle.setClassLoader(PlaylistSeed.class.getClassLoader());
            bundle.setClassLoader(BrowserSortMenuInfo.class.getClassLoader());
            intent.putExtras(bundle);
        }
        if (componentName != null) {
            // Expects the "package/class" form produced by ComponentName.flattenToString.
            ComponentName component = ComponentName.unflattenFromString(
                                                                    componentName);
            intent.setComponent(component);
        }
        return intent;
    }

    /**
     * Returns null for null input. The position is reset to 0 after unmarshall because
     * createFromParcel reads from the current position, which unmarshall leaves at the end.
     */
    public static Bundle createBundleFromByteArray(byte[] blob) {
        Bundle ret = null;
        if (blob != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(blob, 0, blob.length);
            parcel.setDataPosition(0);

            ret = Bundle.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }

        return ret;
    }

    /**
     * Returns null for null input. The bytes are the raw Parcel form, readable by
     * createBundleFromByteArray.
     */
    public static byte[] createByteArrayFromBundle(Bundle bundle) {
        byte[] ret = null;
        if (bundle != null) {
            Parcel parcel = Parcel.obtain();
            bundle.writeToParcel(parcel, 0);

            ret = parcel.marshall();
            parcel.recycle();
        }

        return ret;
    }

    /**
     * Bundles the intent parts through IntentHolder.Builder and returns its byte form.
     */
    static byte[] createIntentBlob(String action, String type, String uriStr, Bundle extras) {
        IntentHolder.Builder builder = new IntentHolder.Builder(action, uriStr);
        builder.setType(type);
        builder.setExtras(extras);
        return builder.build().getByteArray();
    }

    private BrowserBundleHelper() {
    }
}
