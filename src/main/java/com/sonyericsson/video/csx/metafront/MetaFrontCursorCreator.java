/*
 * Turns MetaFront service results into Android MatrixCursors for a content-provider style query
 * layer. Every public method follows the same path: check the required ids, get data from
 * MetaFrontClient or a cache, fall back to a default projection, then build rows by matching each
 * requested column name to a getter. Program details, contributor details and video contributor
 * details each go through their own cache of at most 10 entries, so several cursors about the same
 * id can share one fetch. Each cache is read and written only while holding the lock of its own
 * map. The video contributor cache is also tied to the device language and is emptied when that
 * language changes.
 */
package com.sonyericsson.video.csx.metafront;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates cursors from MetaFront data.
 */
class MetaFrontCursorCreator {

    /**
     * The supported selection string for createVideoContributorDetailWorksCursor().
     */
    private static final String SUPPORTED_FILMOGRAPHY_SELECTION = "title IS NOT NULL";

    /**
     * The client behind every lookup. It is built from the Context in the constructor and never
     * replaced.
     */
    private final MetaFrontClient mMetaFrontClient;
    /**
     * Passed unchanged to the three detail lookups of MetaFrontClient. The list, EPG and
     * channel-list-id lookups do not receive it.
     */
    private final MetaFrontTracker mTracker;
    /**
     * Keyed by program id only, so one entry serves the detail, category, related-program and
     * contributor cursors of a program, whatever channel was asked for.
     */
    private final Map<String, MetaFrontProgramDetailInfo> mProgramDetailCache =
            new LruCacheMap<String, MetaFrontProgramDetailInfo>();
    /**
     * Keyed by contributor id only. The country code and language used for the fetch are not part
     * of the key, so a later call with another country code gets the first cached result.
     */
    private final Map<String, MetaFrontContributorDetailInfo> mContributorDetailCache =
            new LruCacheMap<String, MetaFrontContributorDetailInfo>();
    /**
     * Keyed by contributor id and shared by the five video contributor cursors. Entries are valid
     * only for the language in mVideoContributorDetailCacheLang.
     */
    private final Map<String, MetaFrontVideoContributorDetailInfo> mVideoContributorDetailCache =
            new LruCacheMap<String, MetaFrontVideoContributorDetailInfo>();
    /**
     * Language of the entries now in the video contributor cache, or null before the first
     * successful fetch and after a clear. It is read and written only while holding the lock of
     * mVideoContributorDetailCache.
     */
    private String mVideoContributorDetailCacheLang;

    /**
     * A LRU cache.
     *
     * @param <K> key type
     * @param <V> value type
     */
    private static class LruCacheMap<K, V> extends LinkedHashMap<K, V> {

