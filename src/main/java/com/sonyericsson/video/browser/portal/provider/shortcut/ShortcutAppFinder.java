/*
 * Finds installed activities that answer the shortcut-tile intent and turns each one into a
 * ShortcutAppInfo. getShortcutAppInfoList resolves the intent, drops entries with incomplete
 * activity data and keeps only approved packages. It then hands each component, flattened to a
 * string, to createShortcutAppInfo. That method resolves the component again, requires the
 * tile-access permission and reads title and icon resource ids from the activity's metadata. If
 * the metadata names another installed application that is also approved, that application's label
 * and icon replace them. The only shared state is the two static prefix lists, filled once by the
 * static block.
 */
package com.sonyericsson.video.browser.portal.provider.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides information about Shortcut apps.
 *
 * Provides information that is stored in Shortcuts.
 *
 */
public final class ShortcutAppFinder {

    /**
     * getPreloadedDataPackages scans these three directories and merges the package names of every
     * archive found into one set.
     */
    private static final String OEM_DELETABLE_APPLICATION_PATH = "oem/deletable-app";
    private static final String SYSTEM_CUSTOMIZATION_APPLICATION_PATH =
            "system/etc/customization/applications";
    private static final String SYSTEM_PRODUCT_APPLICATION_PATH =
            "system/etc/product/applications";

    private static final String DOCOMO_PACKAGENAME_PREFIX1 = "com.nttdocomo";
    private static final String DOCOMO_PACKAGENAME_PREFIX2 = "jp.co.nttdocomo";
    private static final String TVS_PACKAGENAME_PREFIX = "com.draratro.tvsideview";

    /**
     * Bundle.getInt returns this when a metadata key is absent, so it marks a missing resource id.
     */
    private static final int NO_DATA = -1;

    /**
     * Entries are matched with startsWith, so the prefix "a.b" matches "a.b.c" and also "a.bc".
     */
    private static final ArrayList<String> sWhiteList = new ArrayList<String>();
    private static final ArrayList<String> sBlackList = new ArrayList<String>();

    static {
        sWhiteList.add(DOCOMO_PACKAGENAME_PREFIX1);
        sWhiteList.add(DOCOMO_PACKAGENAME_PREFIX2);

        sBlackList.add(TVS_PACKAGENAME_PREFIX);
    }

