/*
 * Opens a session with the store server and runs store requests over one NativeClient built for
 * the configured environment. create builds the client, then open starts a user session when the
 * cached account is a signed-in user and the caller is the owner; otherwise it starts a guest
 * session. The outcome is kept in a static error code shared by all callers. Product, search,
 * category, rating and owned-content queries then reuse the client, while the action-token calls
 * need a user session. Most queries catch their own failures and answer with null, an empty list
 * or -1 instead of throwing.
 */
package com.sonyericsson.video.vuplugin.coreservice.np;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.api.APIBase;
import com.draratro.snei.np.nativeclient.api.CreateGuestSession;
import com.draratro.snei.np.nativeclient.api.CreateSession;
import com.draratro.snei.np.nativeclient.api.GetDrmContentInfo;
import com.draratro.snei.np.nativeclient.api.GetCategoryContents;
import com.draratro.snei.np.nativeclient.api.GetEncryptedPassword;
import com.draratro.snei.np.nativeclient.api.GetProductInfo;
import com.draratro.snei.np.nativeclient.api.GetRatingScore;
import com.draratro.snei.np.nativeclient.api.GetRecommendedProducts;
import com.draratro.snei.np.nativeclient.api.SearchProducts;
import com.draratro.snei.np.nativeclient.api.StoreType;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmAssetInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.ProductThinInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.VideoProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductThinInfoTLV;
import com.draratro.snei.vu.vuplugin.coreservice.np.ActionTokenDuidContainer;
import com.sonyericsson.video.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.VUError;
import com.sonyericsson.video.vuplugin.config.VUConfig;
import com.sonyericsson.video.vuplugin.coreservice.LicenseDownloadResultInfo;
import com.sonyericsson.video.vuplugin.coreservice.VUProductInfo;
import com.sonyericsson.video.vuplugin.coreservice.nsx.NSXMgr;
import com.sonyericsson.video.vuplugin.drm.DrmInfoRetriever;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A session with the store server, as the account cached on the device allows: a user session
 * for a signed-in owner, a guest session otherwise.
 */
public class NPSession {

    public enum NSXType {
        PRESENTATION
    }

    /**
     * Thirty seconds, used as both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT_MS = 30000;

    /** The search key of a word search. */
    private static final String SEARCH_KEY = "keyword";

    /**
     * The result of the latest create call, whichever session it was for. create and getErrorCode
     * are synchronized on the class, so a reader sees the latest value.
     */
    private static VUError sErrorCode = VUError.SUCCESS;

    private final Context mContext;
    private final VUConfig mConfig;
    private final AccountMgr mAccountMgr;
    private final boolean mIsOwner;
    private final NativeClient mClient;
    /**
     * Set by open: USER for an owner's user session, the cached type for an owner's guest session,
     * and FORCE_GUEST for any non-owner.
     */
    private int mSigninType = AccountMgr.SIGNIN_TYPE_NOT_SIGNIN;
    /**
     * Set only for a user session; it stays null for guests, which makes getOwnedContents return
     * nothing.
     */
    private String mAccountId;

    private NPSession(Context context, VUConfig config, AccountMgr accountMgr, boolean isOwner) {
        mContext = context;
        mConfig = config;
        mAccountMgr = accountMgr;
        mIsOwner = isOwner;
        mClient = createClient(config.getNpEnv());
    }

    /**
     * @return the session, or null when it cannot be opened ({@link #getErrorCode()} tells why).
     */
    public static synchronized NPSession create(Context context, VUConfig config,
            String consoleId, AccountMgr accountMgr, boolean isOwner) {
        // Null inputs fail before any network work, with ERROR_UNKNOWN recorded.
        if (context == null || config == null || accountMgr == null) {
            sErrorCode = VUError.ERROR_UNKNOWN;
            return null;
        }
        NPSession session = new NPSession(context, config, accountMgr, isOwner);
        sErrorCode = session.open(consoleId);
        // A session whose open failed is dropped, so a non-null result always had its open return
        // SUCCESS.
        return VUError.SUCCESS.equals(sErrorCode) ? session : null;
    }

    public static synchronized VUError getErrorCode() {
        return sErrorCode;
    }