        /**
         * Maximum number of entries kept in each of the three caches.
         */
        private static final int CACHE_SIZE = 10;

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after each insertion: putting an 11th entry makes size 11,
            // so the eldest is dropped and the map never holds more than 10.
            return size() > CACHE_SIZE;
        }

    }

    /**
     * Constructor.
     *
     * @param tracker The MetaFrontTracker isntance
     * @param context The Context
     */
    MetaFrontCursorCreator(MetaFrontTracker tracker, Context context) {
        // Both arguments are required, so a null for either fails when the object is built instead
        // of at the first query.
        if (tracker == null || context == null) {
            throw new IllegalArgumentException("tracker or context cannot be null!");
        }
        mTracker = tracker;
        mMetaFrontClient = new MetaFrontClient(context);
    }

    /**
     * Returns one row per supported EPG country, or null when the client returns no countries.
     */
    public Cursor createSupportCountryCursor(String[] projection,
            CancellationSignal cancellationSignal) {
        List<MetaFrontEpgCountryInfo> list = mMetaFrontClient.getEpgCountryList();
        // A null list and an empty list are treated alike: the result is null, not an empty
        // cursor, so callers must handle null.
        if (list == null || list.size() == 0) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.SupportCountry.DEFAULT_PROJECTION;
        }

        // _id is a row counter starting at 0 for each cursor, not an id from the service.
        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontEpgCountryInfo countryInfo : list) {
            Object[] row = new Object[projection.length];
            // Each requested column is matched by exact name. A column not listed below stays null
            // in the row. A name that appears twice is filled twice, and a repeated "_id" takes
            // two consecutive numbers in the same row.
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("country_code".equals(column)) {
                    row[i] = countryInfo.getCountryCode();
                } else if ("request_zipcode".equals(column)) {
                    // These flag getters go through MetaFrontStore.toInt, so the columns hold its
                    // integer result rather than the raw getter value.
                    row[i] = MetaFrontStore.toInt(countryInfo.getRequestZipcode());
                } else if ("zipcode_type".equals(column)) {
                    row[i] = countryInfo.getZipcodeType();
                } else if ("request_provider".equals(column)) {
                    row[i] = MetaFrontStore.toInt(countryInfo.getRequestProvider());
                } else if ("widget_available".equals(column)) {
                    row[i] = MetaFrontStore.toInt(countryInfo.getWidgetAvailable());
                } else if ("image_available".equals(column)) {
                    row[i] = MetaFrontStore.toInt(countryInfo.getImageAvailable());
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Only the country code is required. zipCode is passed on as given, even when null or empty.
     */
    public Cursor createServiceProviderCursor(String[] projection, String countryCode,
            String zipCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }

        // A null or empty provider list gives null, not an empty cursor.
        List<MetaFrontServiceProviderInfo> list =
                mMetaFrontClient.getServiceProvider(countryCode, zipCode);
        if (list == null || list.size() == 0) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.ServiceProvider.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontServiceProviderInfo providerInfo : list) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("service_provider_id".equals(column)) {
                    row[i] = providerInfo.getServiceProviderId();
                } else if ("name".equals(column)) {
                    row[i] = providerInfo.getServiceProviderName();
                } else if ("city".equals(column)) {
                    row[i] = providerInfo.getCity();
                } else if ("type".equals(column)) {
                    row[i] = providerInfo.getType();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Both channel list queries hand their list to createChannelListCursor. They differ only in
     * which client query supplies the list.
     */
    public Cursor createChannelListCursorByCountry(String[] projection, String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return null;
        }

        List<MetaFrontChannelInfo> list =
                mMetaFrontClient.getChannelListByCountry(countryCode);
        if (list == null || list.size() == 0) {
            return null;
        }

        return createChannelListCursor(list, projection);
    }

    /**
     * Same flow as the country variant, but the list comes from the service provider id.
     */
    public Cursor createChannelListCursorByServiceProvider(String[] projection,
            String serviceProviderId) {
        if (TextUtils.isEmpty(serviceProviderId)) {
            return null;
        }

        List<MetaFrontChannelInfo> list =
                mMetaFrontClient.getChannelListByServiceProvider(serviceProviderId);
        if (list == null || list.size() == 0) {
            return null;
        }

        return createChannelListCursor(list, projection);
    }

    /**
     * Resolves an asset id to a channel list id and returns it as a single row, so _id is always
     * 0.
     */
    public Cursor createChannelListId(String[] projection, String assetId) {
        if (TextUtils.isEmpty(assetId)) {
            return null;
        }

        String channelListId = mMetaFrontClient.getChannelListId(assetId);
        // An unresolved asset gives null in the same way as an empty asset id.
        if (TextUtils.isEmpty(channelListId)) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.ChannelListId.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if ("_id".equals(column)) {
                row[i] = idNum++;
            } else if ("channel_list_id".equals(
                    column)) {
                row[i] = channelListId;
            }
        }

        cursor.addRow(row);

        return cursor;
    }

    /**
     * startTime is epoch milliseconds. duration is sent to the service as its decimal string, with
     * no unit conversion here.
     */
    public Cursor createEpgGrid(String[] projection, String channelListId, long startTime,
            int duration) {
        // Without a channel list id there is nothing to ask for, so the client is not called.
        if (TextUtils.isEmpty(channelListId)) {
            return null;
        }

        // The start is sent as an ISO-8601 UTC timestamp whatever the device time zone; startTime
        // 0, for example, becomes "1970-01-01T00:00:00Z". A new formatter per call keeps
        // concurrent queries from sharing one SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<MetaFrontEpgInfo> list = mMetaFrontClient.getEpgInfo(channelListId,
                format.format(new Date(startTime)), Integer.toString(duration));
        if (list == null || list.size() == 0) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.EpgGrid.DEFAULT_PROJECTION;
        }

        // One row per EPG entry, in the order the client returns them.
        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontEpgInfo epgInfo : list) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("channel_id".equals(column)) {
                    row[i] = epgInfo.getChannelId();
                } else if ("program_id".equals(column)) {
                    row[i] = epgInfo.getProgramId();
                } else if ("title".equals(column)) {
                    row[i] = epgInfo.getTitle();
                } else if ("title_language".equals(column)) {
                    row[i] = epgInfo.getTitleLanguage();
                } else if ("subtitle".equals(column)) {
                    row[i] = epgInfo.getSubtitle();
                } else if ("score".equals(column)) {
                    row[i] = epgInfo.getScore();
                } else if ("short_synopsis".equals(column)) {
                    row[i] = epgInfo.getShortSynopsis();
                } else if ("long_synopsis".equals(column)) {
                    row[i] = epgInfo.getLongSynopsis();
                } else if ("start_time".equals(column)) {
                    row[i] = epgInfo.getStartTime();
                } else if ("duration".equals(column)) {
                    row[i] = epgInfo.getDuration();
                } else if ("small_image_url".equals(column)) {
                    row[i] = epgInfo.getSmallImageUrl();
                } else if ("medium_image_url".equals(column)) {
                    row[i] = epgInfo.getMediumImageUrl();
                } else if ("large_image_url".equals(column)) {
                    row[i] = epgInfo.getLargeImageUrl();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Builds a single row for the program. Channel name, start time and duration come from the
     * airing that findMatchedAiring picks. A startTimeMs of 0 or less accepts the first airing on
     * the channel.
     */
    public Cursor createProgramDetailCursor(String[] projection, String programId,
            String channelId, long startTimeMs) {
        if (TextUtils.isEmpty(programId)) {
            return null;
        }

        // The channel id is passed so that getProgramDetailInfo can refetch a cached entry whose
        // airing list is empty.
        MetaFrontProgramDetailInfo programDetailInfo =
                getProgramDetailInfo(programId, channelId);
        if (programDetailInfo == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.ProgramDetail.DEFAULT_PROJECTION;
        }

        List<MetaFrontProgramInfo.Airing> airingList = programDetailInfo.getAirings();
        // Null when no airing is on channelId. The three airing columns are then null while the
        // rest of the row is still filled.
        MetaFrontProgramInfo.Airing selectedAiring =
                findMatchedAiring(airingList, channelId, startTimeMs);
        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if ("_id".equals(column)) {
                row[i] = idNum++;
            } else if ("program_id".equals(column)) {
                row[i] = programDetailInfo.getProgramId();
            } else if ("title".equals(column)) {
                row[i] = programDetailInfo.getTitle();
            } else if ("title_language".equals(column)) {
                row[i] = programDetailInfo.getTitleLanguage();
            } else if ("subtitle".equals(column)) {
                row[i] = programDetailInfo.getSubtitle();
            } else if ("short_synopsis".equals(column)) {
                row[i] = programDetailInfo.getShortSynopsis();
            } else if ("long_synopsis".equals(column)) {
                row[i] = programDetailInfo.getLongSynopsis();
            } else if ("synopsis_language".equals(column)) {
                row[i] = programDetailInfo.getSynopsisLanguage();
            } else if ("copyright".equals(column)) {
                row[i] = programDetailInfo.getCopyright();
            } else if ("small_image_url".equals(column)) {
                row[i] = programDetailInfo.getSmallImageUrl();
            } else if ("medium_image_url".equals(column)) {
                row[i] = programDetailInfo.getMediumImageUrl();
            } else if ("large_image_url".equals(column)) {
                row[i] = programDetailInfo.getLargeImageUrl();
            } else if ("image_attribution".equals(column)) {
                row[i] = programDetailInfo.getImageAttribution();
            } else if ("channel_name".equals(column)) {
                row[i] = selectedAiring == null ? null : selectedAiring.getChannelName();
            } else if ("start_time".equals(column)) {
                row[i] = selectedAiring == null ? null : selectedAiring.getStartTime();
            } else if ("duration".equals(column)) {
                // Duration is stored as an Integer, or null when no airing was chosen.
                row[i] = (selectedAiring == null) ? null : Integer.valueOf(
                        selectedAiring.getDuration());
            } else if ("category_ids".equals(column)) {
                // Joins category ids with commas in list order; ids 3 and 12, for example, give
                // "3,12". An empty category list gives "".
                StringBuilder sb = new StringBuilder();
                for (MetaFrontCategoryInfo category : programDetailInfo.getCategories()) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(category.getCategoryId());
                }

                row[i] = sb.toString();
            }
        }

        cursor.addRow(row);

        return cursor;
    }

    /**
     * Picks an airing on channelId. With startTime 0 or less it takes the first one on that
     * channel. Otherwise it takes the one whose parsed start equals startTime, and failing that
     * the last one on the channel. It returns null if no airing is on the channel. Example:
     * airings on channel A at t1, t2, t3 return t2 for startTime t2 and t3 for startTime t9.
     */
    private MetaFrontProgramInfo.Airing findMatchedAiring(
            List<MetaFrontProgramInfo.Airing> airingList, String channelId, long startTime) {
        MetaFrontProgramInfo.Airing lastSaw = null;
        for (MetaFrontProgramInfo.Airing airing : airingList) {
            // The comparison is made from the airing's side, so a null channelId matches no airing
            // and the method returns null.
            if (!airing.getChannelId().equals(channelId)) {
                continue;
            }

            lastSaw = airing;

            if (startTime <= 0) {
                // Air time not specified
                return airing;
            }

            // The match is exact to the millisecond. An airing one second off does not match and
            // can only become the fallback.
            long airTime = MetaFrontTimeConverter.parse(airing.getStartTime());
            if (startTime == airTime) {
                // Air time matched
                return airing;
            }
        }

        // No air time matched; fall back to the last airing on the channel
        return lastSaw;
    }

    /**
     * One row per category of the program. No channel id is passed, so a cached entry is used even
     * when it has no airings.
     */
    public Cursor createProgramDetailCategoryCursor(String[] projection, String programId) {
        if (TextUtils.isEmpty(programId)) {
            return null;
        }

        MetaFrontProgramDetailInfo programDetailInfo = getProgramDetailInfo(programId, null);
        if (programDetailInfo == null) {
            return null;
        }

        // A null category list gives null, while an empty list gives an empty cursor.
        if (programDetailInfo.getCategories() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.Category.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontCategoryInfo categoryInfo : programDetailInfo.getCategories()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("program_id".equals(column)) {
                    row[i] = programDetailInfo.getProgramId();
                } else if ("category_id".equals(column)) {
                    row[i] = categoryInfo.getCategoryId();
                } else if ("category_name".equals(column)) {
                    row[i] = categoryInfo.getCategoryName();
                } else if ("sub_category_id".equals(column)) {
                    row[i] = categoryInfo.getSubCategoryId();
                } else if ("sub_category_name".equals(column)) {
                    row[i] = categoryInfo.getSubCategoryName();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * program_id repeats the requested program in every row, while related_program_id identifies
     * each recommended program.
     */
    public Cursor createRelatedProgramCursor(String[] projection, String programId) {
        if (TextUtils.isEmpty(programId)) {
            return null;
        }

        MetaFrontProgramDetailInfo programDetailInfo = getProgramDetailInfo(programId, null);
        if (programDetailInfo == null) {
            return null;
        }

        // Null recommendations give null; an empty list gives an empty cursor.
        if (programDetailInfo.getRecommendations() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.RelatedProgram.DEFAULT_PROGRAM_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontProgramInfo programInfo : programDetailInfo.getRecommendations()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("program_id".equals(column)) {
                    row[i] = programDetailInfo.getProgramId();
                } else if ("related_program_id".equals(column)) {
                    row[i] = programInfo.getProgramId();
                } else if ("title".equals(column)) {
                    row[i] = programInfo.getTitle();
                } else if ("small_image_url".equals(column)) {
                    row[i] = programInfo.getSmallImageUrl();
                } else if ("medium_image_url".equals(column)) {
                    row[i] = programInfo.getMediumImageUrl();
                } else if ("large_image_url".equals(column)) {
                    row[i] = programInfo.getLargeImageUrl();
                } else if ("image_attribution".equals(column)) {
                    row[i] = programInfo.getImageAttribution();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * One row per contributor credited on the program. Each row carries program_id so rows can be
     * tied back to the program.
     */
    public Cursor createContributorCursor(String[] projection, String programId) {
        if (TextUtils.isEmpty(programId)) {
            return null;
        }

        MetaFrontProgramDetailInfo programDetailInfo = getProgramDetailInfo(programId, null);
        if (programDetailInfo == null) {
            return null;
        }

        // Same null-versus-empty rule as the other program detail lists.
        if (programDetailInfo.getContributors() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.Contributor.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontContributorInfo contributorInfo : programDetailInfo.getContributors()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("program_id".equals(column)) {
                    row[i] = programDetailInfo.getProgramId();
                } else if ("contributor_id".equals(column)) {
                    row[i] = contributorInfo.getContributorId();
                } else if ("name".equals(column)) {
                    row[i] = contributorInfo.getName();
                } else if ("type".equals(column)) {
                    row[i] = contributorInfo.getType();
                } else if ("character".equals(column)) {
                    row[i] = contributorInfo.getCharacter();
                } else if ("small_image_url".equals(column)) {
                    row[i] = contributorInfo.getSmallImageUrl();
                } else if ("medium_image_url".equals(column)) {
                    row[i] = contributorInfo.getMediumImageUrl();
                } else if ("large_image_url".equals(column)) {
                    row[i] = contributorInfo.getLargeImageUrl();
                } else if ("image_attribution".equals(column)) {
                    row[i] = contributorInfo.getImageAttribution();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Both ids are required. The single row comes from the cached or freshly fetched contributor
     * detail.
     */
    public Cursor createContributorDetailCursor(String[] projection,
            String contributorId, String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontContributorDetailInfo contributorDetailInfo =
                getContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.ContributorDetail.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if ("_id".equals(column)) {
                row[i] = idNum++;
            } else if ("contributor_id".equals(column)) {
                row[i] = contributorDetailInfo.getContributorId();
            } else if ("name".equals(column)) {
                row[i] = contributorDetailInfo.getName();
            } else if ("birth_date".equals(column)) {
                row[i] = contributorDetailInfo.getBirthDate();
            } else if ("birth_place".equals(column)) {
                row[i] = contributorDetailInfo.getBirthPlace();
            } else if ("death_date".equals(column)) {
                row[i] = contributorDetailInfo.getDeathDate();
            } else if ("death_place".equals(column)) {
                row[i] = contributorDetailInfo.getDeathPlace();
            } else if ("biography".equals(column)) {
                row[i] = contributorDetailInfo.getBiography();
            } else if ("small_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getSmallImageUrl();
            } else if ("medium_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getMediumImageUrl();
            } else if ("large_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getLargeImageUrl();
            } else if ("image_attribution".equals(column)) {
                row[i] = contributorDetailInfo.getImageAttribution();
            }

        }

        cursor.addRow(row);

        return cursor;
    }

    /**
     * One row per related program of the contributor. It shares the contributor detail cache with
     * createContributorDetailCursor, so both cursors for one contributor need only one fetch.
     */
    public Cursor createContributorRelatedProgramCursor(String[] projection, String contributorId,
            String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontContributorDetailInfo contributorDetailInfo =
                getContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (contributorDetailInfo.getRelatedPrograms() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.RelatedProgram.DEFAULT_CONTRIBUTOR_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontProgramInfo programInfo : contributorDetailInfo.getRelatedPrograms()) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("contributor_id".equals(column)) {
                    row[i] = contributorDetailInfo.getContributorId();
                } else if ("related_program_id".equals(column)) {
                    row[i] = programInfo.getProgramId();
                } else if ("title".equals(column)) {
                    row[i] = programInfo.getTitle();
                } else if ("small_image_url".equals(column)) {
                    row[i] = programInfo.getSmallImageUrl();
                } else if ("medium_image_url".equals(column)) {
                    row[i] = programInfo.getMediumImageUrl();
                } else if ("large_image_url".equals(column)) {
                    row[i] = programInfo.getLargeImageUrl();
                } else if ("image_attribution".equals(column)) {
                    row[i] = programInfo.getImageAttribution();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Row builder shared by both channel list queries. Its callers return null before calling it
     * with an empty list, so it always receives at least one channel.
     */
    private Cursor createChannelListCursor(List<MetaFrontChannelInfo> list, String[] projection) {
        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.ChannelList.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontChannelInfo channelInfo : list) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("channel_id".equals(column)) {
                    row[i] = channelInfo.getChannelId();
                } else if ("input".equals(column)) {
                    row[i] = channelInfo.getInput();
                } else if ("editorial_languages_code".equals(column)) {
                    // These list-valued fields are converted through MetaFrontStore.toByteArray
                    // before being stored. The other fields are stored as the getters return them.
                    row[i] = MetaFrontStore.toByteArray(channelInfo.getEditorialLanguagesCode());
                } else if ("origin_countries_code".equals(column)) {
                    row[i] = MetaFrontStore.toByteArray(channelInfo.getOriginCountriesCode());
                } else if ("altnames_n8".equals(column)) {
                    row[i] = channelInfo.getAltnamesN8();
                } else if ("altnames_full".equals(column)) {
                    row[i] = channelInfo.getAltnamesFull();
                } else if ("altnames_alt".equals(column)) {
                    row[i] = MetaFrontStore.toByteArray(channelInfo.getAltnamesAlt());
                } else if ("signals".equals(column)) {
                    row[i] = MetaFrontStore.toByteArray(channelInfo.getSignals());
                } else if ("gn_channel_id".equals(column)) {
                    row[i] = channelInfo.getGnChannelId();
                } else if ("copyright".equals(column)) {
                    row[i] = channelInfo.getCopyright();
                } else if ("chnum".equals(column)) {
                    row[i] = channelInfo.getChNum();
                } else if ("logo_url".equals(column)) {
                    row[i] = channelInfo.getLogoUrl();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Returns the cached detail for programId. It fetches and caches a new one when nothing is
     * cached, or when the cached entry has no airings and a channel id is given. A null fetch
     * result is not cached, so the next call tries again.
     */
    private MetaFrontProgramDetailInfo getProgramDetailInfo(String programId, String channelId) {
        MetaFrontProgramDetailInfo programDetailInfo;

        // The lock covers only the map access. The fetch below runs without it, so two threads
        // missing the same id may both fetch, and the later put replaces the earlier one.
        synchronized (mProgramDetailCache) {
            programDetailInfo = mProgramDetailCache.get(programId);
        }

        // An entry fetched without a channel may have no airings. A caller that needs an airing
        // for a channel forces a refetch. If that refetch returns null, the method returns null
        // even though an entry was cached.
        if (programDetailInfo == null
                || (programDetailInfo.getAirings().size() == 0 && !TextUtils.isEmpty(channelId))) {

            programDetailInfo =
                    mMetaFrontClient.getProgramDetailInfo(mTracker, programId, channelId);
            if (programDetailInfo != null) {
                synchronized (mProgramDetailCache) {
                    // Stored under programId alone, so a result fetched for one channel is later
                    // served to calls for other channels.
                    mProgramDetailCache.put(programId, programDetailInfo);
                }
            }
        }

        return programDetailInfo;
    }

    /**
     * Cache-first lookup of contributor detail. The language is read only on a cache miss, so
     * after a locale change this cache still serves entries fetched in the old language.
     */
    private MetaFrontContributorDetailInfo getContributorDetailInfo(String contributorId,
            String countryCode) {
        MetaFrontContributorDetailInfo contributorDetailInfo;

        synchronized (mContributorDetailCache) {
            contributorDetailInfo = mContributorDetailCache.get(contributorId);
        }

        if (contributorDetailInfo == null) {
            // The three-letter ISO 639-2 code of the default locale, such as "eng" for English.
            String language = Locale.getDefault().getISO3Language();

            contributorDetailInfo =
                    mMetaFrontClient.getContributorDetailInfo(mTracker, contributorId,
                            countryCode, language, null);
            if (contributorDetailInfo != null) {
                synchronized (mContributorDetailCache) {
                    mContributorDetailCache.put(contributorId, contributorDetailInfo);
                }
            }
        }

        return contributorDetailInfo;
    }

    /**
     * Works like getContributorDetailInfo but is language-aware. The cache is checked against the
     * current locale's language, and a successful fetch records that language as the cache's
     * language.
     */
    private MetaFrontVideoContributorDetailInfo getVideoContributorDetailInfo(String contributorId,
            String countryCode) {
        String language = Locale.getDefault().getISO3Language();

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailCache(contributorId, language);
        if (contributorDetailInfo == null) {
            // Can not get cache
            contributorDetailInfo =
                    mMetaFrontClient.getVideoContributorDetailInfo(mTracker, contributorId,
                            countryCode, language, null);
            if (contributorDetailInfo != null) {
                synchronized (mVideoContributorDetailCache) {
                    mVideoContributorDetailCache.put(contributorId, contributorDetailInfo);
                    // Set together with the put under the same lock, so that
                    // getVideoContributorDetailCache sees the entry and its language together.
                    mVideoContributorDetailCacheLang = language;
                }
            }
        }

        return contributorDetailInfo;
    }

    /**
     * Returns the cached entry only when the cache's recorded language equals language. A mismatch
     * empties the whole cache and resets the language to null. After a switch from "eng" to "fra",
     * for example, every contributor is fetched again and cached under "fra".
     */
    private MetaFrontVideoContributorDetailInfo getVideoContributorDetailCache(
            String contributorId, String language) {
        MetaFrontVideoContributorDetailInfo result = null;

        synchronized (mVideoContributorDetailCache) {
            // Null means no entry belongs to a known language, either before the first fetch or
            // right after a clear.
            if (mVideoContributorDetailCacheLang == null) {
                // Already cleard
                return null;
            }

            if (!mVideoContributorDetailCacheLang.equals(language)) {
                // Language changed, drop cached entries
                mVideoContributorDetailCache.clear();
                mVideoContributorDetailCacheLang = null;
                return null;
            }

            // Get from cache
            result = mVideoContributorDetailCache.get(contributorId);
        }

        return result;
    }

    /**
     * Builds a single row from the video contributor detail. It shares the language-checked cache
     * with the works, genres, external links and roles cursors.
     */
    public Cursor createVideoContributorDetailCursor(String[] projection,
            String contributorId, String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.VideoContributorDetail.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if ("_id".equals(column)) {
                row[i] = idNum++;
            } else if ("contributor_id".equals(column)) {
                row[i] = contributorDetailInfo.getContributorId();
            } else if ("name".equals(column)) {
                row[i] = contributorDetailInfo.getName();
            } else if ("birth_date".equals(column)) {
                row[i] = contributorDetailInfo.getBirthDate();
            } else if ("birth_place".equals(column)) {
                row[i] = contributorDetailInfo.getBirthPlace();
            } else if ("death_date".equals(column)) {
                row[i] = contributorDetailInfo.getDeathDate();
            } else if ("death_place".equals(column)) {
                row[i] = contributorDetailInfo.getDeathPlace();
            } else if ("biography".equals(column)) {
                row[i] = contributorDetailInfo.getBiography();
            } else if ("work_range_Start".equals(column)) {
                row[i] = contributorDetailInfo.getWorkRangeStart();
            } else if ("work_range_end".equals(column)) {
                row[i] = contributorDetailInfo.getWorkRangeEnd();
            } else if ("work_range_total".equals(column)) {
                row[i] = contributorDetailInfo.getWorkRangeTotal();
            } else if ("thumbnail_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getThumbnailImageUrl();
            } else if ("small_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getSmallImageUrl();
            } else if ("medium_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getMediumImageUrl();
            } else if ("large_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getLargeImageUrl();
            } else if ("xlarge_image_url".equals(column)) {
                row[i] = contributorDetailInfo.getXlargeImageUrl();
            } else if ("image_attribution".equals(column)) {
                row[i] = contributorDetailInfo.getImageAttribution();
            }

        }

        cursor.addRow(row);

        return cursor;
    }

    /**
     * selection must be null, meaning all works, or exactly SUPPORTED_FILMOGRAPHY_SELECTION. Any
     * other string throws before anything is fetched. The comparison is exact, so extra spaces or
     * a change in case are rejected.
     */
    public Cursor createVideoContributorDetailWorksCursor(String[] projection,
            String contributorId, String countryCode, String selection) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        boolean validTitle = false;
        if (selection != null) {
            if (selection.equals(SUPPORTED_FILMOGRAPHY_SELECTION)) {
                validTitle = true;
            } else {
                throw new IllegalArgumentException("Only " + SUPPORTED_FILMOGRAPHY_SELECTION
                        + " is supported.");
            }
        }

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        // A null works list gives null, while an empty one gives an empty cursor.
        if (contributorDetailInfo.getWorks() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.VideoContributorDetailWorks.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontVideoContributorDetailWorksInfo worksInfo :
                contributorDetailInfo.getWorks()) {

            // Skipped works take no _id, so the ids stay contiguous: titles "A", null, "B" give
            // two rows with _id 0 and 1.
            if (validTitle && worksInfo.getTitle() == null) {
                continue;
            }

            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("contributor_id".equals(column)) {
                    row[i] = contributorDetailInfo.getContributorId();
                } else if ("title".equals(column)) {
                    row[i] = worksInfo.getTitle();
                } else if ("thumbnail_image_url".equals(column)) {
                    row[i] = worksInfo.getThumbnailImageUrl();
                } else if ("small_image_url".equals(column)) {
                    row[i] = worksInfo.getSmallImageUrl();
                } else if ("medium_image_url".equals(column)) {
                    row[i] = worksInfo.getMediumImageUrl();
                } else if ("large_image_url".equals(column)) {
                    row[i] = worksInfo.getLargeImageUrl();
                } else if ("xlarge_image_url".equals(column)) {
                    row[i] = worksInfo.getXlargeImageUrl();
                } else if ("image_attribution".equals(column)) {
                    row[i] = worksInfo.getImageAttribution();
                } else if ("date_original_release".equals(column)) {
                    row[i] = worksInfo.getDateOriginalRelease();
                } else if ("video_production_type".equals(column)) {
                    row[i] = worksInfo.getVideoProductionType();
                } else if ("id".equals(column)) {
                    row[i] = worksInfo.getId();
                } else if ("season_episode".equals(column)) {
                    row[i] = worksInfo.getSeasonEpisode();
                } else if ("season_episode_count".equals(column)) {
                    row[i] = worksInfo.getSeasonEpisodeCount();
                } else if ("season_number".equals(column)) {
                    row[i] = worksInfo.getSeasonNumber();
                } else if ("season_id".equals(column)) {
                    row[i] = worksInfo.getSeasonId();
                } else if ("series_title".equals(column)) {
                    row[i] = worksInfo.getSeriesTitle();
                } else if ("series_id".equals(column)) {
                    row[i] = worksInfo.getSeriesId();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

    /**
     * Flattens the genres of every work into one cursor, with one row per genre per work. work_id
     * links each row back to its work.
     */
    public Cursor createVideoContributorDetailWorksGenresCursor(String[] projection,
            String contributorId, String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (contributorDetailInfo.getWorks() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.VideoContributorDetailWorksGenres.DEFAULT_PROJECTION;
        }

        // _id keeps counting across works. A work with two genres followed by one with a single
        // genre gives ids 0, 1 and 2.
        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontVideoContributorDetailWorksInfo worksInfo :
                contributorDetailInfo.getWorks()) {

            for (MetaFrontVideoContributorDetailWorksInfo.Genres genres : worksInfo.getGenres()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    if ("_id".equals(column)) {
                        row[i] = idNum++;
                    } else if ("contributor_id".equals(column)) {
                        row[i] = contributorDetailInfo.getContributorId();
                    } else if ("work_id".equals(column)) {
                        row[i] = worksInfo.getId();
                    } else if ("title".equals(column)) {
                        // The "title" column carries the genre name, not the work's title.
                        row[i] = genres.getGenre();
                    } else if ("genre_meta".equals(column)) {
                        row[i] = genres.getGenreMeta();
                    } else if ("genre_micro".equals(column)) {
                        row[i] = genres.getGenreMicro();
                    }
                }

                cursor.addRow(row);
            }
        }

        return cursor;
    }

    /**
     * Flattens the external links of every work the same way as the genres cursor, with one row
     * per link and _id counting across works.
     */
    public Cursor createVideoContributorDetailWorksExternalLinks(String[] projection,
            String contributorId, String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (contributorDetailInfo.getWorks() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.VideoContributorDetailWorksExternalLinks.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontVideoContributorDetailWorksInfo worksInfo :
                contributorDetailInfo.getWorks()) {

            for (MetaFrontVideoContributorDetailWorksInfo.ExternalLinks externalLinks :
                    worksInfo.getExternalLinks()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    if ("_id".equals(column)) {
                        row[i] = idNum++;
                    } else if ("contributor_id".equals(column)) {
                        row[i] = contributorDetailInfo.getContributorId();
                    } else if ("work_id".equals(column)) {
                        row[i] = worksInfo.getId();
                    } else if ("source".equals(column)) {
                        row[i] = externalLinks.getSource();
                    } else if ("type".equals(column)) {
                        row[i] = externalLinks.getType();
                    } else if ("value".equals(column)) {
                        row[i] = externalLinks.getValue();
                    }
                }

                cursor.addRow(row);
            }
        }

        return cursor;
    }

    /**
     * One row per role of the contributor. A null roles list gives null and an empty one gives an
     * empty cursor.
     */
    public Cursor createVideoContributorDetailRolesCursor(String[] projection,
            String contributorId, String countryCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(contributorId)) {
            return null;
        }

        MetaFrontVideoContributorDetailInfo contributorDetailInfo =
                getVideoContributorDetailInfo(contributorId, countryCode);
        if (contributorDetailInfo == null) {
            return null;
        }

        if (contributorDetailInfo.getRoles() == null) {
            return null;
        }

        if (projection == null || projection.length == 0) {
            projection = MetaFrontStore.VideoContributorDetailRole.DEFAULT_PROJECTION;
        }

        int idNum = 0;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (MetaFrontVideoContributorDetailInfo.Roles rolesInfo : contributorDetailInfo.getRoles()) {

            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if ("_id".equals(column)) {
                    row[i] = idNum++;
                } else if ("contributor_id".equals(column)) {
                    row[i] = contributorDetailInfo.getContributorId();
                } else if ("role".equals(column)) {
                    row[i] = rolesInfo.getRole();
                } else if ("role_category".equals(column)) {
                    row[i] = rolesInfo.getRoleCategory();
                }
            }

            cursor.addRow(row);
        }

        return cursor;
    }

}