    /**
     * Retrieves the applications installed on the device that implement the appropriate shortcut
     * interface
     *
     * @param context context
     * @return List of apps that implement the interface
     */
    public static List<ShortcutAppInfo> getShortcutAppInfoList(Context context) {
        // A null context is rejected before it can reach the package manager.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        final Intent intent = new Intent("com.velnenor.media.dashboard.ACTION_VIEW_MOVIE_TILE");
        List<ShortcutAppInfo> shortcutAppInfoList = new ArrayList<ShortcutAppInfo>();

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_META_DATA);
        // Every field checked here is dereferenced below to build the ComponentName or to run the
        // approval check.
        for (ResolveInfo info : list) {
            if ((info.activityInfo == null) || (info.activityInfo.applicationInfo == null)
                    || (info.activityInfo.name == null) || (info.activityInfo.packageName == null)) {
                Logger.w("Incomplete activity info. just ignore.");
            } else {
                if (isApprovedExtension(context,
                        info.activityInfo.applicationInfo)) {
                    // The component is flattened to "package/class" form and parsed back by
                    // createShortcutAppInfo, so both entry points go through one lookup path.
                    ComponentName cname = new ComponentName(info.activityInfo.packageName,
                            info.activityInfo.name);
                    ShortcutAppInfo shortcutAppInfo = createShortcutAppInfo(context,
                            cname.flattenToString());
                    // A null result means the component vanished, lacked the permission or had no
                    // usable title, and it is silently left out.
                    if (shortcutAppInfo != null) {
                        shortcutAppInfoList.add(shortcutAppInfo);
                    }
                }
            }
        }
        return shortcutAppInfoList;
    }

    /**
     * Creates a {@link ShortcutAppInfo} given the package/activity specified in
     * {@code componentName}.
     *
     * @param context
     *            Context.
     * @param componentName
     *            component name.
     * @return The {@link ShortcutAppInfo}.
     */
    public static ShortcutAppInfo createShortcutAppInfo(Context context, String componentName) {
        if (context == null || componentName == null) {
            throw new NullPointerException("context and componentName cannot be null!");
        }
        ShortcutAppInfo shortcutAppInfo = null;
        ActivityInfo activity;
        // A string without the '/' separator gives null here, which is logged and returns null
        // instead of throwing.
        final ComponentName comName = ComponentName.unflattenFromString(componentName);
        if (comName != null) {
            try {
                activity = context.getPackageManager().getActivityInfo(comName,
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("Component not found : " + componentName);
                return null;
            }
            if (!extensionHasPermission(context, activity)) {
                Logger.w("Failed permission check: " + activity.packageName);
                return null;
            }
            // Missing metadata is treated as an empty bundle, so every lookup below yields
            // NO_DATA.
            final Bundle meta = activity.metaData != null ? activity.metaData : new Bundle();
            final int titleRes = meta.getInt("com.velnenor.media.dashboard.TITLE", NO_DATA);
            final int backgroundRes = meta.getInt("com.velnenor.media.dashboard.BACKGROUND_ICON",
                    NO_DATA);
            final int smallIconRes = meta.getInt("com.velnenor.media.dashboard.SMALL_ICON",
                    NO_DATA);
            final int packageRes = meta.getInt("com.velnenor.media.dashboard.APPLICATION_PACKAGE",
                    NO_DATA);

            // With titleRes = NO_DATA, res.getString(-1) throws Resources.NotFoundException, which
            // getString catches, so title becomes null unless the package override below supplies
            // a label.
            String title = getString(context, activity, titleRes);
            final String packageName = getString(context, activity, packageRes);
            // The small icon wins when present. For example, small = NO_DATA and background = 5
            // gives iconId 5, and if both are absent iconId stays -1.
            int iconId = smallIconRes != NO_DATA ? smallIconRes : backgroundRes;
            // The override applies only when getApplicationInfoByPackageName returns an approved
            // application. Its label and icon then come from that package, which is why
            // packageName is stored as packageNameForIconId.
            if (!TextUtils.isEmpty(packageName)) {
                ApplicationInfo application = getApplicationInfoByPackageName(context, packageName);
                if (application != null) {
                    title = application.loadLabel(context.getPackageManager()).toString();
                    iconId = application.icon;
                }
            }
            // A title is mandatory. The ShortcutAppInfo constructor would throw on a null title,
            // so that case is logged and null is returned instead.
            if (title != null) {
                shortcutAppInfo = new ShortcutAppInfo(title, activity.packageName, activity.name,
                        iconId, packageName);
            } else {
                Logger.w("Mandatory paramaters are null");
            }
        } else {
            Logger.e("Invalid component name : " + componentName);
        }
        return shortcutAppInfo;
    }

    private static boolean isApprovedExtension(Context ctx, ApplicationInfo info) {
        // Any one of the four sources approves a package. The blacklist is checked afterwards, so
        // it vetoes even system or whitelisted packages.
        boolean ret = (isPreloadedOnData(ctx, info) || isSystemApp(info)
                || isRunningAsMoviesUser(ctx, info) || isWhiteListed(info));

        if (ret && isBlackListed(info)) {
            ret = false;
        }

        return ret;
    }

    private static boolean isPreloadedOnData(Context ctx, ApplicationInfo info) {
        // The directories are rescanned on every call, once for each resolved activity, and each
        // archive is parsed again.
        Set<String> preloadedPackages = getPreloadedDataPackages(ctx);
        boolean retVal = preloadedPackages.contains(info.packageName);

        return retVal;
    }

    private static Set<String> getPreloadedDataPackages(Context ctx) {
        Set<String> preloadedPackages = new HashSet<String>();

        extractPackages(ctx, preloadedPackages, SYSTEM_PRODUCT_APPLICATION_PATH);
        extractPackages(ctx, preloadedPackages, SYSTEM_CUSTOMIZATION_APPLICATION_PATH);
        extractPackages(ctx, preloadedPackages, OEM_DELETABLE_APPLICATION_PATH);

        return preloadedPackages;
    }

    /**
     * The walk recurses into subdirectories. listFiles returns null for a missing or unreadable
     * directory, which ends that branch, and files the package manager cannot parse as archives
     * are skipped.
     */
    private static void extractPackages(Context ctx, Set<String> packages, String absolutePath) {
        File dir = new File(absolutePath);
        File[] files = dir.listFiles();
        PackageManager packageManager = ctx.getPackageManager();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    extractPackages(ctx, packages, file.getAbsolutePath());
                } else {
                    PackageInfo pkgInfo = packageManager.getPackageArchiveInfo(
                            file.getAbsolutePath(), 0);

                    if (pkgInfo != null) {
                        packages.add(pkgInfo.packageName);
                    }
                }
            }
        }
    }

    private static boolean isSystemApp(ApplicationInfo info) {
        // The result is true if either the preinstalled flag or the updated-system flag is set.
        // Both are single low bits of a non-negative int, so the mask result is positive exactly
        // when one is present.
        return ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0);
    }

    private static boolean isRunningAsMoviesUser(Context ctx, ApplicationInfo info) {
        // This accepts extensions that run under the same Linux uid as this app, such as packages
        // sharing its user id.
        return (info.uid == ctx.getApplicationInfo().uid);
    }

    private static boolean isWhiteListed(ApplicationInfo info) {
        boolean isWhitelisted = false;

        if (info.packageName != null) {
            for (String whitelistedPackage : sWhiteList) {
                if (info.packageName.startsWith(whitelistedPackage)) {
                    isWhitelisted = true;
                    break;
                }
            }
        }

        return isWhitelisted;
    }

    private static boolean isBlackListed(ApplicationInfo info) {
        boolean isBlacklisted = false;

        if (info.packageName != null) {
            for (String blacklistedPackage : sBlackList) {
                if (info.packageName.startsWith(blacklistedPackage)) {
                    isBlacklisted = true;
                    break;
                }
            }
        }

        return isBlacklisted;
    }

    private static final boolean extensionHasPermission(Context context, ActivityInfo info) {
        try {
            final PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    info.packageName, PackageManager.GET_PERMISSIONS);
            // Only the permission list in the manifest is checked; whether the permission is
            // actually granted is not looked at. A package that cannot be found is treated as
            // lacking the permission.
            if ((pkgInfo.requestedPermissions != null)
                    && Arrays
                            .asList(pkgInfo.requestedPermissions)
                            .contains(
                                    "com.velnenor.media.permission.TILES_ACCESS")) {
                // permission ok
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown package: treated as not having the permission.
        }
        return false;
    }

    private ShortcutAppFinder() {
    }

    private static ApplicationInfo getApplicationInfoByPackageName(Context context,
            String packageName) {
        ApplicationInfo applicationInfo = null;
        // The target application must pass the same approval check as extensions. Otherwise null
        // is returned and the caller keeps the metadata title and icon.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    if (!isApprovedExtension(context, applicationInfo)) {
                        applicationInfo = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e("Application not found : " + packageName);
            }
        }
        return applicationInfo;
    }

    private static String getString(Context context, ActivityInfo activityInfo, int id) {
        String ret = null;
        try {
            // Resources are loaded from the extension's package, so the id is resolved in that
            // package and not in this app.
            Resources res = context.getPackageManager().getResourcesForApplication(
                    activityInfo.packageName);
            ret = res.getString(id);
        } catch (Resources.NotFoundException e) {
            Logger.w("Resource does not exist");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Class does not exist");
        }
        return ret;
    }
}
