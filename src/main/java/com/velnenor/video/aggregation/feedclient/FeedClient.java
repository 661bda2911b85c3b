package com.velnenor.video.aggregation.feedclient;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.velnenor.video.aggregation.model.Banner;
import com.velnenor.video.aggregation.model.BannerExtraField;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.CategoryExtraField;
import com.velnenor.video.aggregation.model.Channel;
import com.velnenor.video.aggregation.model.ChannelExtraField;
import com.velnenor.video.aggregation.model.ExtraField;
import com.velnenor.video.aggregation.model.Item;
import com.velnenor.video.aggregation.model.ItemExtraField;
import com.velnenor.video.aggregation.model.Link;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The class for data provider.
 */
public class FeedClient {
    /**
     * Connection and read timeouts are both in milliseconds, so each phase of a request waits at
     * most 10 s.
     */
    private static final String METHOD_GET = "GET";
    private static final int SO_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Maximum number of cached responses. Entries are keyed by the full request URI.
     */
    private static final int CACHE_CAPACITY = 512;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms. This is used by getFeed for banner and item lists.
     */
    private static final int CACHE_DEFAULT_EXPIRATION = 3600000; // 1 hour
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. This is used for the category and channel lists, which
     * every lookup by id fetches again.
     */
    private static final int CACHE_LONG_EXPIRATION = 86400000; // 24 hour
    /**
     * Protocol name passed to SSLContext.getInstance.
     */
    private static final String SSL = "SSL";

    private final Context mContext;
    private final UserSetting mUserSetting;
    /**
     * Holds raw response bytes rather than streams, so each cache hit can hand out a new stream
     * that starts at byte 0.
     */
    private ExpirableCache<String, byte[]> mCache = new ExpirableCache<String, byte[]>(
            CACHE_CAPACITY, CACHE_DEFAULT_EXPIRATION);

    /**
     * Creates a new instance of {@link FeedClient}.
     *
     * @param context The Context.
     */
    public FeedClient(Context context) {
        // The context is required before UserSetting.getInstance can be called with it.
        if (context == null) {
            Logger.e("Args cannot be null.");
            throw new IllegalArgumentException();
        }
        mContext = context;
        mUserSetting = UserSetting.getInstance(mContext);
        // Switching the feed environment clears every cached response. Without this, URIs that
        // were fetched before the switch would keep returning the old environment's data until
        // they expire.
        mUserSetting.addListener(new UserSetting.UserSettingListener() {
            @Override
            public void onSharedPreferenceChanged(String key) {
                if ("debug_feed_api_env_prefs".equals(key)) {
                    mCache.clear();
                }
            }
        });
    }

    /**
     * Gets all available {@link Category}s.
     *
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return List of categories. Can be empty, if none found. Returns null if error on fetch.
     */
    public List<Category> getCategories(String[] extraFields) {
        ExtraField extraFieldsObj = new CategoryExtraField(extraFields);
        String uri = UriFactory.getCategoriesUri(mContext, extraFieldsObj,
                mUserSetting.getDebugSetting()).toString();
        // A failed fetch is not cached, so the next call goes to the network again.
        InputStream is = getFeedWithExpiration(uri, CACHE_LONG_EXPIRATION);
        List<Category> res = null;
        if (is == null) {
            res = null;
        } else {
            FeedCategoriesResponse response = new FeedCategoriesResponse(is);
            res = response.parse();
        }
        return res;
    }

    /**
     * Get single {@link Category} for the given category id.
     *
     * @param categoryId the id of the category
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return {@link Category} for the given id. Null if none found or error on fetch.
     */
    public Category getCategory(String categoryId, String[] extraFields) {
        // A null id returns null without any network or cache access.
        Category res = null;
        if (categoryId == null) {
            res = null;
        } else {
            res = null;
            // There is no per-id request: the whole category list is fetched, or taken from the
            // 24-hour cache, and scanned.
            List<Category> categories = getCategories(extraFields);
            if (categories != null) {
                for (Category category : categories) {
                    if (category.getId().equals(categoryId)) {
                        // The loop does not break, so if ids repeat, the last matching category
                        // wins.
                        res = category;
                    }
                }
            }
            if (res == null) {
                Logger.w("The category " + categoryId + " not found.");
            }
        }
        return res;
    }

