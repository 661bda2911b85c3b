package com.sonyericsson.video.common;

import android.content.Context;

import com.sonyericsson.video.vuplugin.config.VUConfig;

import java.util.Locale;

/**
 * Utility class which gets country related information.
 */
public class Country {

    /**
     * Get the ISO3 Code of currently selected country.
     *
     * @param context of caller the country code is requested from.
     * @return the ISO3 Code(eg. JPN) of currently selected country.
     */
    public static String getISO3Code(Context context) {
        VUConfig config = VUConfig.getInstance(context);
        String iso2Code = config.getCountryCode();
        String iso3Code = iso2Code;
        // On null, or when no three-letter code exists, the two-letter value (or null) comes back
        // unchanged. Callers may therefore get either length.
        if (iso2Code != null) {
            Locale loc = new Locale(Locale.getDefault().getLanguage(), iso2Code);
            try {
                // Throws MissingResourceException when the country has no three-letter code. For
                // example, "JP" maps to "JPN".
                iso3Code = loc.getISO3Country();
            } catch (Exception e) {
                Logger.w("Cannot get getISO3Country()");
            }
        }
        return iso3Code;
    }

    /**
     * Get the ISO2 Code of currently selected country.
     *
     * @param context of caller the country code is requested from.
     * @return the ISO2 Code(eg. JP) of currently selected country.
     */
    public static String getISO2Code(Context context) {
        VUConfig config = VUConfig.getInstance(context);
        return config.getCountryCode();
    }
}
