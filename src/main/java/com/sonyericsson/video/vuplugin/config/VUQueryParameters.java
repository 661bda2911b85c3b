/*
 * Appends a fixed query string holding company code, device product and lower-cased country to a
 * URL.
 */
package com.sonyericsson.video.vuplugin.config;

import android.os.Build;

import java.util.Locale;

public class VUQueryParameters {

    private static final String COMPANY_CODE = "sony";

    private static final String PRODUCT_CODE = Build.PRODUCT;

    private static final String format = "?cc=%s&pcc=%s&country=%s";

    /**
     * Throws NullPointerException on a null url. A null countryCode appears as the text "null".
     * Example: url u with "JP" gives u + "?cc=sony&pcc=<product>&country=jp".
     */
    public static String addQueryParameters(String url, String countryCode) {

        if (null == url) {
            throw new NullPointerException();
        }

        String cc = null;
        if (null != countryCode) {
            cc = countryCode.toLowerCase(Locale.ENGLISH);
        }

        return url + String.format(format, COMPANY_CODE, PRODUCT_CODE, cc);
    }

}
