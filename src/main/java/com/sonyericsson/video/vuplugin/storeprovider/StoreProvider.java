package com.sonyericsson.video.vuplugin.storeprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.snei.np.nativeclient.tlv.DrmContentInfoTLV;
import com.sonyericsson.video.vuplugin.coreservice.TVInfo;
import com.sonyericsson.video.vuplugin.coreservice.VUCoreService;
import com.sonyericsson.video.vuplugin.coreservice.VUProductInfo;
import com.velnenor.video.contentplugin.Genre;
import com.velnenor.video.contentplugin.PersonList;
import com.velnenor.video.contentplugin.SkuList;
import com.velnenor.video.contentplugin.VideoContentPlugin;

import java.util.List;

/**
 * The in-app store's rows, in the URI shapes of {@link VideoContentPlugin}: product details and
 * SKUs, the user's collection and the product of a file the user owns, and the store's
 * categories, from what the store server answers.
 */
public class StoreProvider extends ContentProvider {

    private static final String AUTHORITY =
            "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider";

    private static final int MATCH_DETAIL = 1;
    private static final int MATCH_SKU = 2;
    private static final int MATCH_CATEGORIES = 3;
    private static final int MATCH_PRODUCT_ID = 4;
    private static final int MATCH_COLLECTION = 5;

    private static final String COLLECTION = "collection";

    private static final String[] DETAIL_COLUMNS = {
        "_id", "product_id", "title", "thumbnail", "genre", "sku", "rating_image", "legal",
        "description", "company", "tv_network", "copy_right", "short_description", "year",
        "cast", "crew", "tv_episode_number", "tv_season_order", "tv_series", "tv_season",
        "preview"
    };

    private static final String[] CATEGORY_COLUMNS = {"_id", "category_id"};

    private static final String[] COLLECTION_COLUMNS = {
        "_id", "class", "class_id", "title", "thumbnail", "size", "date_expiration"
    };

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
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
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @return the rows, empty when the store has no answer, or null for a URI it does not serve.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        VUCoreService core = VUCoreService.getInstance(getContext());
        switch (URI_MATCHER.match(uri)) {
            case MATCH_DETAIL:
            case MATCH_SKU:
                MatrixCursor cursor = new MatrixCursor(
                        projection == null ? DETAIL_COLUMNS : projection);
                VUProductInfo info = core.getProductInfo(uri.getLastPathSegment());
                if (info != null) {
                    addRow(cursor, info);
                }
                return cursor;
            case MATCH_PRODUCT_ID:
                MatrixCursor product = new MatrixCursor(new String[] {"product_id"});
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
                MatrixCursor categories = new MatrixCursor(CATEGORY_COLUMNS);
                List<String> ids = core.getTopCategories();
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    categories.addRow(new Object[] {i, ids.get(i)});
                }
                return categories;
            default:
                return null;
        }
    }

    private static void addRow(MatrixCursor cursor, VUProductInfo info) {
        TVInfo tv = info.getTVInfo();
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add("_id", 0);
        row.add("product_id", info.getProductId());
        row.add("title", info.getName());
        row.add("thumbnail", info.getImageUrl());
        row.add("genre", marshall(new Genre(info.getGenres())));
        row.add("sku", marshall(new SkuList(info.getSkus())));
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

    private static void addCollectionRow(MatrixCursor cursor, DrmContentInfoTLV content) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add("_id", cursor.getCount());
        row.add("class", COLLECTION);
        row.add("class_id", content.getContentId());
        row.add("title", content.getTitleName() == null ? null
                : content.getTitleName().getValue());
        row.add("thumbnail", content.getImageUrl() == null ? null
                : content.getImageUrl().getValue());
        row.add("size", content.getPackageSize());
        row.add("date_expiration", content.getEndDate() == null ? 0
                : content.getEndDate().getTime());
    }

    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