    /**
     * Gets all {@link Banner}s by the given category id and age limit.
     *
     * @param categoryId the id of the category.
     * @param ageLimit the age limit of banner.
     * @param limit the number of results to be included in the output. Values of 0 or less
     *            mean no limit.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return List of banners. Can be empty, if none found. Returns null if error on fetch.
     */
    public List<Banner> getCategoryBanners(String categoryId, int ageLimit, int limit,
            String[] extraFields) {
        List<Banner> res = null;
        // Only the category's links are needed here, so no extra fields are requested.
        Category category = getCategory(categoryId, null);
        if (category != null) {
            Link bannerLink = category.getBannersLink();
            if (bannerLink == null) {
                Logger.w("The category " + categoryId + " doesn't support banners.");
                // An empty list, not null, means the category has no banners. This lets callers
                // tell "unsupported" apart from a failed fetch.
                res = new ArrayList<Banner>();
            } else {
                ExtraField extraFieldsObj = new BannerExtraField(extraFields);
                String uri = UriFactory.getUriFromLink(mContext, bannerLink, extraFieldsObj, null)
                        .toString();
                InputStream is = getFeed(uri);
                if (is != null) {
                    FeedBannersResponse response = new FeedBannersResponse(is);
                    // The age filter runs before the limit, so the limit counts only allowed
                    // banners. With 5 banners, 2 of them over the age limit, and limit 2, the
                    // result is the first 2 of the remaining 3. A parse failure yields an empty
                    // list here, not null, because the filter never returns null.
                    res = getAgeFilteredBanners(response.parse(), ageLimit);
                    if (res != null && limit > 0) {
                        if (res.size() > limit) {
                            // subList is a view backed by the freshly built filtered list.
                            res = res.subList(0, limit);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Get a single {@link Banner} for the given category id, banner id and age limit.
     *
     * @param categoryId The id of the category.
     * @param id The id of the banner.
     * @param ageLimit the age limit of banner.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     * @return {@link Banner} for the given id. Null if error, none found or above the age limit.
     */
    public Banner getCategoryBanner(String categoryId, String id, int ageLimit,
            String[] extraFields) {
        Banner res;
        Category category = getCategory(categoryId, null);
        if (category == null) {
            res = null;
        } else {
            Link bannersLink = category.getBannersLink();
            if (bannersLink == null) {
                Logger.w("The category " + categoryId + " doesn't support banners.");
                res = null;
            } else {
                ExtraField extraFieldsObj = new BannerExtraField(extraFields);
                String uri = UriFactory.getUriFromLinkWithId(mContext, bannersLink, id,
                        extraFieldsObj, null).toString();
                InputStream is = getFeed(uri);
                if (is == null) {
                    res = null;
                } else {
                    FeedBannerResponse bannerResponse = new FeedBannerResponse(is);
                    res = bannerResponse.parse();
                    if (res == null) {
                        res = null;
                    } else {
                        int bannerAgeLimit = res.getAgeLimit();
                        // Equal age limits are allowed; only a strictly higher banner limit hides
                        // the banner.
                        if (bannerAgeLimit > ageLimit){
                            res = null;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Gets all {@link Item}s by the given category id and age limit.
     *
     * @param categoryId the id of the category
     * @param ageLimit the age limit of item
     * @param limit the number of results to be included in the output. Values of 0 or less
     *            mean no limit.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return List of videos. Can be empty, if none found. Returns null if error on fetch.
     */
    public List<Item> getCategoryItems(String categoryId, int ageLimit, int limit,
            String[] extraFields) {
        List<Item> res = null;
        Category category = getCategory(categoryId, null);
        if (category != null) {
            Link itemsLink = category.getItemsLink();
            if (itemsLink == null) {
                Logger.w("The category " + categoryId + " doesn't support items.");
                res = new ArrayList<Item>();
            } else {
                ExtraField extraFieldsObj = new ItemExtraField(extraFields);
                String uri = UriFactory.getUriFromLink(mContext, itemsLink, extraFieldsObj, null)
                        .toString();
                InputStream is = getFeed(uri);
                if (is != null) {
                    FeedItemsResponse response = new FeedItemsResponse(is);
                    // Same order as for banners: filter by age first, then cut to the limit.
                    res = getAgeFilteredItems(response.parse(), ageLimit);
                    if (res != null && limit > 0) {
                        if (res.size() > limit) {
                            res = res.subList(0, limit);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Get a single {@link Item} for the given category id, item id and age limit.
     *
     * @param categoryId The id of the category.
     * @param id The id of the item.
     * @param ageLimit the age limit of item.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     * @return {@link Item} for the given id. Null if error, none found or above the age limit.
     */
    public Item getCategoryItem(String categoryId, String id, int ageLimit, String[] extraFields) {
        Item res;
        Category category = getCategory(categoryId, null);
        if (category == null) {
            res = null;
        } else {
            Link itemsLink = category.getItemsLink();
            if (itemsLink == null) {
                Logger.w("The category " + categoryId + " doesn't support items.");
                res = null;
            } else {
                ExtraField extraFieldsObj = new ItemExtraField(extraFields);
                String uri = UriFactory.getUriFromLinkWithId(mContext, itemsLink, id,
                        extraFieldsObj, null).toString();
                InputStream is = getFeed(uri);
                if (is == null) {
                    res = null;
                } else {
                    FeedItemResponse itemResponse = new FeedItemResponse(is);
                    res = itemResponse.parse();
                    if (res == null) {
                        res = null;
                    } else {
                        int bannerAgeLimit = res.getAgeLimit();
                        // A fetched item is hidden, and null is returned, when its age limit
                        // exceeds the caller's.
                        if (bannerAgeLimit > ageLimit){
                            res = null;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Gets all available {@link Channel}s.
     *
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return List of channels. Can be empty, if none found. Returns null if error on fetch.
     */
    public List<Channel> getChannels(String[] extraFields) {
        ExtraField extraFieldsObj = new ChannelExtraField(extraFields);
        String uri = UriFactory.getChannelsUri(mContext, extraFieldsObj, mUserSetting.getDebugSetting()).toString();
        InputStream is = getFeedWithExpiration(uri, CACHE_LONG_EXPIRATION);
        List<Channel> res = null;
        if (is == null) {
            res = null;
        } else {
            FeedChannelsResponse response = new FeedChannelsResponse(is);
            res = response.parse();
        }
        return res;
    }

    /**
     * Get single {@link Channel} for the given channel id.
     *
     * @param channelId The id of the channel.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return {@link Channel} for the given id. Null if none found or error on fetch.
     */
    public Channel getChannel(String channelId, String[] extraFields) {
        Channel res = null;
        if (channelId == null) {
            res = null;
        } else {
            res = null;
            // Like getCategory, this scans the full channel list, which is cached for 24 hours.
            // The last matching id wins.
            List<Channel> channels = getChannels(extraFields);
            if (channels != null) {
                for (Channel channel : channels) {
                    if (channel.getId().equals(channelId)) {
                        res = channel;
                    }
                }
            }
            if (res == null) {
                Logger.w("The channel " + channelId + " not found.");
            }
        }
        return res;
    }

    /**
     * Gets all {@link Item}s by the given channel id and age limit.
     *
     * @param channelId The id of the channel
     * @param ageLimit The age limit of item
     * @param limit the number of results to be included in the output. Values of 0 or less
     *            mean no limit.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     *            .
     * @return List of videos. Can be empty, if none found. Returns null if error on fetch.
     */
    public List<Item> getChannelItems(String channelId, int ageLimit, int limit,
            String[] extraFields) {
        List<Item> res = null;
        Channel channel = getChannel(channelId, null);
        if (channel != null) {
            Link itemsLink = channel.getItemsLink();
            if (itemsLink == null) {
                Logger.w("The channel " + channelId + " doesn't support items.");
                res = new ArrayList<Item>();
            } else {
                ExtraField extraFieldsObj = new ItemExtraField(extraFields);
                String uri = UriFactory.getUriFromLink(mContext, itemsLink, extraFieldsObj,
                        mUserSetting.getDebugSetting()).toString();
                InputStream is = getFeed(uri);
                if (is != null) {
                    FeedItemsResponse response = new FeedItemsResponse(is);
                    // The age filter runs before the limit. A parse failure gives an empty list
                    // rather than null.
                    res = getAgeFilteredItems(response.parse(), ageLimit);
                    if (res != null && limit > 0) {
                        if (res.size() > limit) {
                            res = res.subList(0, limit);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Get a single {@link Item} for the given channel id, item id and age limit.
     *
     * @param channelId The id of the channel.
     * @param id The id of the item.
     * @param ageLimit the age limit of item.
     * @param extraFields one or more extra fields to be included in the output. Can be {@code null}
     * @return {@link Item} for the given id. Null if error, none found or above the age limit.
     */
    public Item getChannelItem(String channelId, String id, int ageLimit, String[] extraFields) {
        Item res;
        Channel channel = getChannel(channelId, null);
        if (channel == null) {
            res = null;
        } else {
            Link itemsLink = channel.getItemsLink();
            if (itemsLink == null) {
                Logger.w("The channel " + channelId + " doesn't support items.");
                res = null;
            } else {
                ExtraField extraFieldsObj = new ItemExtraField(extraFields);
                String uri = UriFactory.getUriFromLinkWithId(mContext, itemsLink, id,
                        extraFieldsObj, null).toString();
                InputStream is = getFeed(uri);
                if (is == null) {
                    res = null;
                } else {
                    FeedItemResponse itemResponse = new FeedItemResponse(is);
                    res = itemResponse.parse();
                    if (res == null) {
                        res = null;
                    } else {
                        int bannerAgeLimit = res.getAgeLimit();
                        if (bannerAgeLimit > ageLimit){
                            res = null;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Make a request and get the response from https server with uri. Cache to ram is using when
     * appropriate. {@link FeedClient#CACHE_DEFAULT_EXPIRATION} will be used as cache expiration.
     *
     * @param uri the uri of this request
     * @return the stream of the response or null for error.
     */
    /* package */ InputStream getFeed(String uri) {
        return getFeedWithExpiration(uri, CACHE_DEFAULT_EXPIRATION);
    }

    /**
     * Make a request and get the response from https server with uri. Cache to ram is using when
     * appropriate.
     *
     * @param uri the uri of this request.
     * @param expiration the expiration delay from now (ms).
     * @return the stream of the response or null for error.
     */
    /* package */ InputStream getFeedWithExpiration(String uri, long expiration) {
        // A cache hit keeps the expiration it was stored with. A URI first stored for 24 hours is
        // therefore served through getFeed for 24 hours, not 1.
        byte[] data = mCache.get(uri);
        if (data == null) {
            data = getBytesFromUrl(uri);
            if (data != null) {
                // Only successful responses are stored. A null (error) result is retried on the
                // next call.
                mCache.put(uri, data, expiration);
            }
        }
        // ByteArrayInputStream reads the cached array without copying it, so callers must only
        // read from the stream.
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /**
     * Make a request and get the data from https server with uri.
     *
     * @param uri the uri of this request.
     * @return the data of the response.
     */
    private byte[] getBytesFromUrl(String uri) {
        // Returns null on a non-200 status, an I/O error, a malformed URI, or a missing socket
        // factory.
        byte[] ret = null;
        HttpsURLConnection con = null;
        try {
            con = getHttpsConnection(uri, METHOD_GET);
            if (con == null) {
                return null;
            }
            // Any status other than 200 OK, including other 2xx codes, counts as a failure. It is
            // reported to tracking and logged.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = (InputStream) con.getContent();
                // The body is read completely before disconnect runs in the finally block.
                ret = readAll(is);
                is.close();
            } else {
                int responseCode = con.getResponseCode();
                EasyTrackerWrapper.getInstance().trackEvent(mContext
                        .getString(R.string.category_movies_server), mContext
                        .getString(R.string.movies_server_error_response),
                        String.valueOf(responseCode), 0L);
                Logger.w("HTTP Error: " + responseCode + " (" + uri + ")");
            }
        } catch (IOException e) {
            Logger.w("getFeed", e);
        } catch (IllegalArgumentException e) {
            // HttpsURLConnection.setSSLSocketFactory throws IllegalArgumentException for a null
            // factory, which happens when getSSLSocketFactory fails. This catch turns that into a
            // null result.
            Logger.e("getFeed", e);
        } finally {
            // Runs on every path once a connection exists, including error statuses and read
            // failures.
            if (con != null) {
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Return a standard connection for channel request.
     *
     * @return HttpsURLConnection the connection instance.
     * @throws IOException .
     */
    @SuppressWarnings("javadoc")
    private HttpsURLConnection getHttpsConnection(String uri, String method) throws IOException {
        HttpsURLConnection con = null;
        URL url = getUrl(uri);
        // A malformed URI gives a null connection; the caller then treats the request as failed.
        if (url == null) {
            con = null;
        } else {
            con = (HttpsURLConnection) url.openConnection();
            if (con == null) {
                con = null;
            } else {
                // Timeouts, method and socket factory must all be set before connect(). The
                // connection cannot be reconfigured after it has connected.
                con.setConnectTimeout(CONNECTION_TIMEOUT);
                con.setReadTimeout(SO_TIMEOUT);
                con.setRequestMethod(method);
                con.setSSLSocketFactory(getSSLSocketFactory());
                // Connecting here makes connection and TLS handshake errors surface as IOException
                // from this method.
                con.connect();
            }
        }
        return con;
    }

    /**
     * Generate an URL with the given uri.
     *
     * @param uri the uri of the url.
     * @return a URL.
     */
    @SuppressWarnings("javadoc")
    private URL getUrl(String uri) {
        URL ret = null;
        try {
            ret = new URL(uri);
        } catch (MalformedURLException e) {
            // The error is only logged; null is returned to the caller.
            Logger.e(e.getMessage());
        }
        return ret;
    }

    /**
     * Read all data from input stream to an byte array.
     *
     * @param inputStream the input stream.
     * @return the byte array stored the data in the stream will be returned.
     * @throws IOException .
     */
    private byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // read returns -1 at end of stream. A zero-length read keeps looping.
        while ((len = inputStream.read(buffer)) >= 0) {
            bout.write(buffer, 0, len);
        }
        return bout.toByteArray();
    }

    private static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory ret = null;
        try {
            // A new context and factory are built for every connection, and nothing is reused
            // between requests.
            final SSLContext sslcontext = SSLContext.getInstance(SSL);
            // Null key and trust managers make SSLContext use the installed provider defaults.
            sslcontext.init(null, null, new SecureRandom());
            ret = sslcontext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            Logger.w("getSSLSocketFactory", e);
        } catch (KeyManagementException e) {
            Logger.w("getSSLSocketFactory", e);
        }

        return ret;
    }

    /**
     * Always returns a new list, even when the input is null. Banners whose age limit equals the
     * limit are kept.
     */
    private List<Banner> getAgeFilteredBanners(List<Banner> banners, int ageLimit) {
        List<Banner> ret = new ArrayList<Banner>();
        if (banners != null) {
            for (Banner banner : banners) {
                if (banner.getAgeLimit() <= ageLimit) {
                    ret.add(banner);
                }
            }
        }
        return ret;
    }

    /**
     * Same rules as for banners: a null input gives an empty list, and an equal age limit is kept.
     */
    private List<Item> getAgeFilteredItems(List<Item> items, int ageLimit) {
        List<Item> ret = new ArrayList<Item>();
        if (items != null) {
            for (Item item : items) {
                if (item.getAgeLimit() <= ageLimit) {
                    ret.add(item);
                }
            }
        }
        return ret;
    }

}
