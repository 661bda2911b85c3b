/*
 * Central source of environment and device settings for the plugin, built once per process through
 * getInstance. The NP environment comes from string resources chosen by build type and by whether
 * the Marlin DRM key type is "LIVE". Outside user builds, values saved in DebugModeSettings can
 * override it and the country code, and can turn off geo-filtering. The Kamaji environment and
 * isTestNpEnv are both derived from getNpEnv. Other getters read screen size, SIM or locale
 * country, and string or integer resources through ResUtil.
 */
package com.sonyericsson.video.vuplugin.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.sonyericsson.video.vuplugin.ResUtil;
import com.sonyericsson.video.vuplugin.drm.DrmInfoRetriever;

import java.util.Locale;

public class VUConfig {

    public static final String NP_ENV_NP = "np";

    public static final String NP_ENV_MGMT = "mgmt";

    public static final String NP_ENV_E1 = "e1-np";

    public static final String NP_ENV_E2 = "e2-np";

    public static final String KAMAJI_ENV_NP = "np";

    public static final String KAMAJI_ENV_E1 = "e1-np";

    public static final String KAMAJI_ENV_E2 = "e2-np";

    public static final String KAMAJI_ENV_D1 = "d1-np";

    private static final String DEFAULT_NP_ENV = NP_ENV_NP;

    private static final String DEFAULT_KAMAJI_ENV = KAMAJI_ENV_NP;

    private static final String KEYTYPE_LIVE = "LIVE";

    private static final String DEFAULT_XMEDIA_INFO = "XPERIA/480x854";

    private static final String PACKAGE_NAME_VUC = "com.draratro.snei.vu";

    private static VUConfig sInstance;

    private final Context mContext;

    private VUConfig(Context context) {
        mContext = context;
    }

