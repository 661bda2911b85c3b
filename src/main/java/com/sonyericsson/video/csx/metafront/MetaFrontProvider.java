/*
 * Serves program-guide metadata through a read-only content provider that only answers query();
 * insert, update, delete and getType all throw. Each query is wrapped in a FutureTask and run on a
 * small fixed thread pool while the caller blocks on the result. A CancellationSignal is linked to
 * that task so a cancel interrupts the work. queryImpl maps the URI through URI_MATCHER to a case,
 * pulls ids from the path segments, query parameters or the first selection argument, and hands
 * them to MetaFrontCursorCreator, or to MetaFrontEpgCacheController for the EPG grid. All helpers
 * are made in onCreate, which must run before any query.
 */
package com.sonyericsson.video.csx.metafront;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class MetaFrontProvider extends ContentProvider {
    /**
     * At most two queries run at once; further queries wait in the pool's queue while their
     * callers stay blocked in query().
     */
    private static final int MAX_THREADS_EXECUTABLE = 2;

    private static final String AUTHORITY = "com.sonyericsson.video.csx.metafront.metafrontprovider";

    private static final int MATCH_SUPPORT_COUNTRY = 1;
    private static final int MATCH_SERVICE_PROVIDER_COUNTRY = 2;
    private static final int MATCH_SERVICE_PROVIDER_ZIPCODE = 3;
    private static final int MATCH_CHANNEL_LIST_COUNTRY = 4;
    private static final int MATCH_CHANNEL_LIST_SERVICE_PROVIDER = 5;
    private static final int MATCH_CHANNEL_LIST_ID = 6;
    private static final int MATCH_EPG_GRID = 7;
    private static final int MATCH_PROGRAM_DETAIL = 8;
    private static final int MATCH_PROGRAM_CATEGORY = 9;
    private static final int MATCH_PROGRAM_RECOMMEND = 10;
    private static final int MATCH_CONTRIBUTOR = 11;
    private static final int MATCH_CONTRIBUTOR_DETAIL = 12;
    private static final int MATCH_CONTRIBUTOR_RELATED_PROGRAM = 13;
    private static final int MATCH_VIDEO_CONTRIBUTOR_DETAIL = 14;
    private static final int MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS = 15;
    private static final int MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_GENRES = 16;
    private static final int MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_EXTERNALLINKS = 17;
    private static final int MATCH_VIDEO_CONTRIBUTOR_DETAIL_ROLE = 18;
    /**
     * Each "*" matches exactly one path segment, so patterns with the same prefix are told apart
     * by their number of segments. For example, service_provider/US matches the country case and
     * service_provider/US/12345 matches the zip code case.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY,
                "support_country", MATCH_SUPPORT_COUNTRY);

        URI_MATCHER.addURI(AUTHORITY,
                "service_provider/*", MATCH_SERVICE_PROVIDER_COUNTRY);

        URI_MATCHER.addURI(AUTHORITY,
                "service_provider/*/*", MATCH_SERVICE_PROVIDER_ZIPCODE);

        URI_MATCHER.addURI(AUTHORITY,
                "channel_list/country/*", MATCH_CHANNEL_LIST_COUNTRY);

        URI_MATCHER.addURI(AUTHORITY,
                "channel_list/service_provider/*", MATCH_CHANNEL_LIST_SERVICE_PROVIDER);

        URI_MATCHER.addURI(AUTHORITY,
                "channel_list_id/create/*", MATCH_CHANNEL_LIST_ID);

        URI_MATCHER.addURI(AUTHORITY,
                "epg_grid/*", MATCH_EPG_GRID);

        URI_MATCHER.addURI(AUTHORITY,
                "program_detail/*", MATCH_PROGRAM_DETAIL);

        URI_MATCHER.addURI(AUTHORITY,
                "program_detail/*/category", MATCH_PROGRAM_CATEGORY);

        URI_MATCHER.addURI(AUTHORITY,
                "program_detail/*/recommend", MATCH_PROGRAM_RECOMMEND);

        URI_MATCHER.addURI(AUTHORITY,
                "program_detail/*/contributor", MATCH_CONTRIBUTOR);

        URI_MATCHER.addURI(AUTHORITY,
                "contributor_detail/*", MATCH_CONTRIBUTOR_DETAIL);

        URI_MATCHER.addURI(AUTHORITY,
                "contributor_detail/*/related_program",
                MATCH_CONTRIBUTOR_RELATED_PROGRAM);

        URI_MATCHER.addURI(AUTHORITY,
                "video_contributor_detail/*",
                MATCH_VIDEO_CONTRIBUTOR_DETAIL);

        URI_MATCHER.addURI(AUTHORITY,
                "video_contributor_detail_works/*",
                MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS);

        URI_MATCHER.addURI(AUTHORITY,
                "video_contributor_detail_works_genres/*",
                MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_GENRES);

        URI_MATCHER.addURI(AUTHORITY,
                "video_contributor_detail_works_external_links/*",
                MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_EXTERNALLINKS);

        URI_MATCHER.addURI(AUTHORITY,
                "video_contributor_detail_role/*",
                MATCH_VIDEO_CONTRIBUTOR_DETAIL_ROLE);
    }

    private ExecutorService mExecutor;

    private MetaFrontTracker mTracker;

    private MetaFrontEpgCacheController mCacheController;

    private MetaFrontCursorCreator mCursorCreator;

    /**
     * Builds the tracker, EPG cache controller, thread pool and cursor creator; the cursor creator
     * shares the same tracker instance.
     */
    @Override
    public boolean onCreate() {
        mTracker = new MetaFrontTracker(getContext());
        mCacheController = new MetaFrontEpgCacheController(getContext());
        mExecutor = Executors.newFixedThreadPool(MAX_THREADS_EXECUTABLE);
        mCursorCreator = new MetaFrontCursorCreator(mTracker, getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Runs queryImpl on the pool and waits for it. Cancelled or interrupted queries return null. A
     * RuntimeException thrown by the work is rethrown here unless it is an
     * OperationCanceledException.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder,
            final CancellationSignal cancellationSignal) {
        final FutureTask<Cursor> task = new FutureTask<Cursor>(new Callable<Cursor>() {
            @Override
            public Cursor call() throws Exception {
                return queryImpl(uri, projection, selection, selectionArgs, sortOrder,
                        cancellationSignal);
            }
        }) {
            @Override
            protected void set(Cursor result) {
                super.set(result);
                // A cancelled task drops its result, so a cursor made after the cancel is closed.
                if (isCancelled() && result != null) {
                    result.close();
                }
            }
        };
        // Cancelling with true interrupts the worker thread if the query is already running, and
        // the caller's get() then throws CancellationException.
        CancellationSignal.OnCancelListener cancellationListener =
                new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                task.cancel(true);
            }
        };
        // If the signal was already cancelled, Android calls the listener at once, so the task is
        // cancelled before it is queued and execute() only runs a finished task.
        if (cancellationSignal != null) {
            cancellationSignal.setOnCancelListener(cancellationListener);
        }
        mExecutor.execute(task);
        Cursor cursor = null;
        // If the calling thread is interrupted while waiting, the task is cancelled, the interrupt
        // status is kept and this method returns null.
        try {
            cursor = task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            Thread.currentThread().interrupt();
        } catch (CancellationException e) {
            // The caller cancelled the query. null is returned.
        } catch (ExecutionException e) {
            // Unknown URIs surface here: their UnsupportedOperationException is wrapped in an
            // ExecutionException and then rethrown to the caller. A cause that is not a
            // RuntimeException makes this method return null.
            Throwable cause = e.getCause();
            throwIfNotCancelledRuntimeException(cause);
        } finally {
            // The listener is removed so a later cancel on the same signal no longer reaches this
            // finished task.
            if (cancellationSignal != null) {
                cancellationSignal.setOnCancelListener(null);
            }
        }
        return cursor;
    }

    /**
     * OperationCanceledException is kept quiet because it is how a cancelled query ends, which is
     * the same outcome as the CancellationException case.
     */
    private void throwIfNotCancelledRuntimeException(final Throwable e) {
        if (e instanceof RuntimeException) {
            if (!(e instanceof OperationCanceledException)) {
                throw (RuntimeException) e;
            }
        }
    }

    /**
     * The provider is read-only, so each write call throws.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("insert() is unsupported.");
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("update() is unsupported.");
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("delete() is unsupported.");
    }

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException("getType() is unsupported.");
    }

    /**
     * Runs on a pool thread. Only the support-country and EPG-grid cases pass the
     * CancellationSignal down; in the other cases a cancel takes effect only through the thread
     * interrupt. Where selectionArgs is given, it must have at least one element, because element
     * 0 is read directly.
     */
    private Cursor queryImpl(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder,
            final CancellationSignal cancellationSignal) {
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_SUPPORT_COUNTRY:
                cursor = mCursorCreator.createSupportCountryCursor(projection, cancellationSignal);
                break;
            case MATCH_SERVICE_PROVIDER_COUNTRY:
                // No zip code is passed for the country-only form.
                cursor = mCursorCreator.createServiceProviderCursor(projection,
                        uri.getLastPathSegment(), null);
                break;
            case MATCH_SERVICE_PROVIDER_ZIPCODE:
                // Path segments come without the authority, so for service_provider/US/12345 index
                // 1 is the country "US" and index 2 is the zip code "12345".
                cursor = mCursorCreator.createServiceProviderCursor(projection,
                        uri.getPathSegments().get(1), uri.getPathSegments().get(2));
                break;
            case MATCH_CHANNEL_LIST_COUNTRY:
                cursor = mCursorCreator.createChannelListCursorByCountry(projection,
                        uri.getLastPathSegment());
                break;
            case MATCH_CHANNEL_LIST_SERVICE_PROVIDER:
                cursor = mCursorCreator.createChannelListCursorByServiceProvider(projection,
                        uri.getLastPathSegment());
                break;
            case MATCH_CHANNEL_LIST_ID:
                cursor = mCursorCreator.createChannelListId(projection, uri.getLastPathSegment());
                break;
            case MATCH_EPG_GRID:
                // A missing or non-numeric start_time falls back to the current time in
                // milliseconds, and duration falls back to 1. The whole last segment is passed on
                // unsplit as the channel ids.
                long startTime = getLongQueryParameter(uri, "start_time", System.currentTimeMillis());
                long duration = getLongQueryParameter(uri, "duration", 1);
                String channelIds = uri.getLastPathSegment();
                cursor = mCacheController.queryPrograms(
                        projection, selection, selectionArgs, null,
                        channelIds, startTime, duration, cancellationSignal);
                break;
            case MATCH_PROGRAM_DETAIL:
                // Here the start time defaults to -1 instead of the current time.
                long time = getLongQueryParameter(uri, "start_time", -1);
                // The first selection argument, if any, goes through as the keyword. The same
                // pattern supplies the extra key in each case below.
                String keyword = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createProgramDetailCursor(
                        projection, uri.getLastPathSegment(), keyword, time);
                break;
            case MATCH_PROGRAM_CATEGORY:
                // For program_detail/ABC/category the program id is segment 1, "ABC", not the last
                // segment.
                cursor = mCursorCreator.createProgramDetailCategoryCursor(
                        projection, uri.getPathSegments().get(1));
                break;
            case MATCH_PROGRAM_RECOMMEND:
                cursor = mCursorCreator.createRelatedProgramCursor(
                        projection, uri.getPathSegments().get(1));
                break;
            case MATCH_CONTRIBUTOR:
                cursor = mCursorCreator.createContributorCursor(
                        projection, uri.getPathSegments().get(1));
                break;
            case MATCH_CONTRIBUTOR_DETAIL:
                String key = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createContributorDetailCursor(
                        projection, uri.getLastPathSegment(), key);
                break;
            case MATCH_CONTRIBUTOR_RELATED_PROGRAM:
                String selKey = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createContributorRelatedProgramCursor(
                        projection, uri.getPathSegments().get(1), selKey);
                break;
            case MATCH_VIDEO_CONTRIBUTOR_DETAIL:
                String id = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createVideoContributorDetailCursor(
                        projection, uri.getLastPathSegment(), id);
                break;
            case MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS:
                String workId = (selectionArgs != null) ? selectionArgs[0] : null;
                // This is the only case that also passes the raw selection string along.
                cursor = mCursorCreator.createVideoContributorDetailWorksCursor(
                        projection, uri.getLastPathSegment(), workId, selection);
                break;
            case MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_GENRES:
                String genresId = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createVideoContributorDetailWorksGenresCursor(
                        projection, uri.getLastPathSegment(), genresId);
                break;
            case MATCH_VIDEO_CONTRIBUTOR_DETAIL_WORKS_EXTERNALLINKS:
                String externalLinks = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createVideoContributorDetailWorksExternalLinks(
                        projection, uri.getLastPathSegment(), externalLinks);
                break;
            case MATCH_VIDEO_CONTRIBUTOR_DETAIL_ROLE:
                String roleId = (selectionArgs != null) ? selectionArgs[0] : null;
                cursor = mCursorCreator.createVideoContributorDetailRolesCursor(
                        projection, uri.getLastPathSegment(), roleId);
                break;
            // Thrown on the worker thread; query() rethrows it to the caller.
            default:
                throw new UnsupportedOperationException("query() is unsupported for " + uri);
        }
        return cursor;
    }

    /**
     * Get long value from query parameter of a Uri.
     * @param uri Uri object
     * @param key Key name
     * @param defValue Default value
     * @return the long value from the query parameter, otherwise default value
     */
    private static long getLongQueryParameter(final Uri uri, final String key,
            final long defValue) {
        // For a value of "abc" the parse fails, a warning is logged and defValue is returned. A
        // missing or empty parameter returns defValue without logging.
        String queryValue = uri.getQueryParameter(key);
        long value = defValue;
        if (!TextUtils.isEmpty(queryValue)) {
            try {
                value = Long.parseLong(queryValue);
            } catch (NumberFormatException e) {
                Logger.w("NumberFormatException happened, maybe parameter is not valid : "
                        + queryValue);
            }
        }
        return value;
    }
}
