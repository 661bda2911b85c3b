/*
 * Serves read-only detail cursors for URIs of the form categories/<category>/items/<id>,
 * optionally followed by /view_types/<n>. query maps the category to a code, and each category
 * method wraps construction of its loader subclass in a creator passed to queryDetails. A URI
 * without a view type always gets a new loader and its item-list cursor. A URI with a view type
 * reuses a loader for the same category and item, or creates one, then opens the cursor for that
 * row id. Loaders are kept in per-category lists locked by synchronizing on the list, and they use
 * one shared worker thread for their handlers.
 */
package com.sonyericsson.video.details.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.sonyericsson.video.common.Country;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.details.provider.DetailsCursorLoader.OnClosedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The content provider for details.
 */
public class DetailsProvider extends ContentProvider {

    /**
     * These are match codes returned by URI_MATCHER. Unknown URIs give UriMatcher.NO_MATCH and
     * reach the default branch of query.
     */
    private static final int MOVIES = 1;
    private static final int CSX_PROGRAM = 2;
    private static final int VU_PRODUCTS = 3;
    private static final int VU_AVAILABLE = 4;
    private static final int VU_DOWNLOADED = 5;
    private static final int CONTRIBUTORS = 6;
    private static final int MEDIA_STORE = 7;
    private static final int ODEKAKE = 8;

    /**
     * The static block registers two patterns for each category, one with a view-type suffix and
     * one without, and both map to the same code.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        addUriMatcher("movies", MOVIES);
        addUriMatcher("tv_programs", CSX_PROGRAM);
        addUriMatcher("vu_products", VU_PRODUCTS);
        addUriMatcher("vu_available", VU_AVAILABLE);
        addUriMatcher("vu_downloaded", VU_DOWNLOADED);
        addUriMatcher("contributors", CONTRIBUTORS);
        addUriMatcher("media_store", MEDIA_STORE);
        addUriMatcher("odekake", ODEKAKE);
    }

    /**
     * Represents DetailsCursorLoader creator.
     */
    private interface DetailsCursorLoaderCreator {

        /**
         * Creates DetailsCursorLoader.
         *
         * @param listener The closed event listener for the DetailsCursorLoader.
         * @return DetailsCursorLoader.
         */
        DetailsCursorLoader create(OnClosedListener listener);
    }

    /**
     * mVULoaders is shared by the three VU codes. isSameContent compares the category segment too,
     * so vu_products and vu_available loaders for the same item id never match each other.
     */
    private final List<DetailsCursorLoader> mVULoaders = new ArrayList<DetailsCursorLoader>();
    private final List<DetailsCursorLoader> mMoviesLoaders = new ArrayList<DetailsCursorLoader>();
    private final List<DetailsCursorLoader> mContributorLoaders =
            new ArrayList<DetailsCursorLoader>();
    private final List<DetailsCursorLoader> mMediaStoreContentLoaders
            = new ArrayList<DetailsCursorLoader>();
    private final List<DetailsCursorLoader> mOdekakeLoaders
            = new ArrayList<DetailsCursorLoader>();
    /**
     * Every loader gets a Handler on this thread's looper, so their content-observer callbacks and
     * delayed runnables run one at a time here.
     */
    private final HandlerThread mThread = new HandlerThread("DetailsProviderWorkerThread");

    /**
     * The country code is read once in onCreate and handed to every contributor loader.
     */
    private String mIso3CountryCode;

    @Override
    public boolean onCreate() {
        // The thread must be running before any query, because createLoader takes its looper, and
        // HandlerThread.getLooper returns null for a thread that has not started.
        mThread.start();
        mIso3CountryCode = Country.getISO3Code(getContext());
        return true;
    }

