// Stand-in for the video feed API (JSON over HTTPS, read by aggregation.feedclient.FeedClient):
// answers the category and channel lists for the known API key and, through the links it puts
// in them, each category's and channel's items and banners, from the data given by add*.
package com.velnenor.stubserver;

import android.net.Uri;

import com.sonyericsson.video.vuplugin.testserver.StandInServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedServer implements StandInServer.Handler {
    private final String mHost;
    private final String mApiKey;
    private final Map<String, JSONObject> mCategories = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> mChannels = new LinkedHashMap<String, JSONObject>();
    /** Keyed by "categories/<id>/items", "categories/<id>/banners", "channels/<id>/items". */
    private final Map<String, List<JSONObject>> mLists = new LinkedHashMap<String,
            List<JSONObject>>();

    /**
     * @param host the host name of the feed URLs the app uses.
     * @param apiKey the API key ("ak") the feed knows.
     */
    public FeedServer(String host, String apiKey) {
        mHost = host;
        mApiKey = apiKey;
    }

    public synchronized void addCategory(JSONObject category) throws JSONException {
        mCategories.put(category.getString("id"), category);
    }

    public synchronized void addChannel(JSONObject channel) throws JSONException {
        mChannels.put(channel.getString("id"), channel);
    }

    /** @param kind "items" or "banners". */
    public synchronized void addCategoryEntry(String categoryId, String kind, JSONObject entry) {
        list("categories/" + categoryId + "/" + kind).add(entry);
    }

    public synchronized void addChannelItem(String channelId, JSONObject item) {
        list("channels/" + channelId + "/items").add(item);
    }

    private List<JSONObject> list(String key) {
        if (!mLists.containsKey(key)) {
            mLists.put(key, new ArrayList<JSONObject>());
        }
        return mLists.get(key);
    }

    @Override
    public synchronized StandInServer.Response answer(String method, URI uri,
            Map<String, String> headers, byte[] body) throws IOException {
        Uri u = Uri.parse(uri.toString());
        List<String> path = u.getPathSegments();
        // v1/video/<categories|channels>[/<id>/<items|banners>[/<entry id>]]
        if (!mApiKey.equals(u.getQueryParameter("ak")) || path.size() < 3
                || !"v1".equals(path.get(0)) || !"video".equals(path.get(1))) {
            return null;
        }
        String kind = path.get(2);
        try {
            Object answer = null;
            if (path.size() == 3 && ("categories".equals(kind) || "channels".equals(kind))) {
                JSONArray all = new JSONArray();
                for (JSONObject entry : ("categories".equals(kind) ? mCategories : mChannels)
                        .values()) {
                    all.put(withLinks(kind, entry));
                }
                answer = new JSONObject().put(kind, all);
            } else if (path.size() >= 5) {
                List<JSONObject> entries = mLists.get(kind + "/" + path.get(3) + "/"
                        + path.get(4));
                if (entries != null && path.size() == 5) {
                    answer = new JSONObject().put(path.get(4), new JSONArray(entries));
                } else if (entries != null && path.size() == 6) {
                    for (JSONObject entry : entries) {
                        if (path.get(5).equals(entry.getString("id"))) {
                            answer = entry;
                        }
                    }
                }
            }
            return answer == null ? null : new StandInServer.Response(200,
                    answer.toString().getBytes(StandardCharsets.UTF_8))
                    .header("Content-Type", "application/json");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject withLinks(String kind, JSONObject entry) throws JSONException {
        JSONObject copy = new JSONObject(entry.toString());
        String id = entry.getString("id");
        for (String list : new String[] {"items", "banners"}) {
            if (mLists.containsKey(kind + "/" + id + "/" + list)) {
                JSONObject params = new JSONObject().put("required",
                        new JSONArray().put("ak").put("country").put("lang"));
                copy.put(list, new JSONObject().put("link", new JSONObject()
                        .put("href", "https://" + mHost + "/v1/video/" + kind + "/" + id + "/"
                                + list)
                        .put("params", params)));
            }
        }
        return copy;
    }
}
