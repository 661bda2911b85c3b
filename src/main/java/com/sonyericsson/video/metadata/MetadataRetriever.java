/*
 * Reads a title string and a small icon bitmap embedded in a video file through the MetaDataParser
 * library. Each getter creates a parser for the path and fetches its MetaData. It then reads the
 * list of languages the field is stored in, picks one with getLang, reads the field in that
 * language and releases the parser. The preferred language is fixed at construction, either from
 * the given locale or from Language.getISO3Code(). A missing parser, metadata, language list or
 * field gives a null result.
 */
package com.sonyericsson.video.metadata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.sonyericsson.video.common.Language;
import com.sonyericsson.video.common.Logger;
import com.velnenor.android.media.MetaData;
import com.velnenor.android.media.MetaDataParser;
import com.velnenor.android.media.MetaDataParserFactory;

import java.util.Locale;

/**
 * A class to retrieve metadata embedded in video files.
 */
public class MetadataRetriever {
    /**
     * Three-letter code that getLang ranks above every other language, including English.
     */
    private final String mLanguage;

    private static final String ENG = "eng";
    private static final String UND = "und";

    /**
     * Class constructor.
     */
    public MetadataRetriever() {
        // Passing null selects the default language code.
        this(null);
    }

    /**
     * Class constructor.
     *
     * @param locale The locale to retrieve e.g. title.
     * null means using default.
     */
    public MetadataRetriever(Locale locale) {
        if (locale == null) {
            mLanguage = Language.getISO3Code();
        } else {
            mLanguage = locale.getISO3Language();
        }
    }

    /**
     * Get title embedded in a video file.
     *
     * @param path A path to a video file.
     * @return Title.
     */
    public String getTitle(String path) {
        String title = null;
        // Unlike getBitmap, which returns null here, an empty or null path is rejected with an
        // exception.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Null or empty path is not allowed");
        }
        MetaDataParser parser = getParser(path);
        if (parser != null) {
            MetaData meta = parser.getMetaData();
            if (meta == null) {
                // Once a parser exists it is released on every exit path, so each early return
                // releases it first.
                parser.release();
                return title;
            }
            String[] langs = meta.getStringArray("hmmpTitleLangs");
            String lang = getLang(langs);
            if (lang == null) {
                parser.release();
                return title;
            }
            // The title is read only in a language the file itself declares, as chosen by getLang.
            title = meta.getString("hmmpTitle", lang);
            parser.release();

        }
        return title;
    }

    /**
     * Get small bitmap embedded in a video file.
     *
     * @param path A path to a video file.
     * @return Bitmap.
     */
    public Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = null;
        MetaDataParser parser = getParser(path);
        if (parser != null) {
            MetaData meta = parser.getMetaData();
            if (meta == null) {
                parser.release();
                return null;
            }
            String[] langs = meta.getStringArray("hmmpIconLangs");
            String lang = getLang(langs);
            if (lang == null) {
                parser.release();
                return null;
            }

            byte[] data = meta.getByteBuffer("hmmpIcon", lang);
            if (data != null) {
                // decodeByteArray can return null for bytes it cannot decode, so the result may
                // still be null.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            parser.release();
        }
        return bitmap;
    }

    private MetaDataParser getParser(String path) {
        MetaDataParser parser = null;

        // A factory that throws IllegalArgumentException and one that returns null both end as a
        // logged error and a null parser.
        try {
            parser = MetaDataParserFactory.create(path);
        } catch (IllegalArgumentException e) {
            Logger.e(e.getMessage());
        }
        if (parser == null) {
            Logger.e("Cannot create metadata parser : " + path);
            return null;
        }

        return parser;
    }

    /*
     * Select best language.
     * 1. matches mLanguage
     * 2. English.
     * 3. any type except 'und'
     * 4. 'und'
     * 5. none
     */
    private String getLang(String[] langs) {
        String result = null;

        if (langs == null || langs.length <= 0) {
            return result;
        }

        int lang_idx = -1;
        int und_idx = -1;
        // This is a single pass. A match with mLanguage stops the loop at once. Otherwise "eng"
        // overrides any earlier pick, and the first other non-"und" code is kept only while
        // nothing is picked. The last "und" is remembered as a fallback. Example with mLanguage
        // "jpn" and {"und","fra","eng"}: "und" sets und_idx 0, "fra" sets lang_idx 1, and "eng"
        // replaces it with 2, so "eng" is returned.
        for (int i = 0; i < langs.length; i++) {
            String lang = langs[i];
            if (lang.equals(mLanguage)) {
                lang_idx = i;
                break;
            }
            if (lang.equals(ENG)) {
                lang_idx = i;
            } else if (lang_idx < 0 && !lang.equals(UND)) {
                lang_idx = i;
            } else if (lang.equals(UND)) {
                und_idx = i;
            }
        }
        // "und" is used only when no other code was seen; for example, {"und"} alone yields "und".
        if (lang_idx < 0 && und_idx >= 0) {
            lang_idx = und_idx;
        }

        if (lang_idx >= 0) {
            result = langs[lang_idx];
        }

        return result;
    }
}