    @Override
    public void shutdown() {
        mThread.quit();
        super.shutdown();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor ret = null;
        // For example, .../categories/movies/items/42 matches MOVIES with no view type, so it
        // returns the item cursor. Projection, selection and sort order are not passed on to the
        // loaders, which build their own columns.
        switch (URI_MATCHER.match(uri)) {
            case ODEKAKE:
                ret = queryOdekakeDetails(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case MOVIES:
                ret = queryMoviesDetails(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case VU_PRODUCTS:
                // The only difference between vu_products and vu_available is the isPurchased flag
                // given to the loader.
                ret = queryVUProductsDetails(uri, projection, selection, selectionArgs, sortOrder,
                        false);
                break;
            case VU_AVAILABLE:
                ret = queryVUProductsDetails(uri, projection, selection, selectionArgs, sortOrder,
                        true);
                break;
            case VU_DOWNLOADED:
                ret = queryVUDownloadedDetails(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            case CONTRIBUTORS:
                ret = queryContributorDetails(uri, projection, selection, selectionArgs, sortOrder);
                break;
            case MEDIA_STORE:
                ret = queryMediaStoreContentDetails(uri, projection, selection, selectionArgs,
                        sortOrder);
                break;
            default:
                Logger.e("Illegal uri is inputed! uri = " + uri);
                break;
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes are not accepted; each write method logs and returns 0 or null.
        Logger.e("update is not supported!");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.e("delete is not supported!");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Logger.e("getType is not supported!");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.e("insert is not supported!");
        return null;
    }

    private Cursor queryMoviesDetails(final Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // The creator defers construction, so a loader is only built when no reusable one is
        // found, or always for an item query.
        DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {

            @Override
            public DetailsCursorLoader create(OnClosedListener listener) {
                return new MoviesDetailsCursorLoader(getContext(), uri, listener);
            }
        };
        return queryDetails(uri, creator, DetailsUri.retrieveViewType(path), mMoviesLoaders);
    }

    private Cursor queryVUDownloadedDetails(final Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Downloaded items pass the id as the file id with a null product id, while product
        // queries below do the reverse. An empty id logs and returns null without touching the
        // loader list.
        final String fileId = DetailsUri.retrieveItemId(path);
        Cursor ret = null;
        if (TextUtils.isEmpty(fileId)) {
            Logger.e("invalid URI " + uri);
        } else {
            DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {

                @Override
                public DetailsCursorLoader create(OnClosedListener listener) {
                    return new VUDetailsCursorLoader(getContext(), uri, listener, null, fileId, true);
                }
            };
            ret = queryDetails(uri, creator, DetailsUri.retrieveViewType(path), mVULoaders);
        }
        return ret;
    }

    private Cursor queryVUProductsDetails(final Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, final boolean isPurchased) {
        List<String> path = uri.getPathSegments();
        final String productId = DetailsUri.retrieveItemId(path);
        Cursor ret = null;
        if (TextUtils.isEmpty(productId)) {
            Logger.e("invalid URI " + uri);
        } else {
            DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {

                @Override
                public DetailsCursorLoader create(OnClosedListener listener) {
                    return new VUDetailsCursorLoader(getContext(), uri, listener, productId, null,
                            isPurchased);
                }
            };
            ret = queryDetails(uri, creator, DetailsUri.retrieveViewType(path), mVULoaders);
        }
        return ret;
    }

    private Cursor queryContributorDetails(final Uri uri, String[] projection, String selection,
            String[] args, String order) {
        List<String> path = uri.getPathSegments();
        DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {

            @Override
            public DetailsCursorLoader create(OnClosedListener listener) {
                return new ContributorDetailsCursorLoader(getContext(), uri,
                        listener, mIso3CountryCode);
            }
        };
        return queryDetails(uri, creator, DetailsUri.retrieveViewType(path), mContributorLoaders);
    }

    private Cursor queryMediaStoreContentDetails(final Uri uri, String[] projection, String selection,
            String[] args, String order) {
        List<String> path = uri.getPathSegments();
        DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {
            @Override
            public DetailsCursorLoader create(OnClosedListener listener) {
                return new MediaStoreContentDetailsCursorLoader(getContext(), uri, listener);
            }
        };
        return queryDetails(uri, creator, DetailsUri.retrieveViewType(path),
                mMediaStoreContentLoaders);
    }

    private Cursor queryOdekakeDetails(final Uri uri, String[] projection, String selection,
            String[] args, String order) {
        List<String> path = uri.getPathSegments();
        DetailsCursorLoaderCreator creator = new DetailsCursorLoaderCreator() {
            @Override
            public DetailsCursorLoader create(OnClosedListener listener) {
                return new OdekakeDetailsCursorLoader(getContext(), uri, listener);
            }
        };
        return queryDetails(uri, creator, DetailsUri.retrieveViewType(path),
                mOdekakeLoaders);
    }


    private DetailsCursorLoader findLoader(Uri uri,
            List<DetailsCursorLoader> container) {
        DetailsCursorLoader ret = null;
        // The list is locked because the close listener removes entries from whatever thread
        // closes the last cursor.
        synchronized (container) {
            for (DetailsCursorLoader loader : container) {
                if (loader.isSameContent(uri)) {
                    ret = loader;
                    break;
                }
            }
            // A matching loader whose original cursor has been released is pruned here, and null
            // is returned so the caller builds a fresh one.
            if (ret != null && ret.isClosed()) {
                container.remove(ret);
                ret = null;
            }
        }
        return ret;
    }

    private Cursor queryDetails(Uri uri, DetailsCursorLoaderCreator creator,
            String viewType, List<DetailsCursorLoader> container) {
        Cursor ret = null;
        // If view type is null, the item information is queried.
        if (viewType == null) {
            ret = queryDetailsItem(uri, creator, container);
        } else {
            // Reuse Cursor Loader set.
            DetailsCursorLoader loader = findLoader(uri, container);
            if (loader == null) {
                loader = createLoader(creator, container);
            }
            try {
                // A view type that is not a number raises NumberFormatException, which is logged,
                // and the method returns null.
                long id = Long.parseLong(viewType);
                ret = loader.openViewTypeCursor(id);
            } catch (NumberFormatException e) {
                Logger.e("view type is invalid");
            }
        }
        return ret;
    }

    private Cursor queryDetailsItem(Uri uri, DetailsCursorLoaderCreator creator,
            List<DetailsCursorLoader> container) {
        // An item query never reuses a loader. The matching one is only taken out of the list, so
        // cursors already opened on it keep working, and later view-type queries reach the new
        // loader instead.
        DetailsCursorLoader loader = findLoader(uri, container);
        if (loader != null) {
            synchronized (container) {
                container.remove(loader);
            }
        }
        loader = createLoader(creator, container);
        return loader.openItemCursor();
    }

    private DetailsCursorLoader createLoader(DetailsCursorLoaderCreator creator,
            final List<DetailsCursorLoader> container) {
        // The listener captures the container, so a loader takes itself out of its own category
        // list once its last wrapped cursor closes. If it was already removed, remove simply finds
        // nothing.
        DetailsCursorLoader ret = creator.create(new DetailsCursorLoader.OnClosedListener() {

            @Override
            public void onClosed(DetailsCursorLoader sender) {
                synchronized (container) {
                    container.remove(sender);
                }
            }
        });
        // init runs queryImp on the calling thread, and only the handler targets the worker
        // thread. The loader is added to the list afterwards so findLoader never sees it with a
        // null original cursor and prunes it as closed.
        ret.init(new Handler(mThread.getLooper()));
        synchronized (container) {
            container.add(ret);
        }
        return ret;
    }

    /**
     * Each * matches a single path segment. For example, "movies" accepts
     * categories/movies/items/42 and categories/movies/items/42/view_types/3, but not a URI with
     * more segments.
     */
    private static void addUriMatcher(String categoryId, int code) {
        URI_MATCHER.addURI("com.sonyericsson.video.details.provider.DetailsProvider",
                "categories/" + categoryId + "/items/*", code);
        URI_MATCHER.addURI("com.sonyericsson.video.details.provider.DetailsProvider",
                "categories/" + categoryId + "/items/*/view_types/*", code);
    }
}