    /**
     * Creates DebugModeSettings before this instance so its snapshot uses the same context. Only
     * the first call checks or keeps the context; later calls ignore it.
     */
    public static synchronized VUConfig getInstance(Context context) {
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("context cannot be null.");
            }
            DebugModeSettings.getInstanceSync(context);
            sInstance = new VUConfig(context);
        }
        return sInstance;
    }

    /**
     * Only a build whose type is exactly "user" counts as commercial, and every debug override in
     * this class is skipped in that mode.
     */
    public static boolean commercialMode() {
        boolean isCommercialMode = false;
        if (Build.TYPE.equals("user")) {
            isCommercialMode = true;
        }
        return isCommercialMode;
    }

    public boolean isLocatedInVuc() {
        boolean inVuc = false;
        if (PACKAGE_NAME_VUC.equals(mContext.getPackageName())) {
            inVuc = true;
        }
        return inVuc;
    }

    /**
     * Checks whether the system shared library "com.draratro.snei.amsharedlib" is available.
     * 
     * @return true if the shared library is found, false otherwise.
     */
    public boolean isNpamSupported() {
        boolean enabled = false;
        PackageManager pm = mContext.getPackageManager();
        String[] libraryNames = pm.getSystemSharedLibraryNames();
        for (String name : libraryNames) {
            if ("com.draratro.snei.amsharedlib".equalsIgnoreCase(name)) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    /**
     * Get np environment.
     * 
     * @return the np environment, e.g. {@link #NP_ENV_NP}, {@link #NP_ENV_E1},
     *         {@link #NP_ENV_E2} or {@link #NP_ENV_MGMT}
     */
    public String getNpEnv() {
        // A build type other than eng, userdebug or user keeps the default "np". Outside
        // commercial mode, a non-empty debug value replaces the resource value.
        String npEnv = DEFAULT_NP_ENV;

        String variant = Build.TYPE.toLowerCase(Locale.ENGLISH);

        // init default np env
        if (isRedPhone()) {
            if (variant.equals("eng")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_eng");
            } else if (variant.equals("userdebug")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_userdebug");
            } else if (variant.equals("user")) {
                npEnv = ResUtil.getString(mContext, "np_env_red_user");
            }
        } else {
            if (variant.equals("eng")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_eng");
            } else if (variant.equals("userdebug")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_userdebug");
            } else if (variant.equals("user")) {
                npEnv = ResUtil.getString(mContext, "np_env_brown_user");
            }
        }

        // override np env by debug settings.
        if (!commercialMode()) {
            String debugEnv = DebugModeSettings.getInstanceSync(mContext).getNpEnv();
            if (!TextUtils.isEmpty(debugEnv)) {
                npEnv = debugEnv;
            }
        }
        return npEnv;
    }

    /**
     * Get kamaji environment.
     * 
     * @return {@link #KAMAJI_ENV_NP}, {@link #KAMAJI_ENV_E1} or {@link #KAMAJI_ENV_E2}
     */
    public String getKamajiEnv() {
        // Kamaji does not support mgmt environment.
        String kamajiEnv = DEFAULT_KAMAJI_ENV;

        // Only e1-np and e2-np map to their own Kamaji values. np, mgmt and any other string fall
        // back to the np default, so KAMAJI_ENV_D1 is never returned here.
        String npEnv = getNpEnv();
        if (!NP_ENV_NP.equals(npEnv)) {
            if (NP_ENV_E1.equals(npEnv)) {
                kamajiEnv = KAMAJI_ENV_E1;
            } else if (NP_ENV_E2.equals(npEnv)) {
                kamajiEnv = KAMAJI_ENV_E2;
            }
        }
        return kamajiEnv;
    }

    /**
     * The device counts as red only when the Marlin key type equals "LIVE" exactly; a null or any
     * other key type gives false.
     */
    private boolean isRedPhone() {
        boolean res = true;

        DrmInfoRetriever info = DrmInfoRetriever.getInstanceForMarlin();

        String keyType = info.getKeyType();

        if (!KEYTYPE_LIVE.equals(keyType)) {
            res = false;
        }

        return res;
    }

    /**
     * Get the value of "XMediaInfo" from the screen resolution.
     */
    public String getXMediaInfo() {
        // The x_media_info format gets the short side first, then the long side. A 1080x1920
        // portrait screen and a 1920x1080 landscape screen both give ("1080", "1920"). Without a
        // window manager or display, the result is "XPERIA/480x854".
        String xMediaInfo = DEFAULT_XMEDIA_INFO;

        WindowManager wm =
                (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return xMediaInfo;
        }

        Display disp = wm.getDefaultDisplay();
        if (disp == null) {
            return xMediaInfo;
        }

        Point point = new Point();
        // Set width of XMediaInfo so short side.
        disp.getSize(point);
        int width = point.x;
        int height = point.y;
        String format = ResUtil.getString(mContext, "x_media_info");
        if (width < height) {
            xMediaInfo = String.format(format, String.valueOf(width), String.valueOf(height));
        } else {
            xMediaInfo = String.format(format, String.valueOf(height), String.valueOf(width));
        }

        return xMediaInfo;
    }

    /**
     * GeoFilter is disabled only when not in commercial mode and the debug setting
     * ignore_geo_filter is enabled.
     * 
     * @return It returns true if geo-filter is available.
     */
    public boolean geoFilterEnabled() {
        boolean enabled = true;
        if (!commercialMode()) {
            DebugModeSettings debugSettings = DebugModeSettings.getInstanceSync(mContext);
            if (debugSettings.getIgnoreGeoFilterSetting()) {
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * Uses the upper-cased SIM country, or the debug country outside commercial mode. When that is
     * null or empty, it falls back to the default locale's country.
     */
    public String getCountryCode() {
        String country = getSimCountryCode();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }

        return country;
    }

    /**
     * Returns null when there is no telephony service. An empty SIM ISO stays empty unless a debug
     * country replaces it.
     */
    private String getSimCountryCode() {
        TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (telManager == null) {

            return null;
        }

        String country = telManager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
        if (!commercialMode()) {
            String debugCountry = DebugModeSettings.
                    getInstanceSync(mContext).getCountryCode();
            if (!TextUtils.isEmpty(debugCountry)) {
                country = debugCountry;
            }
        }

        return country;
    }

    public String getGlobalSettingsCategoryId() {
        return ResUtil.getString(mContext, "nsx_global_settings");
    }

    public String getStoreConfigCategoryId() {
        return ResUtil.getString(mContext, "nsx_store_config");
    }

    public int[] getBannerSpaceIds() {
        return ResUtil.getIntArray(mContext, "nsx_space_id_banner");
    }

    public String getServiceId() {
        return ResUtil.getString(mContext, "service_id");
    }

    public String getServiceIdForKamaji() {
        return ResUtil.getString(mContext, "service_id_for_kamaji");
    }

    /**
     * Long.decode accepts decimal, "0x"/"#" hex or leading-zero octal text, and throws
     * NumberFormatException if the resource holds anything else.
     */
    public long getPlatformId() {
        final String platformId = ResUtil.getString(mContext, "platform_id");
        return Long.decode(platformId);
    }

    /**
     * Returns true for any environment other than np or mgmt, including null or a debug value.
     */
    public boolean isTestNpEnv() {
        boolean ret = true;

        final String npEnv = getNpEnv();
        if (NP_ENV_NP.equals(npEnv) || NP_ENV_MGMT.equals(npEnv)) {
            ret = false;
        }

        return ret;

    }
}
