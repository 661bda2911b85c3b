/*
 * Serves read-only store cursors. The static UriMatcher maps each URI shape to a match code, and
 * query() builds a MatrixCursor for it from VUCoreService or its NPSession, filling rows through
 * the row helpers. Genres, SKUs and people go into their columns as marshalled Parcel bytes. List
 * queries take their page from a LIMIT clause in the sort order. Inserts, updates and deletes
 * throw, and getType returns null.
 */
package com.sonyericsson.video.vuplugin.storeprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.np.nativeclient.tlv.DrmAssetInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.VideoProductThinInfoTLV;
import com.sonyericsson.video.vuplugin.coreservice.TVInfo;
import com.sonyericsson.video.vuplugin.coreservice.VUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.VUProductInfo;
import com.sonyericsson.video.vuplugin.coreservice.np.NPSession;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.PersonList;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin;
import com.velnenor.video.contentplugin.VideoContentPluginVu;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-app store's rows, in the URI shapes of {@link VideoContentPlugin}: product details and
 * SKUs, the user's collection and the product of a file the user owns, the store's categories,
 * search, related, recommended, category and banner products, ratings and the download items of
 * the user's contents, from what the store server answers.
 */
public class StoreProvider extends ContentProvider {

    private static final String AUTHORITY =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";

    /**
     * One code per URI shape below; several codes share a branch of query().
     */
    private static final int MATCH_DETAIL = 1;
    private static final int MATCH_SKU = 2;
    private static final int MATCH_CATEGORIES = 3;
    private static final int MATCH_PRODUCT_ID = 4;
    private static final int MATCH_COLLECTION = 5;
    private static final int MATCH_SEARCH = 6;
    private static final int MATCH_RELATED = 7;
    private static final int MATCH_RATING = 8;
    private static final int MATCH_RECOMMEND = 9;
    private static final int MATCH_CATEGORY = 10;
    private static final int MATCH_BANNER = 11;
    private static final int MATCH_DOWNLOAD_ITEMS = 12;

    /** The paging of a list, as the callers give it in the sort order. */
    private static final Pattern LIMIT = Pattern.compile("LIMIT (\\d+)(?: OFFSET (\\d+))?");
    /**
     * Page size used when the sort order has no LIMIT.
     */
    private static final String MAX_PRODUCTS = "100";

    /**
     * Used both as a URI segment and as the class value of collection rows.
     */
    private static final String COLLECTION = "collection";

    /**
     * Default columns for detail and SKU queries when no projection is given; addRow fills them by
     * name, and RowBuilder.add skips names missing from a caller's projection.
     */
    private static final String[] DETAIL_COLUMNS = {
        "_id", "product_id", "title", "thumbnail", "genre", "sku", "rating_image", "legal",
        "description", "company", "tv_network", "copy_right", "short_description", "year",
        "cast", "crew", "tv_episode_number", "tv_season_order", "tv_series", "tv_season",
        "preview"
    };

    private static final String[] PRODUCT_COLUMNS = {
        "_id", "class", "class_id", "product_id", "title", "thumbnail", "preview", "year",
        "tv_series", "tv_season", "tv_season_order", "tv_episode_number"
    };

    /**
     * Fixed order, because addDownloadRow fills rows by position.
     */
    private static final String[] DOWNLOAD_COLUMNS = {"_id", "file_id", "content_url", "size"};

    private static final String[] CATEGORY_COLUMNS = {"_id", "category_id"};

