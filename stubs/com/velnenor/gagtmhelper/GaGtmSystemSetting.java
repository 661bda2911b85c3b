// Stand-in for the vendor analytics helper library: applies the device's analytics setting
// (a system setting, on unless set to 0) as the analytics opt-out.
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;

public final class GaGtmSystemSetting {

    static final String SETTING = "somc.google_analytics_enabled";

    private GaGtmSystemSetting() {
    }

    public static void readAndSetSomcGa(Context context) {
        boolean enabled = Settings.System.getInt(context.getContentResolver(), SETTING, 1) != 0;
        GoogleAnalytics.getInstance(context.getApplicationContext()).setAppOptOut(!enabled);
    }
}
