/*
 * Builds each MetaFront request URL from the base address and API key held in string resources,
 * adds the stored user id, fetches it over HTTPS and hands the answer to a response parser, except
 * the country list, which is parsed here with JsonReader. The user id comes from a one-time
 * "register" call whose answer is saved in private preferences, and every other request waits on
 * it through get(), so when no id is stored yet a call makes two requests. open() reads the whole
 * body into memory and disconnects before any parsing starts.
 */
package com.sonyericsson.video.csx.metafront;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.JsonReader;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Client of the MetaFront (TV guide and contributor) API: HTTPS GETs whose JSON answers go to
 * MetaFrontResponseParser. Every call returns null on failure.
 */
class MetaFrontClient {
    /**
     * Milliseconds, used for both the connect and the read timeout, so a request can wait 10 s to
     * connect and up to 10 s more on each read.
     */
    private static final int TIMEOUT = 10000;
    private static final String PREFS = "metafront";
    /**
     * Serves both as the preference key and as the query parameter name added in get(), so
     * renaming it changes the requests too.
     */
    private static final String KEY_USER = "userid";

    /**
     * Used for the URL and API key string resources and for the preferences that hold the user id.
     */
    private final Context mContext;

    MetaFrontClient(Context context) {
        mContext = context;
    }

    /**
     * Parses the answer by hand rather than through the response parser. Top-level keys other than
     * "countries" and unknown keys inside a country are skipped, so an answer without "countries"
     * yields an empty list, not null. A type mismatch, e.g. "request_zipcode": "true" sent as a
     * string, makes nextBoolean throw IllegalStateException, and the whole list is dropped as
     * null.
     */
    List<MetaFrontEpgCountryInfo> getEpgCountryList() {
        InputStream is = get(null, uri("epg/countries"));
        if (is == null) {
            return null;
        }
        List<MetaFrontEpgCountryInfo> list = new ArrayList<MetaFrontEpgCountryInfo>();
        // InputStreamReader without a charset decodes with the platform default charset.
        JsonReader reader = new JsonReader(new InputStreamReader(is));
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (!"countries".equals(reader.nextName())) {
                    reader.skipValue();
                    continue;
                }
                // One builder is reused for every array element, cleared at the start of each; a
                // repeated "countries" key appends its countries to the same list.
                MetaFrontEpgCountryInfo.Builder builder = new MetaFrontEpgCountryInfo.Builder();
                reader.beginArray();
                while (reader.hasNext()) {
                    builder.clear();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if ("country_code".equals(name)) {
                            builder.setCountryCode(reader.nextString());
                        } else if ("request_zipcode".equals(name)) {
                            builder.setRequestZipcode(reader.nextBoolean());
                        } else if ("zipcode_type".equals(name)) {
                            builder.setZipcodeType(reader.nextString());
                        } else if ("request_provider".equals(name)) {
                            builder.setRequestProvider(reader.nextBoolean());
                        } else if ("widget_available".equals(name)) {
                            builder.setWidgetAvailable(reader.nextBoolean());
                        } else if ("image_available".equals(name)) {
                            builder.setImageAvailable(reader.nextBoolean());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    list.add(builder.build());
                }
                reader.endArray();
            }
            reader.endObject();
            return list;
        } catch (IOException | IllegalStateException e) {
            Logger.w("getEpgCountryList: " + e);
            return null;
        } finally {
            // close() logs and swallows its own IOException, so a close failure never replaces the
            // list or null already being returned.
            close(reader);
        }
    }

    /**
     * The zipcode parameter is left out entirely when zipCode is null, so the server sees only the
     * country; parse errors become null just like a failed request.
     */
    List<MetaFrontServiceProviderInfo> getServiceProvider(String countryCode, String zipCode) {
        Uri.Builder uri = uri("epg/services").appendQueryParameter("country", countryCode);
        if (zipCode != null) {
            uri.appendQueryParameter("zipcode", zipCode);
        }
        InputStream is = get(null, uri);
        try {
            return is == null ? null : MetaFrontResponseParser.parseServiceProviderList(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getServiceProvider: " + e);
            return null;
        }
    }

    List<MetaFrontChannelInfo> getChannelListByCountry(String countryCode) {
        return getChannelList(uri("epg/channels").appendQueryParameter("country", countryCode));
    }

    List<MetaFrontChannelInfo> getChannelListByServiceProvider(String serviceProviderId) {
        return getChannelList(uri("epg/channels").appendQueryParameter("service",
                serviceProviderId));
    }

    /**
     * Shared by both channel list variants, which differ only in the filter parameter ("country"
     * or "service") of the epg/channels request.
     */
    private List<MetaFrontChannelInfo> getChannelList(Uri.Builder uri) {
        InputStream is = get(null, uri);
        try {
            return is == null ? null : MetaFrontResponseParser.parseChannelList(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getChannelList: " + e);
            return null;
        }
    }

    /**
     * The asset id is percent-encoded into the "asset" query parameter by the Uri builder.
     */
    String getChannelListId(String assetId) {
        InputStream is = get(null, uri("epg/channellistid").appendQueryParameter("asset",
                assetId));
        try {
            return is == null ? null : MetaFrontResponseParser.parseChannelListId(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getChannelListId: " + e);
            return null;
        }
    }

    /**
     * @param startTime UTC start, e.g. "2014-01-31T20:00:00Z".
     * @param duration the length in seconds.
     */
    List<MetaFrontEpgInfo> getEpgInfo(String channelListId, String startTime, String duration) {
        // The query ends up as apikey, channellist, start, duration, then userid added by get(); a
        // start of "2014-01-31T20:00:00Z" is percent-encoded by the builder, its colons becoming
        // %3A.
        InputStream is = get(null, uri("epg/grid").appendQueryParameter("channellist",
                channelListId).appendQueryParameter("start", startTime)
                .appendQueryParameter("duration", duration));
        try {
            return is == null ? null : MetaFrontResponseParser.parseEpgGrid(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getEpgInfo: " + e);
            return null;
        }
    }

    /**
     * The program id becomes a path segment after "programs", encoded by appendPath, and channel
     * is optional. The tracker is passed to open(), so a non-OK status is reported as an event,
     * unlike the EPG requests that pass null.
     */
    MetaFrontProgramDetailInfo getProgramDetailInfo(MetaFrontTracker tracker, String programId,
            String channelId) {
        Uri.Builder uri = uri("programs").appendPath(programId);
        if (channelId != null) {
            uri.appendQueryParameter("channel", channelId);
        }
        InputStream is = get(tracker, uri);
        try {
            return is == null ? null : MetaFrontResponseParser.parseProgramDetail(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getProgramDetailInfo: " + e);
            return null;
        }
    }

    MetaFrontContributorDetailInfo getContributorDetailInfo(MetaFrontTracker tracker,
            String contributorId, String countryCode, String language, String range) {
        InputStream is = get(tracker, contributorUri("contributors", contributorId, countryCode,
                language, range));
        try {
            return is == null ? null : MetaFrontResponseParser.parseContributorDetail(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getContributorDetailInfo: " + e);
            return null;
        }
    }

    MetaFrontVideoContributorDetailInfo getVideoContributorDetailInfo(MetaFrontTracker tracker,
            String contributorId, String countryCode, String language, String range) {
        InputStream is = get(tracker, contributorUri("video/contributors", contributorId,
                countryCode, language, range));
        try {
            return is == null ? null : MetaFrontResponseParser.parseVideoContributorDetail(is);
        } catch (IOException | IllegalStateException e) {
            Logger.w("getVideoContributorDetailInfo: " + e);
            return null;
        }
    }

    /**
     * Builds "path/contributorId?apikey=…&country=…&lang=…" plus "&range=…" when range is not
     * null, for both contributor endpoints. appendPath encodes the id, so a "/" inside it stays
     * within one segment.
     */
    private Uri.Builder contributorUri(String path, String contributorId, String countryCode,
            String language, String range) {
        Uri.Builder uri = uri(path).appendPath(contributorId)
                .appendQueryParameter("country", countryCode)
                .appendQueryParameter("lang", language);
        if (range != null) {
            uri.appendQueryParameter("range", range);
        }
        return uri;
    }

    /**
     * Rebuilt from resources on each call. appendEncodedPath keeps the slash in paths such as
     * "video/contributors" as a separator, and apikey is always the first query parameter.
     */
    private Uri.Builder uri(String path) {
        return Uri.parse(mContext.getString(R.string.metafront_url)).buildUpon()
                .appendEncodedPath(path)
                .appendQueryParameter("apikey", mContext.getString(R.string.metafront_api_key));
    }

    /**
     * The user id that the API gives once on register, kept in the app's preferences.
     */
    private synchronized String getUserId() {
        // The method is synchronized on this client, so two threads using the same instance never
        // both register; separate instances are not coordinated.
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString(KEY_USER, null);
        if (user == null) {
            // Register goes through open() directly, not get(), because get() needs the very id
            // this call is fetching; no tracker is passed.
            InputStream is = open(null, uri("register"));
            try {
                user = is == null ? null : MetaFrontResponseParser.parseGnUserId(is);
            } catch (IOException | IllegalStateException e) {
                Logger.w("register: " + e);
            }
            // A failed registration stores nothing, so the next request tries to register again.
            if (user != null) {
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the next getString already sees the id.
                prefs.edit().putString(KEY_USER, user).apply();
            }
        }
        return user;
    }

    private InputStream get(MetaFrontTracker tracker, Uri.Builder uri) {
        String user = getUserId();
        // Without a user id no request is sent and the caller gets null, the same as for a network
        // error.
        return user == null ? null : open(tracker, uri.appendQueryParameter(KEY_USER, user));
    }

    /**
     * @return the whole answer body, or null on a connection error or a status other than OK.
     */
    private InputStream open(MetaFrontTracker tracker, Uri.Builder uri) {
        HttpsURLConnection con = null;
        try {
            // The cast throws ClassCastException for a non-HTTPS base URL; it is caught below and
            // ends in null.
            con = (HttpsURLConnection) new URL(uri.build().toString()).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            // getResponseCode() sends the request; any status other than 200, such as 204 or 404,
            // returns null.
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.w("MetaFront error " + status);
                if (tracker != null) {
                    // The status is reported only for calls that passed a tracker.
                    tracker.trackEvent(R.string.metafront_server_error, status);
                }
                return null;
            }
            InputStream in = con.getInputStream();
            // The body is copied fully into memory so the connection can be released in the
            // finally block before the caller parses; a read failure midway discards the partial
            // body and returns null.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read() returns -1 at end of stream; a 0-byte read just loops again.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException | ClassCastException e) {
            Logger.w("MetaFront request failed: " + e);
            return null;
        } finally {
            if (con != null) {
                // Runs on every path, including after a successful copy, since the returned stream
                // no longer depends on the connection.
                con.disconnect();
            }
        }
    }

    /**
     * Used only by getEpgCountryList.
     */
    private static void close(JsonReader reader) {
        try {
            reader.close();
        } catch (IOException e) {
            Logger.w("close: " + e);
        }
    }
}
