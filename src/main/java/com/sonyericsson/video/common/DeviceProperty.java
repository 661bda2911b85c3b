package com.sonyericsson.video.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;

import com.sonyericsson.video.R;
import com.velnenor.audioeffect.ClearAudioPlus;

import java.util.Locale;

/**
 * Utility to get some device properties.
 */
public final class DeviceProperty {

    /**
     * Compared with smallestScreenWidthDp, so a device counts as a tablet only if its narrower
     * side is at least 800dp.
     */
    private static final int TABLET_SCREEN_DP = 800;
    private static final String NPAM2_LIBRARY_NAME = "com.draratro.snei.amsharedlib";
    private static final String VU_LIBRARY_NAME = "com.draratro.snei.vu.api.install";
    private static final String SOMC_WALL_APP_PKG_NAME = "com.velnenor.cta";

    /**
     * Whether the device is tablet.
     *
     * @param resources The resources.
     * @return If the device is tablet, true. Otherwise, false.
     */
    public static boolean isTablet(Resources resources) {
        if (resources == null) {
            throw new IllegalArgumentException("resources is not allowed to be null");
        }

        // smallestScreenWidthDp does not change on rotation, so the result is the same in portrait
        // and landscape.
        return resources.getConfiguration().smallestScreenWidthDp >= TABLET_SCREEN_DP;
    }

    /**
     * Whether the build is Jelly Bean MR2 or later.
     * @return If the build is Jelly Bean MR2 or later, true. Otherwise, false.
     */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Whether the build is KitKat.
     * @return If the build is KitKat, true. Otherwise, false.
     */
    public static boolean isKitKat() {
        // This is an exact match: only KitKat itself returns true, unlike isKitKatOrLater.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the build is KitKat or later.
     * @return If the build is KitKat or later, true. Otherwise, false.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the build is Lollipop or later.
     * @return If the build is Lollipop or later, true. Otherwise, false.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether the build is M or later.
     * @return If the build is M or later, true. Otherwise, false.
     */
    public static boolean isMOrLater() {
        return MAPIWrapper.isMOrLater();
    }

    /**
     * Whether the immersive mode is supported.
     * @return True if the immersive mode is supported, false otherwise.
     */
    public static boolean isImmersiveModeSupported() {
        // Uses the same threshold as isKitKatOrLater.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Checks if the physical menu button exists.
     * @param context The context.
     * @return True if the physical menu button exists, false otherwise.
     */
    public static boolean hasHWMenuKey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Whether VU is supported.
     * @param context The context.
     * @return True if VU is supported, false otherwise.
     */
    public static boolean isVuSupported(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        boolean ret = false;

        // Only an exact library name counts, ignoring case, so longer names or prefixes do not
        // match. The first match ends the scan.
        final PackageManager pm = context.getPackageManager();
        final String[] libraryNames = pm.getSystemSharedLibraryNames();
        for (String name : libraryNames) {
            if (VU_LIBRARY_NAME.equalsIgnoreCase(name)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Whether NPAM2 is supported.
     * @param context The context.
     * @return True if NPAM2 is supported, false otherwise.
     */
    public static boolean isNpam2Supported(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is not allowed to be null");
        }

        boolean ret = false;

        // Same matching rule as isVuSupported, applied to NPAM2_LIBRARY_NAME.
        final PackageManager pm = context.getPackageManager();
        final String[] libraryNames = pm.getSystemSharedLibraryNames();
        for (String name : libraryNames) {
            if (NPAM2_LIBRARY_NAME.equalsIgnoreCase(name)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * ClearAudio+ can be enable or disable by global setting.
     * @param context The context.
     * @return true if ClearAudio+ is enable, false otherwise
     */
    public static boolean isClearAudioPlusEnable(Context context) {
        boolean result = false;
        // ClearAudioPlus is created only when the platform API is available. Otherwise the result
        // stays false.
        if (PlatformApi.CLEAR_AUDIO_PLUS.isAvailable()) {
            ClearAudioPlus clearAudioPlus = new ClearAudioPlus(context);
            result = clearAudioPlus.isGlobalSetting();
        }
        return result;
    }

    /**
     * Whether the build is user.
     * @return If the build is user, true. Otherwise, false.
     */
    public static boolean isUserBuild() {
        // A fixed locale keeps the lower-casing independent of the device language. "USER" and
        // "user" both match.
        return Build.TYPE.toLowerCase(Locale.ENGLISH).equals("user");
    }

    /**
     * checks Media DRM Marlin availability.
     * @return true when Media DRM Marlin is supported, otherwise false.
     */
    public static boolean isMediaDrmMarinSupported() {
        // MediaDrm needs Jelly Bean MR2. The version check comes first, so older builds never
        // reach the Marlin check.
        if (!isJellyBeanMr2OrLater()) {
            return false;
        }
        return DrmInfoRetriever.isMarlinSupported();
    }

    /**
     * Whether it is Red Phone.
     * @param context Context
     * @return true when it is the Red Phone
     */
    public static boolean isRedPhone(Context context) {
        // If MediaDrm retrieval succeeded, this is false only for key type "TEST". Otherwise it
        // falls back to DrmManagerClient and is false only for KeyType.TEST. A null MediaDrm key
        // type is not "TEST", so it gives true.
        boolean result = true;
        DrmInfoRetriever drmInfoRetriever = DrmInfoRetriever.getInstanceForMarlin();
        boolean isMediaDrmRetrieve = drmInfoRetriever.isMediaDrmRetrieve();
        if (isMediaDrmRetrieve && !"TEST".equals(drmInfoRetriever.getKeyType())) {
            result = true;
        } else if (!isMediaDrmRetrieve) {
            DrmManagerClientInfoRetriever drmClientRetriever = DrmManagerClientInfoRetriever
                    .newInstance(context);
            if (DrmManagerClientInfoRetriever.KeyType.TEST.equals(drmClientRetriever.getKeyType())) {
                result = false;
            } else {
                result = true;
            }
        } else {
            // Reached only when MediaDrm retrieval succeeded and the key type is "TEST".
            result = false;
        }
        return result;
    }

    /**
     * Indicates whether Somc Wall Application is exist or not.
     * @param context the context
     * @return true, if Somc Wall APP is existed, otherwise false.
     */
    public static boolean isSomcWallAppExist(Context context) {
        // A null context returns false here instead of throwing, unlike the other checks in this
        // class.
        if (context == null) {
            return false;
        }
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0: only whether the package resolves matters. NameNotFoundException means it
            // is not installed.
            ApplicationInfo info = pm.getApplicationInfo(SOMC_WALL_APP_PKG_NAME, 0);
            if (info != null) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }
        return ret;
    }

    /**
     * Indicates whether accessibility setting is TalkBack of not.
     * @param context the context
     * @return true, if accessibility setting is TalkBack, otherwise false.
     */
    public static boolean isTalkBackOn(Context context) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration is the signal used here, so any service that turns it on gives true.
        return am.isTouchExplorationEnabled();
    }

    /**
     * Indicates whether Navigation Bar is at the bottom or not.
     * @param resources - An application's Resources object
     * @return true, if Navigation Bar is at the bottom, false otherwise.
     */
    public static boolean isNavigationBarBottom(Resources resources) {
        if (resources == null) {
            throw new IllegalArgumentException("resources is not allowed to be null");
        }

        // A width of zero means the bar is not on a side, so it is taken to be at the bottom.
        int navigationBarWidth = resources.getDimensionPixelSize(R.dimen.navigation_bar_width);
        return navigationBarWidth == 0;
    }
}