    private static final String[] COLLECTION_COLUMNS = {
        "_id", "class", "class_id", "title", "thumbnail", "size", "date_expiration"
    };

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The categories path is registered twice: bare for the top-level list, and with a
        // trailing segment for one category's products.
        String items = VideoContentPlugin.Items.PATH + "/";
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Detail.PATH + "/*",
                MATCH_DETAIL);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Sku.PATH + "/*",
                MATCH_SKU);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Categories.PATH,
                MATCH_CATEGORIES);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.ProductId.PATH + "/*",
                MATCH_PRODUCT_ID);
        URI_MATCHER.addURI(AUTHORITY, items + COLLECTION, MATCH_COLLECTION);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Search.PATH + "/*",
                MATCH_SEARCH);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Related.PATH + "/*",
                MATCH_RELATED);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Rating.PATH + "/*",
                MATCH_RATING);
        URI_MATCHER.addURI(AUTHORITY, items + "recommend", MATCH_RECOMMEND);
        URI_MATCHER.addURI(AUTHORITY, items + VideoContentPlugin.Items.Categories.PATH + "/*",
                MATCH_CATEGORY);
        URI_MATCHER.addURI(AUTHORITY, items + "banner", MATCH_BANNER);
        // Download items sit outside the items path, under the download-items path, the collection
        // segment and one content id.
        URI_MATCHER.addURI(AUTHORITY, VideoContentPluginVu.DownloadItems.PATH + "/" + COLLECTION
                + "/*", MATCH_DOWNLOAD_ITEMS);
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here; each query fetches the core service from the context.
        return true;
    }

    /**
     * @return the rows, empty when the store has no answer, or null for a URI it does not serve.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        VUCoreService core = VUCoreService.getInstance(getContext());
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case MATCH_DETAIL:
            case MATCH_SKU:
                // Detail and SKU URIs give the same row; the last path segment is the product id.
                MatrixCursor cursor = new MatrixCursor(
                        projection == null ? DETAIL_COLUMNS : projection);
                VUProductInfo info = core.getProductInfo(uri.getLastPathSegment());
                if (info != null) {
                    addRow(cursor, info);
                }
                return cursor;
            case MATCH_PRODUCT_ID:
                MatrixCursor product = new MatrixCursor(new String[] {"product_id"});
                // The last segment is a file id; a null product id leaves the cursor empty.
                String productId = core.getProductIdOfFile(uri.getLastPathSegment());
                if (productId != null) {
                    product.addRow(new Object[] {productId});
                }
                return product;
            case MATCH_COLLECTION:
                MatrixCursor owned = new MatrixCursor(
                        projection == null ? COLLECTION_COLUMNS : projection);
                for (DrmContentInfoTLV content : core.getOwnedContents()) {
                    addCollectionRow(owned, content);
                }
                return owned;
            case MATCH_CATEGORIES:
                // Category rows always use the fixed columns, with the list index as _id; the null
                // list of a failed request gives an empty cursor.
                MatrixCursor categories = new MatrixCursor(CATEGORY_COLUMNS);
                List<String> ids = core.getTopCategories();
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    categories.addRow(new Object[] {i, ids.get(i)});
                }
                return categories;
            case MATCH_SEARCH:
            case MATCH_RELATED:
            case MATCH_RECOMMEND:
            case MATCH_CATEGORY:
            case MATCH_BANNER:
                MatrixCursor products = new MatrixCursor(
                        projection == null ? PRODUCT_COLUMNS : projection);
                for (VideoProductThinInfoTLV thin : getProducts(core.getNPSession(), match,
                        uri, sortOrder)) {
                    addProductRow(products, thin);
                }
                return products;
            case MATCH_RATING:
                MatrixCursor rating = new MatrixCursor(new String[] {"score"});
                NPSession session = core.getNPSession();
                // No session, or a negative score, gives an empty cursor; a score of 0 or more
                // makes one row.
                float score = session == null ? -1 : session.getRatingScore(
                        uri.getLastPathSegment());
                if (score >= 0) {
                    rating.addRow(new Object[] {score});
                }
                return rating;
            case MATCH_DOWNLOAD_ITEMS:
                MatrixCursor download = new MatrixCursor(DOWNLOAD_COLUMNS);
                // The session variable declared in the rating case is reused, since every case
                // shares the switch's scope.
                session = core.getNPSession();
                DrmContentInfoTLV content = session == null ? null
                        : session.getContent(uri.getLastPathSegment());
                if (content != null) {
                    addDownloadRow(download, content);
                }
                return download;
            default:
                // Null, not an empty cursor, tells the caller this URI is not served.
                return null;
        }
    }

    private static void addRow(MatrixCursor cursor, VUProductInfo info) {
        // A fresh row starts all null, so products without TV info keep null in the TV columns.
        TVInfo tv = info.getTVInfo();
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add("_id", 0);
        row.add("product_id", info.getProductId());
        row.add("title", info.getName());
        row.add("thumbnail", info.getImageUrl());
        // Genres, SKUs, cast and crew are stored as Parcel bytes, read back by unmarshalling into
        // the same classes.
        row.add("genre", marshall(new Genre(info.getGenres())));
        row.add("sku", marshall(new SkuList(info.getSkus())));
        // Only the first rate's image is shown; with no rates the column is null.
        row.add("rating_image", info.getRates().isEmpty() ? null
                : info.getRates().get(0).getImageUrl());
        row.add("legal", info.getLegalDescription());
        row.add("description", info.getDescription());
        row.add("company", info.getCompanyName());
        row.add("copy_right", info.getCopyRight());
        row.add("short_description", info.getShortDescription());
        row.add("year", info.getReleaseYear());
        row.add("cast", marshall(new PersonList(info.getCast())));
        row.add("crew", marshall(new PersonList(info.getCrew())));
        row.add("preview", info.getPreviewUrl());
        if (tv != null) {
            row.add("tv_network", tv.getTVNetworkName());
            row.add("tv_series", tv.getSeriesName());
            row.add("tv_season", tv.getSeasonName());
            row.add("tv_episode_number", tv.getEpisodeNumber());
            row.add("tv_season_order", tv.getSeasonOrder());
        }
    }

    /**
     * @return the products of a list URI, in the page that the sort order's LIMIT asks for.
     */
    private static List<VideoProductThinInfoTLV> getProducts(NPSession session, int match,
            Uri uri, String sortOrder) {
        // find() takes the first match anywhere: "title LIMIT 20 OFFSET 40" gives max "20" and
        // start "40", "LIMIT 20" gives start "0", and no LIMIT gives max "100" and start "0".
        Matcher page = LIMIT.matcher(sortOrder == null ? "" : sortOrder);
        boolean paged = page.find();
        String max = paged ? page.group(1) : MAX_PRODUCTS;
        String start = paged && page.group(2) != null ? page.group(2) : "0";
        String id = uri.getLastPathSegment();
        // Without a session every list is empty.
        if (session == null) {
            return new ArrayList<VideoProductThinInfoTLV>();
        } else if (match == MATCH_SEARCH) {
            // The search word comes from a query parameter, not from the path segment.
            return session.searchProducts(uri.getQueryParameter(
                    VideoContentPlugin.Items.Search.PARAM_WORD), start, max);
        } else if (match == MATCH_CATEGORY) {
            return session.getCategoryProducts(id, start, max);
        } else if (match == MATCH_BANNER) {
            // Banners take only the page size, with no start offset.
            return session.getBannerProducts(max);
        }
        // Related and recommended share one call: related passes the product id from the path,
        // recommended passes null.
        return session.getRecommendedProducts(match == MATCH_RELATED ? id : null, start, max);
    }

    private static void addProductRow(MatrixCursor cursor, VideoProductThinInfoTLV info) {
        TvInfoTLV tv = info.getTvInfoTLV();
        MatrixCursor.RowBuilder row = cursor.newRow();
        // newRow has already counted this row, so _id runs 1, 2, 3 in the order the server gave.
        row.add("_id", cursor.getCount());
        row.add("class", "item_video");
        // class_id and product_id both carry the product id.
        row.add("class_id", info.getProductIdTLV().getValue());
        row.add("product_id", info.getProductIdTLV().getValue());
        row.add("title", info.getProductName().getValue());
        row.add("thumbnail", value(info.getImageUrlTLV()));
        row.add("preview", value(info.getPreviewUrlTLV()));
        row.add("year", info.getOriginalReleaseYear());
        if (tv != null) {
            row.add("tv_series", value(tv.getTvSeriesNameTLV()));
            row.add("tv_season", value(tv.getTvSeasonNameTLV()));
            row.add("tv_season_order", tv.getSeasonOrder());
            row.add("tv_episode_number", tv.getEpisodeNumber());
        }
    }

    private static void addDownloadRow(MatrixCursor cursor, DrmContentInfoTLV content) {
        ListTLV assets = content.getVideoSubInfo() == null ? null
                : content.getVideoSubInfo().getDrmAssetInfo();
        // file_id comes from the first DRM asset of the video sub-info and is null with no
        // sub-info or no asset; _id is 0, as there is only one row.
        cursor.addRow(new Object[] {0, assets == null || assets.getTlvList().isEmpty() ? null
                : value(((DrmAssetInfoTLV)assets.getTlvList().get(0)).getFileIdTLV()),
                value(content.getContentUrl()), content.getPackageSize()});
    }

    private static String value(StringTLV tlv) {
        return tlv == null ? null : tlv.getValue();
    }

    private static void addCollectionRow(MatrixCursor cursor, DrmContentInfoTLV content) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        // As in addProductRow, the count already includes this row, so _id starts at 1.
        row.add("_id", cursor.getCount());
        row.add("class", COLLECTION);
        row.add("class_id", content.getContentId());
        row.add("title", value(content.getTitleName()));
        row.add("thumbnail", value(content.getImageUrl()));
        row.add("size", content.getPackageSize());
        // Contents with no end date get 0 instead of milliseconds since the epoch.
        row.add("date_expiration", content.getEndDate() == null ? 0
                : content.getEndDate().getTime());
    }

    /**
     * Writes the value into a pooled Parcel with flags 0, copies out its bytes, then recycles the
     * Parcel before returning.
     */
    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider only reads; insert, delete and update all throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
