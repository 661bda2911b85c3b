/*
 * Builds request URIs for the feed API. getCategoriesUri and getChannelsUri assemble an https URI
 * from the host chosen by getDomain, a v1/video path plus the endpoint, and the api key, country
 * and language from PARAM. getUriFromLinkWithId instead starts from a feed href and adds only the
 * PARAM values the link lists as required. All of them append a non-empty ExtraField, and on
 * non-user builds debug settings can change the host or add a genre filter.
 */
package com.velnenor.video.aggregation.feedclient;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Country;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.settings.MoviesDebugSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.velnenor.video.aggregation.model.ExtraField;
import com.velnenor.video.aggregation.model.Link;

import java.util.List;
import java.util.Locale;

public class UriFactory {

    /**
     * The environment name chosen in getDomain replaces the %s to form the host.
     */
    private static final String DOMAIN = "%s.movies.example";
    private static final String DEFAULT_ENV = "api";
    private static final String GENRES = "genres";

    private static String SCHEME = "https";
    private static String PATH_VERSION = "v1";
    private static String PATH_VIDEO = "video";
    private static String PATH_CATEGORIES = "categories";
    private static String PATH_CHANNELS = "channels";

    public static String getCategoriesUri(Context context, ExtraField extraField,
            MoviesDebugSetting debug) {
        // Country and language are read once so the same values go into the query and into the
        // tracking events below.
        String countryCode = PARAM.COUNTRY.getParamValue(context);
        String langCode = PARAM.LANG.getParamValue(context);
        Uri.Builder builder = new Uri.Builder()
                .scheme(SCHEME)
                .authority(getDomain(debug))
                .appendPath(PATH_VERSION)
                .appendPath(PATH_VIDEO)
                .appendPath(PATH_CATEGORIES)
                .appendQueryParameter(PARAM.API_KEY.getParamName(), PARAM.API_KEY.getParamValue(context))
                .appendQueryParameter(PARAM.COUNTRY.getParamName(), countryCode)
                .appendQueryParameter(PARAM.LANG.getParamName(), langCode);
        // Only the value is checked for emptiness; the extra goes after the three standard
        // parameters.
        if (extraField != null && !TextUtils.isEmpty(extraField.getParamValue())) {
            builder.appendQueryParameter(extraField.getParamName(), extraField.getParamValue());
        }
        // Each call reports the country code and the language code as two separate events through
        // EasyTrackerWrapper, with 0 as the event value.
        EasyTrackerWrapper.getInstance().trackEvent(context.getString(R.string.category_movies_server),
                context.getString(R.string.movies_server_country_code), countryCode, 0l);
        EasyTrackerWrapper.getInstance().trackEvent(context.getString(R.string.category_movies_server),
                context.getString(R.string.movies_server_lang_code), langCode, 0l);
        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Same host, path shape and query as getCategoriesUri with the channels segment, but without
     * tracking events.
     */
    public static String getChannelsUri(Context context, ExtraField extraField, MoviesDebugSetting debug) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(SCHEME)
                .authority(getDomain(debug))
                .appendPath(PATH_VERSION)
                .appendPath(PATH_VIDEO)
                .appendPath(PATH_CHANNELS)
                .appendQueryParameter(PARAM.API_KEY.getParamName(), PARAM.API_KEY.getParamValue(context))
                .appendQueryParameter(PARAM.COUNTRY.getParamName(), PARAM.COUNTRY.getParamValue(context))
                .appendQueryParameter(PARAM.LANG.getParamName(), PARAM.LANG.getParamValue(context));
        if (extraField != null && !TextUtils.isEmpty(extraField.getParamValue())) {
            builder.appendQueryParameter(extraField.getParamName(), extraField.getParamValue());
        }
        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Helper method to get a Uri from an API link.
     * @param context A context.
     * @param link A link object.
     * @param extraField An extra field or null if no extra is needed.
     * @param debug Debug settings or null.
     * @return A Uri built from the link and its required parameters.
     */
    public static Uri getUriFromLink(Context context, Link link, ExtraField extraField, MoviesDebugSetting debug) {
        return getUriFromLinkWithId(context, link, null, extraField, debug);
    }

    /**
     * Helper method to get a Uri from an API link with an id.
     * @param context A context.
     * @param link A link object.
     * @param id An id appended to the link path, or null.
     * @param extraField An extra field or null if no extra is needed.
     * @param debug Debug settings or null.
     * @return A Uri built from the link and its required parameters.
     */
    public static Uri getUriFromLinkWithId(Context context, Link link, String id,
            ExtraField extraField, MoviesDebugSetting debug) {
        PARAM[] params = PARAM.values();
        List<String> requiredParamNames = link.getParams().getRequires();
        String baseURL;
        if (id == null) {
            baseURL = link.getHref();
        } else {
            // The id becomes an extra path segment: an href ending in /items with id 42 gives
            // /items/42; a null id uses the href unchanged.
            baseURL = link.getHref() + "/" + id;
        }
        // buildUpon keeps any query already in the href, so the parameters below are appended
        // after it.
        Uri.Builder uriBuilder = Uri.parse(baseURL).buildUpon();
        // The outer loop runs over PARAM in declaration order, so the query order is ak, country,
        // lang whatever the link's order; a required name matching no PARAM is ignored, and one
        // listed twice is appended twice. Example: required [lang, ak, foo] gives ak then lang.
        for (PARAM param : params) {
            for (String requiredParamName : requiredParamNames) {
                if (requiredParamName.equals(param.getParamName())) {
                    uriBuilder.appendQueryParameter(param.getParamName(), param.getParamValue(context));
                }
            }
        }
        if (extraField != null && !TextUtils.isEmpty(extraField.getParamValue())) {
            uriBuilder.appendQueryParameter(extraField.getParamName(), extraField.getParamValue());
        }

        // The genre filter is added only on non-user builds and only when no id is given, so
        // single-item URIs never carry it.
        if (!DeviceProperty.isUserBuild() && id == null) {
            setGenreFilter(uriBuilder, context, debug);
        }

        Uri uri = uriBuilder.build();
        return uri;
    }

    /**
     * The debug environment replaces DEFAULT_ENV only when the build is not a user build, debug is
     * non-null and it returns a non-null env; every other case yields the default host.
     */
    private static String getDomain(MoviesDebugSetting debug) {
        String domain;
        if (!DeviceProperty.isUserBuild() && debug != null) {
            String env = debug.getFeedApiEnv();
            if (env == null) {
                domain = String.format(DOMAIN, DEFAULT_ENV);
            } else {
                Logger.d("getDomain: Feed API env has been replaced with debug value: " + env);
                domain = String.format(DOMAIN, env);
            }
        } else {
            domain = String.format(DOMAIN, DEFAULT_ENV);
        }
        return domain;
    }

    private static void setGenreFilter(Uri.Builder builder, Context context, MoviesDebugSetting debug) {
        if (debug != null) {
            // The debug genre id string is passed through unchanged as the genres parameter; a
            // null or empty string adds nothing.
            String genreFilterIds = debug.getGenreFilterIds();
            if (!TextUtils.isEmpty(genreFilterIds)) {
                builder.appendQueryParameter(GENRES, genreFilterIds);
            }
        }
    }

    /**
     * Each constant supplies one query parameter name and computes its value from the context; the
     * declaration order sets the parameter order in getUriFromLinkWithId.
     */
    enum PARAM {
        API_KEY {

            @Override
            String getParamName() {
                return "ak";
            }

            @Override
            String getParamValue(Context context) {
                return "YOUR_FEED_API_KEY";
            }
        },
        COUNTRY {
            @Override
            String getParamName() {
                return "country";
            }

            @Override
            String getParamValue(Context context) {
                return Country.getISO2Code(context);
            }
        },
        LANG {
            @Override
            String getParamName() {
                return "lang";
            }

            @Override
            String getParamValue(Context context) {
                // The language comes from the default Locale at call time, not from the context,
                // e.g. en for English.
                return Locale.getDefault().getLanguage();
            }
        };

        abstract String getParamName();

        abstract String getParamValue(Context context);
    }
}