    /**
     * A client for the store of the configured environment. Requests go through the device's
     * proxy when one is set.
     */
    static NativeClient createClient(String npEnv) {
        // The environment name is formatted into the store URL template to give the host.
        String host = String.format(NPConstants.STORE_URL, npEnv);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        // Asks the default ProxySelector which proxy to use for an https URL to this host. Only
        // the first proxy is used, and only when its address is an InetSocketAddress, so a direct
        // connection, which has no address, adds no proxy parameter.
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create("https://" + host));
        if (!proxies.isEmpty() && proxies.get(0).address() instanceof InetSocketAddress) {
            InetSocketAddress address = (InetSocketAddress)proxies.get(0).address();
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(address.getHostString(), address.getPort()));
        }
        NativeClient client = new NativeClient(host, NPConstants.HTTPS_BASEPORT, true,
                NPConstants.API_TYPE, NativeClient.PlatformType.XPERIA, params,
                Locale.getDefault().getLanguage());
        // The API version constant is parsed with Integer.parseInt, so it must hold a decimal
        // number or this throws NumberFormatException.
        client.setVersion(Integer.parseInt(NPConstants.NATIVE_API_VERSION));
        return client;
    }

    private VUError open(String consoleId) {
        int accountType = mAccountMgr.getSigninType();
        try {
            // A cached user is not enough on its own: a non-owner always gets a guest session.
            if (accountType == AccountMgr.SIGNIN_TYPE_USER && mIsOwner) {
                CreateSession api = new CreateSession(mClient);
                api.setParamsWithDefaultProtocolVersion(mAccountMgr.getSigninId(),
                        mAccountMgr.getPassword(), consoleId, NPConstants.SERVICE_ENTITY);
                api.execute();
                // The account id is read from the cache only after the server accepted the
                // session, so a failed CreateSession leaves it null.
                mAccountId = mAccountMgr.getAccountId();
                mSigninType = AccountMgr.SIGNIN_TYPE_USER;
            } else {
                CreateGuestSession api = new CreateGuestSession(mClient);
                // A guest session sends the configured country, the device language and the three
                // parts of the cached birthday.
                String[] birthday = splitBirthday(mAccountMgr.getBirthday());
                api.setParamsWithDefaultProtocolVersion(mConfig.getCountryCode(),
                        Locale.getDefault().getLanguage(), birthday[0], birthday[1], birthday[2],
                        consoleId);
                api.execute();
                // An owner who reaches this branch is GUEST or NOT_SIGNIN and keeps that value; a
                // non-owner is marked FORCE_GUEST whatever is cached.
                mSigninType = mIsOwner ? accountType : AccountMgr.SIGNIN_TYPE_FORCE_GUEST;
            }
            return VUError.SUCCESS;
        } catch (Exception e) {
            return toVUError(e);
        }
    }

    /**
     * Splits on hyphens into a fixed three-slot array. For example, 1990-05-17 gives 1990, 05 and
     * 17; 1990-05 leaves the last slot null; a null or empty birthday gives three nulls; and parts
     * past the third are dropped.
     */
    private static String[] splitBirthday(String birthday) {
        String[] parts = new String[3];
        if (!TextUtils.isEmpty(birthday)) {
            String[] values = birthday.split("-");
            System.arraycopy(values, 0, parts, 0, Math.min(values.length, parts.length));
        }
        return parts;
    }

    /**
     * Store exceptions are mapped by their code or HTTP status, and UndefinedServerException
     * becomes ERROR_UNKNOWN. Anything else, such as an IO failure or a cast error, is reported as
     * ERROR_NETWORK_CONNECTION.
     */
    static VUError toVUError(Exception e) {
        Logger.w("store request failed: " + e);
        if (e instanceof NativeServerException) {
            return NPExceptionConverter.fromNativeExceptionCode(
                    ((NativeServerException)e).getCode());
        } else if (e instanceof HttpResponseException) {
            return NPExceptionConverter.fromHttpResponse(
                    ((HttpResponseException)e).getStatusCode());
        } else if (e instanceof UndefinedServerException) {
            return VUError.ERROR_UNKNOWN;
        }
        return VUError.ERROR_NETWORK_CONNECTION;
    }

    /**
     * Writes the type into the first slot of the caller's array, which must have at least one
     * element, and always reports SUCCESS.
     */
    public VUError getSigninType(int[] type) {
        type[0] = mSigninType;
        return VUError.SUCCESS;
    }

    /**
     * Depends only on the owner flag; the arguments are not consulted.
     */
    public boolean isForceGuestMode(VUConfig config, String consoleId) {
        return !mIsOwner;
    }

    public String getAccountId() {
        return mAccountId;
    }

    /**
     * Each call builds a new NSXMgr on this session's client and config; the type argument is not
     * consulted.
     */
    public NSXMgr getNSXMgr(NSXType type) {
        return new NSXMgr(mClient, mConfig);
    }

    /**
     * @return the product, or null when the store has none or cannot be reached.
     */
    public VUProductInfo getProductInfo(String productId) {
        try {
            GetProductInfo api = new GetProductInfo(mClient);
            api.setParams(productId, StoreType.VIDEO);
            api.execute();
            TLVParser parser = api.getParser();
            // The product record is read with getInstance and the currency with
            // getOptionalInstance, so only the currency may be absent; any exception ends in null.
            VideoProductInfoTLV product = (VideoProductInfoTLV)parser.getInstance(
                    Tag.VIDEO_PRODUCT_INFO_TLV);
            CurrencyInfoTLV currency = (CurrencyInfoTLV)parser.getOptionalInstance(
                    Tag.CURRENCY_INFO_TLV);
            VUProductInfo.Builder builder = new VUProductInfo.Builder(productId);
            ProductInfoParser.parseProductInfo(product, builder, currency);
            return builder.build();
        } catch (Exception e) {
            Logger.w("getProductInfo failed: " + e);
            return null;
        }
    }

    /**
     * @return the products whose words hold the word, in the store's order.
     */
    public List<VideoProductThinInfoTLV> searchProducts(String word, String start, String max) {
        SearchProducts api = new SearchProducts(mClient);
        // start and max are passed through as strings for paging; the word is sent under the
        // keyword search key.
        api.setParams(StoreType.VIDEO.getId(), start, max, SEARCH_KEY, word, null);
        return getProducts(api);
    }

    /**
     * @return the products the store recommends for the product, or for the user when it is null.
     */
    public List<VideoProductThinInfoTLV> getRecommendedProducts(String productId, String start,
            String max) {
        GetRecommendedProducts api = new GetRecommendedProducts(mClient);
        api.setParams(productId, StoreType.VIDEO, start, max);
        return getProducts(api);
    }

    /**
     * @return the products of the category.
     */
    public List<VideoProductThinInfoTLV> getCategoryProducts(String categoryId, String start,
            String max) {
        GetCategoryContents api = new GetCategoryContents(mClient);
        api.setParams(categoryId, start, max, StoreType.VIDEO, null);
        return getProducts(api);
    }

    /**
     * @return the products of the store's banner spaces.
     */
    public List<VideoProductThinInfoTLV> getBannerProducts(String max) {
        List<VideoProductThinInfoTLV> products = new ArrayList<VideoProductThinInfoTLV>();
        // Makes one category request per configured banner space, each from offset 0 with the same
        // max. Results are joined in config order without removing duplicates, and a failed space
        // adds nothing.
        for (int space : mConfig.getBannerSpaceIds()) {
            products.addAll(getCategoryProducts(String.valueOf(space), "0", max));
        }
        return products;
    }

    /**
     * @return the video products of a list answer; none when the store has none or fails.
     */
    private static List<VideoProductThinInfoTLV> getProducts(APIBase api) {
        List<VideoProductThinInfoTLV> products = new ArrayList<VideoProductThinInfoTLV>();
        try {
            api.execute();
            for (TLV tlv : ((ListTLV)api.getParser().getInstance(Tag.LIST,
                    Tag.PRODUCT_THIN_INFO_TLV)).getTlvList()) {
                VideoProductThinInfoTLV video = ((ProductThinInfoTLV)tlv)
                        .getVideoProductThinInfo();
                // Only list entries that carry video thin info are kept.
                if (video != null) {
                    products.add(video);
                }
            }
        } catch (Exception e) {
            // On failure the products parsed so far are still returned, so a list can be partial
            // as well as empty.
            Logger.w(api.getClass().getSimpleName() + " failed: " + e);
        }
        return products;
    }

    /**
     * @return the users' rating score of the product, or -1 when the store has none.
     */
    public float getRatingScore(String productId) {
        try {
            GetRatingScore api = new GetRatingScore(mClient);
            api.setParams(productId);
            api.execute();
            return Float.parseFloat(((StringTLV)api.getParser().getInstance(
                    Tag.RATING_SCORE_TLV)).getValue());
        } catch (Exception e) {
            // Any failure, including a score that does not parse as a number, also gives -1.
            Logger.w("getRatingScore failed: " + e);
            return -1;
        }
    }

    /**
     * @return the streaming URL of the user's content, or null when the store has none for it.
     */
    public String getContentUrl(String contentId) {
        DrmContentInfoTLV content = getContent(contentId);
        // Null both when the content is missing and when it has no URL record.
        return content == null || content.getContentUrl() == null ? null
                : content.getContentUrl().getValue();
    }

    /**
     * @return the user's content, or null when the user does not own it.
     */
    public DrmContentInfoTLV getContent(String contentId) {
        try {
            GetDrmContentInfo api = new GetDrmContentInfo(mClient);
            // Filters by content id and the configured service id; every other filter is passed as
            // null.
            api.setParams(contentId, null, mConfig.getServiceId(), null, null, null, null, null,
                    null, null);
            api.execute();
            // An answer without a content record gives null rather than an exception.
            return (DrmContentInfoTLV)api.getParser().getOptionalInstance(Tag.DRM_CONTENT_TYPE);
        } catch (Exception e) {
            Logger.w("getContent failed: " + e);
            return null;
        }
    }

    /**
     * @return the contents the signed-in user owns (none for a guest or on failure).
     */
    public List<DrmContentInfoTLV> getOwnedContents() {
        List<DrmContentInfoTLV> contents = new ArrayList<DrmContentInfoTLV>();
        // A guest session has no account id, so an empty list is returned without calling the
        // store.
        if (mAccountId == null) {
            return contents;
        }
        try {
            GetDrmContentInfo api = new GetDrmContentInfo(mClient);
            // With a null content id, every content record in the answer is collected.
            api.setParams(null, null, mConfig.getServiceId(), null, null, null, null, null, null,
                    null);
            api.execute();
            for (TLV tlv : api.getParser().getInstances(Tag.DRM_CONTENT_TYPE)) {
                contents.add((DrmContentInfoTLV)tlv);
            }
        } catch (Exception e) {
            Logger.w("getOwnedContents failed: " + e);
        }
        return contents;
    }

    /**
     * @return the product that holds the user's file, or null when the user owns no such file.
     */
    public String getProductIdOfFile(String fileId) {
        // Each call fetches the owned contents again and scans every asset of every content in
        // order. It returns the product of the first asset whose file id equals fileId; fileId
        // must be non-null, since equals is called on it.
        for (DrmContentInfoTLV content : getOwnedContents()) {
            ListTLV assets = content.getVideoSubInfo() == null ? null
                    : content.getVideoSubInfo().getDrmAssetInfo();
            for (int i = 0; assets != null && i < assets.getTlvList().size(); i++) {
                DrmAssetInfoTLV asset = (DrmAssetInfoTLV)assets.getTlvList().get(i);
                if (fileId.equals(asset.getFileIdTLV().getValue())) {
                    return content.getProductId().getValue();
                }
            }
        }
        return null;
    }

    public VUError getRegistrationActionToken(Context context, String filePath,
            LicenseDownloadResultInfo resultInfo) {
        ActionTokenDownloader downloader = createActionTokenDownloader(context,
                ActionTokenDuidContainer.USAGE_REGISTRATION);
        // A null downloader covers both a session without a signed-in user and a failed password
        // or device-container fetch, and all of these are reported as ERROR_INVALID_ACCOUNT.
        if (downloader == null) {
            return VUError.ERROR_INVALID_ACCOUNT;
        }
        return downloader.getRegistrationActionToken(filePath, resultInfo);
    }

    public VUError getAcquisitionActionToken(Context context, String filePath, String contentId,
            LicenseDownloadResultInfo resultInfo) {
        ActionTokenDownloader downloader = createActionTokenDownloader(context,
                ActionTokenDuidContainer.USAGE_LICENCE_ACQUISITION);
        if (downloader == null) {
            return VUError.ERROR_INVALID_ACCOUNT;
        }
        return downloader.getAcquisitionActionToken(filePath, contentId, resultInfo);
    }

    /**
     * @return the downloader, or null for a session without a signed-in user.
     */
    private ActionTokenDownloader createActionTokenDownloader(Context context, int usage) {
        if (mSigninType != AccountMgr.SIGNIN_TYPE_USER) {
            return null;
        }
        // The encrypted password is fetched from the store before the device container is built;
        // if either is null, no downloader is made.
        String encryptedPassword = getEncryptedPassword();
        byte[] duidContainer = new ActionTokenDuidContainer(context, usage,
                DrmInfoRetriever.getInstanceForMarlin().getPacsModel()).toByteArray();
        if (encryptedPassword == null || duidContainer == null) {
            return null;
        }
        // The device container bytes are Base64 encoded without line breaks before being handed
        // over.
        return new ActionTokenDownloader(context, mConfig.getNpEnv(),
                mAccountMgr.getSigninId(), encryptedPassword,
                Base64.encodeToString(duidContainer, Base64.NO_WRAP));
    }

    private String getEncryptedPassword() {
        try {
            GetEncryptedPassword api = new GetEncryptedPassword(mClient);
            api.setParams();
            api.execute();
            // Any failure, including a missing or wrongly typed record, gives null.
            return ((StringTLV)api.getParser().getInstance(Tag.ENCRYPED_PASSWORD_TLV)).getValue();
        } catch (Exception e) {
            Logger.w("getEncryptedPassword failed: " + e);
            return null;
        }
    }
}
