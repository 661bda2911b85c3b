/*
 * Keeps a one-time snapshot of the debug NP environment, country and ignore-geo-filter flag read
 * through VUSettingsWrapper. Callers get one shared instance from getInstanceSync. Its
 * ContentObserver kills the package's ".vuplugin" process on any change it is registered for, so
 * new debug values take effect only through a fresh process that builds a new snapshot.
 */
package com.sonyericsson.video.vuplugin.config;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

/**
 * Debug mode settings holder class.
 */
class DebugModeSettings {

    private static final String PROCESS_VUPLUGIN = ".vuplugin";

    private final Context mContext;

    private final String mNpEnv;

    private final String mCountry;

    private final boolean mIgnoreGeoFilter;

    private final ContentObserver mObserver;

    private static DebugModeSettings sInstance = null;

    /**
     * The values are read once here and never refreshed; the getters return this snapshot.
     */
    private DebugModeSettings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null!");
        }
        mContext = context;
        mNpEnv = VUSettingsWrapper.getDebugNpEnv(context);
        mCountry = VUSettingsWrapper.getDebugCountry(context);
        mIgnoreGeoFilter = VUSettingsWrapper.getDebugIgnoreGeoFilter(context);

        mObserver = new ContentObserver(new Handler(mContext.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                killVUPluginProcess();
            }
        };
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    static synchronized DebugModeSettings getInstanceSync(Context context) {
        if (sInstance == null) {
            sInstance = new DebugModeSettings(context);
        }
        return sInstance;
    }

    /**
     * Trims the ends, then encodes inner spaces: " e1 np " becomes "e1%20np". A value without
     * spaces is returned untouched, even if empty.
     */
    String getNpEnv() {
        String npEnv = mNpEnv;
        if (npEnv != null
                && npEnv.indexOf(" ") != -1) {
            npEnv = npEnv.trim().replace(" ", "%20");
        }
        return npEnv;
    }

    /**
     * Upper-cases with the US locale so the result does not depend on the device language, for
     * example "jp" becomes "JP".
     */
    String getCountryCode() {
        String countryCode = mCountry;
        if (countryCode != null) {
            countryCode = countryCode.toUpperCase(Locale.US);
        }
        return countryCode;
    }

    boolean getIgnoreGeoFilterSetting() {
        return mIgnoreGeoFilter;
    }

    ContentObserver getDebugObserver() {
        return mObserver;
    }

    /**
     * Matches the process name exactly, for example "<package>.vuplugin", and kills each running
     * process with that name.
     */
    private void killVUPluginProcess() {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am
                .getRunningAppProcesses();
        String processName = mContext.getPackageName() + PROCESS_VUPLUGIN;
        if (appList != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : appList) {
                if (appInfo.processName.equals(processName)) {
                    android.os.Process.killProcess(appInfo.pid);
                }
            }
        }
    }
}
