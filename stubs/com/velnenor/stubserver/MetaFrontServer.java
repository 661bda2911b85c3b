// Stand-in for the MetaFront TV guide / contributor API (JSON over HTTPS, read by
// csx.metafront.MetaFrontClient): register gives a user id for the known API key; countries,
// service providers, channel lists, the EPG grid of a time window and program / contributor
// details are answered from the data given by the add* methods.
package com.velnenor.stubserver;

import android.net.Uri;

import com.sonyericsson.video.vuplugin.testserver.StandInServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaFrontServer implements StandInServer.Handler {
    private final String mApiKey;
    private final Set<String> mUsers = new HashSet<String>();
    private final JSONArray mCountries = new JSONArray();
    private final List<String[]> mProviderKeys = new ArrayList<String[]>();
    private final List<JSONObject> mProviders = new ArrayList<JSONObject>();
    private final List<String[]> mChannelKeys = new ArrayList<String[]>();
    private final List<JSONObject> mChannels = new ArrayList<JSONObject>();
    private final Map<String, String> mChannelListIds = new HashMap<String, String>();
    private final Map<String, List<String>> mChannelLists = new HashMap<String, List<String>>();
    private final Map<String, List<JSONObject>> mAirings =
            new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, JSONObject> mPrograms = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> mContributors = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> mVideoContributors = new HashMap<String, JSONObject>();

    /**
     * @param apiKey the API key the service knows.
     */
    public MetaFrontServer(String apiKey) {
        mApiKey = apiKey;
    }

    public synchronized void addCountry(JSONObject country) {
        mCountries.put(country);
    }

    /** @param zipCode the zip code the provider serves, or null for the whole country. */
    public synchronized void addServiceProvider(String country, String zipCode,
            JSONObject provider) {
        mProviderKeys.add(new String[] {country, zipCode});
        mProviders.add(provider);
    }

    /** @param serviceId the provider carrying the channel, or null. */
    public synchronized void addChannel(String country, String serviceId, JSONObject channel) {
        mChannelKeys.add(new String[] {country, serviceId});
        mChannels.add(channel);
    }

    public synchronized void addChannelList(String assetId, String channelListId,
            List<String> channelIds) {
        mChannelListIds.put(assetId, channelListId);
        mChannelLists.put(channelListId, channelIds);
    }

    /** @param program an EPG entry with "starttime" (UTC) and "duration" (seconds). */
    public synchronized void addAiring(String channelId, JSONObject program) {
        if (!mAirings.containsKey(channelId)) {
            mAirings.put(channelId, new ArrayList<JSONObject>());
        }
        mAirings.get(channelId).add(program);
    }

    public synchronized void addProgram(JSONObject program) throws JSONException {
        mPrograms.put(program.getString("id"), program);
    }

    public synchronized void addContributor(JSONObject contributor, boolean video)
            throws JSONException {
        (video ? mVideoContributors : mContributors).put(contributor.getString("id"),
                contributor);
    }

    @Override
    public synchronized StandInServer.Response answer(String method, URI uri,
            Map<String, String> headers, byte[] body) throws IOException {
        Uri u = Uri.parse(uri.toString());
        List<String> path = u.getPathSegments();
        if (!mApiKey.equals(u.getQueryParameter("apikey")) || path.size() < 2) {
            return null;
        }
        try {
            Object answer = null;
            String what = path.get(1);
            if ("register".equals(what)) {
                String user = "user" + (mUsers.size() + 1);
                mUsers.add(user);
                answer = new JSONObject().put("userid", user);
            } else if (!mUsers.contains(u.getQueryParameter("userid"))) {
                return null;
            } else if ("epg".equals(what) && path.size() == 3) {
                answer = epg(path.get(2), u);
            } else if (path.size() == 3 && "programs".equals(what)) {
                answer = mPrograms.get(path.get(2));
            } else if (path.size() == 3 && "contributors".equals(what)) {
                answer = mContributors.get(path.get(2));
            } else if (path.size() == 4 && "video".equals(what)) {
                answer = mVideoContributors.get(path.get(3));
            }
            return answer == null ? null : new StandInServer.Response(200,
                    answer.toString().getBytes(StandardCharsets.UTF_8))
                    .header("Content-Type", "application/json");
        } catch (JSONException | ParseException e) {
            throw new IOException(e);
        }
    }

    private JSONObject epg(String what, Uri u) throws JSONException, ParseException {
        String country = u.getQueryParameter("country");
        if ("countries".equals(what)) {
            return new JSONObject().put("countries", mCountries);
        } else if ("services".equals(what)) {
            String zip = u.getQueryParameter("zipcode");
            JSONArray list = new JSONArray();
            for (int i = 0; i < mProviders.size(); i++) {
                String[] key = mProviderKeys.get(i);
                if (key[0].equals(country) && (key[1] == null || key[1].equals(zip))) {
                    list.put(mProviders.get(i));
                }
            }
            return new JSONObject().put("services", list);
        } else if ("channels".equals(what)) {
            String service = u.getQueryParameter("service");
            JSONArray list = new JSONArray();
            for (int i = 0; i < mChannels.size(); i++) {
                String[] key = mChannelKeys.get(i);
                if (service == null ? key[0].equals(country) : service.equals(key[1])) {
                    list.put(mChannels.get(i));
                }
            }
            return new JSONObject().put("channels", list);
        } else if ("channellistid".equals(what)) {
            String id = mChannelListIds.get(u.getQueryParameter("asset"));
            return id == null ? null : new JSONObject().put("channellistid", id);
        } else if ("grid".equals(what)) {
            // A channel list id, or channel ids joined by commas.
            String ids = u.getQueryParameter("channellist");
            List<String> channels = mChannelLists.containsKey(ids) ? mChannelLists.get(ids)
                    : Arrays.asList(ids.split(","));
            long start = time(u.getQueryParameter("start"));
            long end = start + Long.parseLong(u.getQueryParameter("duration")) * 1000;
            JSONArray grid = new JSONArray();
            for (String channelId : channels) {
                JSONArray airings = new JSONArray();
                List<JSONObject> programs = mAirings.get(channelId);
                for (int i = 0; programs != null && i < programs.size(); i++) {
                    JSONObject p = programs.get(i);
                    long from = time(p.getString("starttime"));
                    if (from < end && from + p.getLong("duration") * 1000 > start) {
                        airings.put(p);
                    }
                }
                grid.put(new JSONObject().put("id", channelId).put("airings", airings));
            }
            return new JSONObject().put("channels", grid);
        }
        return null;
    }

    private static long time(String utc) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(utc).getTime();
    }
}
