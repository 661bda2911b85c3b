/*
 * Chooses brand-dependent strings, icons and service names from a brand version read from the VU
 * package's manifest metadata. Every public method first calls init, which reads the version into
 * a static field the first time it is needed. A version of 1 or more selects the new brand;
 * anything lower selects the old one.
 */
package com.sonyericsson.video.vu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;

public final class VUBrandInformationAccessor {

    public static final int VU_NEW_BRAND_VERSION = 1;

    public static final String KEY_VU_BRAND_VERSION = "com.draratro.snei.vu.brand.VERSION";

    /**
     * -1 means not yet read. Once set, the value is kept as long as the class stays loaded and is
     * not read again.
     */
    private static int sVersion = -1;

    private VUBrandInformationAccessor() {
    }

    /**
     * Any version from 1 up counts here, as it does in getString and getServiceName.
     */
    public static boolean isVuNewBrandVersion(Context context) {
        init(context);
        return sVersion >= VU_NEW_BRAND_VERSION;
    }

    public static String getString(Context context, int stringResId) {
        init(context);
        int resId;
        switch (stringResId) {
            // Either store-row id maps to the variant for the current brand, so callers may pass
            // either one. For example, with version 0 the new-brand id turns into the old one.
            // Other ids pass through unchanged.
            case R.string.mv_db_row_store_txt:
            case R.string.mv_db_row_psv_store_txt:
                if (sVersion >= VU_NEW_BRAND_VERSION) {
                    resId = R.string.mv_db_row_psv_store_txt;
                } else {
                    resId = R.string.mv_db_row_store_txt;
                }
                break;
            default:
                resId = stringResId;
        }
        return context.getString(resId);
    }

    public static ImageResource getIcon(Context c, int type) {
        init(c);

        return VUIconAccessor.getIcon(type, sVersion);
    }

    public static byte[] getIconByteArray(Context c, int type) {
        ImageResource data = getIcon(c, type);
        // A null icon from the icon accessor gives null here rather than an exception.
        return data == null ? null : data.getByteArray();
    }

    private static void init(Context c) {
        if (c == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        if (sVersion == -1) {
            sVersion = getVUBrandVersion(c);
        }
    }

    private static int getVUBrandVersion(Context context) {

        // 0 is the fallback when the package or its metadata is missing. Bundle.getInt also
        // returns 0 for an absent key, so all these cases count as the old brand.
        int result = 0;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    "com.draratro.snei.vu", PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                result = ai.metaData.getInt(KEY_VU_BRAND_VERSION);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // VUプラグインがインストールされていないのでデフォルト値を戻り値とする
        }
        return result;
    }

    public static String getServiceName(Context c, boolean isShortName) {
        init(c);

        String brandName;
        // The new brand picks the short or long name. The old brand has one name and ignores
        // isShortName.
        if (sVersion >= VU_NEW_BRAND_VERSION) {
            if (isShortName) {
                brandName = c.getString(R.string.app_name_ps_video);
            } else {
                brandName = c.getString(R.string.app_name_playstation_video);
            }
        } else {
            brandName = c.getString(R.string.tile_video_unlimited);
        }
        return brandName;
    }

}
