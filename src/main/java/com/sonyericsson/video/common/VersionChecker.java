package com.sonyericsson.video.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.TypedValue;

import com.sonyericsson.video.R;

/**
 * The version checker class for watching the N,N+1 compatibility.
 */
public final class VersionChecker {

    /**
     * Metadata keys read from the store app's manifest. The intent version is read as a float and
     * the service version as an int.
     */
    public static final String KEY_VU_STORE_INTENT_VERSION =
            "com.draratro.snei.vu.intent.VERSION";
    public static final String KEY_VU_SERVICE_VERSION =
            "com.sonyericsson.video.vuplugin.VUService.VERSION";
    /** Constant indicating that there is not a need to take any action. */
    public static final int VERSION_IS_CONSISTENT = 0;
    /** Constant indicating that the VU Client needs to be updated */
    public static final int NEED_TO_UPDATE_VU_CLIENT = 1;
    /** Constant indicating that we need to inform the user to update the Video app. */
    public static final int NEED_TO_UPDATE_MOVIE = -1;

    /**
     * check VUPlay store app's intent and VU plugin version consistency
     * @return VERSION_IS_CONSISTENT, or the kind of update that is needed.
     */
    public static int checkVUIntentAndPluginVersionConsistency(Context context) {
        // Checks run in the order intent, service, store provider. The first result that is not
        // VERSION_IS_CONSISTENT is returned, and the later checks are skipped.
        int result = checkVUIntentVersionConsistency(context);
        if (result == VERSION_IS_CONSISTENT) {
            result = checkVUServiceVersionConsistency(context);
            if (result == VERSION_IS_CONSISTENT) {
                result = checkStoreProviderVersionConsistency(context);
            }
        }

        return result;
    }

    /**
     * Compare the VUPlay store app's intent version and VU plugin version.
     * If plugin version < intent version. It need update.
     *
     * @return VERSION_IS_CONSISTENT, or the kind of update that is needed.
     */
    public static int checkVUIntentVersionConsistency(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    "com.draratro.snei.vu", PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                // A missing key reads as 0.0f, which is below any positive plugin version and so
                // asks for a client update.
                float storeVersion = ai.metaData.getFloat(KEY_VU_STORE_INTENT_VERSION);
                TypedValue value = new TypedValue();
                context.getResources().getValue(R.dimen.vu_intent_version, value, true);
                float pluginIntentVersion = value.getFloat();

                // Floats are compared exactly. If the store app is ahead, this app is the one to
                // update. If it is behind, the store app is.
                if (storeVersion > pluginIntentVersion) {
                    return NEED_TO_UPDATE_MOVIE;
                } else if (storeVersion < pluginIntentVersion) {
                    return NEED_TO_UPDATE_VU_CLIENT;
                }
                // store version same as this plugin version, return VERSION_CONSISTENT.
            } else {
                // A store app installed without any metadata is treated as an outdated client.
                return NEED_TO_UPDATE_VU_CLIENT;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // No package found, the VU client needs to be installed.
            return NEED_TO_UPDATE_VU_CLIENT;
        }
        return VERSION_IS_CONSISTENT;
    }

    /**
     * Compare the VUPlay store app's service version and VU plugin version.
     * If plugin version < service version. It need update.
     *
     * @return VERSION_IS_CONSISTENT, or the kind of update that is needed.
     */
    public static int checkVUServiceVersionConsistency(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        int result = VERSION_IS_CONSISTENT;
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName("com.draratro.snei.vu",
                    "com.draratro.snei.vu.vuplugin.VUService");

            ServiceInfo service = packageManager.getServiceInfo(componentName,
                    PackageManager.GET_META_DATA);
            if (service != null) {
                int pluginVersion = context.getResources().getInteger(R.integer.vu_service_version);

                if (service.metaData != null) {
                    // A missing key reads as 0.
                    int storeVersion = service.metaData.getInt(KEY_VU_SERVICE_VERSION, 0);
                    if (storeVersion > pluginVersion) {
                        result = NEED_TO_UPDATE_MOVIE;
                    } else if (storeVersion < pluginVersion) {
                        result = NEED_TO_UPDATE_VU_CLIENT;
                    }
                    // store version same as this plugin version, don't do anything.
                } else if (pluginVersion >= 0) {
                    // Without metadata the client counts as outdated. If the plugin version
                    // resource is negative, the versions count as consistent instead.
                    result = NEED_TO_UPDATE_VU_CLIENT;
                }
            } else {
                result = NEED_TO_UPDATE_VU_CLIENT;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = NEED_TO_UPDATE_VU_CLIENT;
        }
        return result;
    }

    /**
     * Checks the VUPlay store app's service version against the VU plugin version,
     * and starts the update center for the application that needs to be updated.
     *
     * @return true, if the update center is started. In other cases, false.
     */
    public static boolean checkVUServiceVersionAndInvokeUpdater(Context context) {
        boolean doUpdate = true;
        int consistency = checkVUServiceVersionConsistency(context);
        // NEED_TO_UPDATE_MOVIE opens the update center for this app's own package.
        // NEED_TO_UPDATE_VU_CLIENT opens it for the store app.
        if (consistency == NEED_TO_UPDATE_MOVIE) {
            ApplicationUpdater updater = new ApplicationUpdater(context);
            updater.startUpdateCenterForVU(context.getPackageName());
        } else if (consistency == NEED_TO_UPDATE_VU_CLIENT) {
            ApplicationUpdater updater = new ApplicationUpdater(context);
            updater.startUpdateCenterForVU("com.draratro.snei.vu");
        } else {
            doUpdate = false;
        }
        return doUpdate;
    }

    /**
     * check VUPlay store app's Store provider version and VU plugin's supported store provider version consistency
     * @return VERSION_IS_CONSISTENT, or the kind of update that is needed.
     */
    public static int checkStoreProviderVersionConsistency(Context context) {
        // Defaults to a client update. This covers an absent provider (-1) and any version below
        // the supported one. With supported version 4: 3 gives a client update, 4 gives
        // consistent, and 5 gives an update of this app.
        int result = NEED_TO_UPDATE_VU_CLIENT;
        int version = getCurrentStoreProviderVersion(context);
        if (version != -1) {
            int supportedVersion = getSupportedStoreProviderVersion();
            if (version > supportedVersion) {
                result = NEED_TO_UPDATE_MOVIE;
            } else if (version >= supportedVersion) {
                result = VERSION_IS_CONSISTENT;
            }
        }
        return result;
    }

    /**
     * @return the version of the store provider within the Store app.
     */
    public static int getCurrentStoreProviderVersion(Context context) {
        // Stays -1 when the package, provider, metadata or key is missing.
        int version = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(
                    "com.draratro.snei.vu",
                    "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider");
            ProviderInfo providerInfo = packageManager.getProviderInfo(componentName,
                    PackageManager.GET_META_DATA);
            if (providerInfo != null) {
                if (providerInfo.metaData != null) {
                    version = providerInfo.metaData.getInt("com.velnenor.video.contentplugin.VERSION", -1);
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    /**
     * return the supported version of the Store provider within the Store app.
     */
    private static int getSupportedStoreProviderVersion() {
        // Highest store provider version this app supports. It is compared in
        // checkStoreProviderVersionConsistency.
        return 4;
    }
}
