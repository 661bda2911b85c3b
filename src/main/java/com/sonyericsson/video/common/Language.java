package com.sonyericsson.video.common;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Language code utils
 */
public class Language {

    public static final String UNDEFINED_LANGUAGE_CODE = "und";

    private static final String LANGCODE_SIMPLIFIED_CHINESE = "zh";

    private static final String LANGCODE_TRADITIONAL_CHINESE = "ch";

    /**
     * Returns the three-letter ISO 639-2/T language code of the default locale.
     * e.g. "eng" 3-letter ISO language code for English.
     *
     * @return ISO-639-2/T language code or null.
     */
    public static String getISO3Code() {
        String isoCode = null;
        try {
            // getISO3Language throws MissingResourceException when the language has no
            // three-letter form, and null is returned then.
            isoCode = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            Logger.w("Cannot get getISO3Language()");
        }
        return isoCode;
    }

    /**
     * Return the locale matching an ISO 639-2/T 3-letter language code.
     * @param isoCode ISO 639-2/T 3-letter language code
     * @return the locale matching the provided 3-letter ISO code, or null.
     */
    public static Locale getAvailableLocale(final String isoCode) {
        ArrayList<Locale> localeArrayList = new ArrayList<Locale>(Arrays.asList(Locale
                .getAvailableLocales()));
        // "und" is added so that it resolves to a locale even when the platform list does not
        // contain it.
        localeArrayList.add(new Locale(Language.UNDEFINED_LANGUAGE_CODE));
        List<Locale> supportedLocales = Collections.unmodifiableList(localeArrayList);

        // The first locale whose three-letter code matches wins. Locales such as en_US and en_GB
        // both give "eng", so the country of the result is whichever comes first.
        for (Locale locale : supportedLocales) {
            try {
                if (locale.getISO3Language().equals(isoCode)) {
                    return locale;
                }
            } catch (Exception e) {
                Logger.w("Cannot get getISO3Language()");
            }
        }
        return null;
    }

    /**
     * Converts a language code to localized display text.
     *
     * @param nativeCode Native code of the language
     * @return display text. (Empty when something wrong happens)
     */
    public static String nativeCodeToLanguage(final String nativeCode) {
        String convertedLang = "";

        // getISOLanguages lists two-letter codes, and the match is exact and case sensitive. "en"
        // matches; "EN" or "eng" give an empty string.
        if (!TextUtils.isEmpty(nativeCode)) {
            String[] isoLanguages = Locale.getISOLanguages();
            for (String isoLanguage : isoLanguages) {
                if (nativeCode.equals(isoLanguage)) {
                    Locale tmpLocale = new Locale(isoLanguage);
                    // Standard language name is requested, "Language Name [Country Name]" is not.
                    convertedLang = tmpLocale.getDisplayLanguage(Locale.getDefault());
                    break;
                }
            }
        }
        return convertedLang;
    }

    /**
     * Converts an audio language code to localized display text.
     * Audio language codes are case insensitive (zh language code are lower case).
     *
     * @param nativeCode Native code of the language
     * @return display text. (Empty when something wrong happens)
     */
    public static String getDisplayStringForVUAudio(final String nativeCode) {
        // nativeCode must not be null. Lower-casing first lets "ZH" or "Ch" match.
        String finalcode = nativeCode.toLowerCase(Locale.ENGLISH);

        // For audio, "ch" is shown with the same name as "zh".
        if (LANGCODE_TRADITIONAL_CHINESE.equals(finalcode)) {
            finalcode = LANGCODE_SIMPLIFIED_CHINESE;
        }
        return nativeCodeToLanguage(finalcode);
    }

    /**
     * VU Subtitle needs to convert sub lang (and description) string.
     * @param subtitleLangs subtitle languages
     * @param context caller package context
     * @return Converted string.
     */
    public static List<String> getDisplayStringListForVUSubtitle(final List<String> subtitleLangs,
            Context context) {
        List<String> result = new ArrayList<String>();
        for (String subtitleLang : subtitleLangs) {
            result.add(getDisplayStringForVUSubtitle(subtitleLang, context));
        }
        return result;
    }

    /**
     * Converts ISO-639.2 3 character language code to localized display language text.
     * @param isoCode ISO-639.2
     * @return display language text or ISO-639.2 code
     */
    public static String convertToLanguageNameFromIso3(final String isoCode) {
        String title;
        Locale l = new Locale(isoCode);
        // The name is in the default locale. The code itself is returned when no display name
        // comes back.
        title = l.getDisplayLanguage();
        if (TextUtils.isEmpty(title)) {
            title = isoCode;
        }
        return title;
    }

    private static String getDisplayStringForVUSubtitle(final String nativeCode, Context context) {
        String resText = "";
        if (TextUtils.isEmpty(nativeCode)) {
            return resText;
        }

        String finalcode = nativeCode.toLowerCase(Locale.ENGLISH);

        // Unlike audio, subtitles keep traditional and simplified Chinese apart, with an app
        // string for each.
        if (LANGCODE_TRADITIONAL_CHINESE.equals(finalcode)) {
            resText = context
                    .getString(R.string.mv_detailview_subtitle_traditional_chinese_txt);
        } else if (LANGCODE_SIMPLIFIED_CHINESE.equals(finalcode)) {
            resText = context
                    .getString(R.string.mv_detailview_subtitle_simplified_chinese_txt);
        } else {
            resText = nativeCodeToLanguage(finalcode);
        }

        return resText;
    }

}
