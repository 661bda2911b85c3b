/*
 * Maps ISO 639-2/B bibliographic language codes to their 639-2/T terminology forms and passes any
 * other code through unchanged.
 */
package com.sonyericsson.mediaproxy.player;

import java.util.HashMap;
import java.util.Map;

public final class ISO639Converter {

    /**
     * Each row is a pair, B code first and T code second; the static block below loads the rows
     * into the lookup map.
     */
    private static final String[][] ISO_639_2B_TO_639_2T = {
            {"alb", "sqi"},
            {"arm", "hye"},
            {"baq", "eus"},
            {"bur", "mya"},
            {"chi", "zho"},
            {"cze", "ces"},
            {"dut", "nld"},
            {"fre", "fra"},
            {"geo", "kat"},
            {"ger", "deu"},
            {"gre", "ell"},
            {"ice", "isl"},
            {"mac", "mkd"},
            {"may", "msa"},
            {"mao", "mri"},
            {"per", "fas"},
            {"rum", "ron"},
            {"slo", "slk"},
            {"tib", "bod"},
            {"wel", "cym"}
    };

    private static final Map<String, String> ISO_639_2B_TO_639_2T_MAP =
            new HashMap<String, String>();

    static {
        for (String [] langCodePair: ISO_639_2B_TO_639_2T) {
            ISO_639_2B_TO_639_2T_MAP.put(langCodePair[0], langCodePair[1]);
        }
    }

    public static String get2TFrom2B(String iso6392BLang) {
        // Uses the map when it holds the code and otherwise echoes the input: "ger" gives "deu",
        // "eng" stays "eng", and null, which HashMap accepts as a lookup key, comes back as null.
        return ISO_639_2B_TO_639_2T_MAP.containsKey(iso6392BLang) ?
                ISO_639_2B_TO_639_2T_MAP.get(iso6392BLang) : iso6392BLang;
    }

}
