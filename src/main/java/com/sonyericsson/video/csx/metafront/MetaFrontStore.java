package com.sonyericsson.video.csx.metafront;

import android.provider.BaseColumns;

import com.sonyericsson.video.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Meta info store definition.
 */
public final class MetaFrontStore {

    /**
     * MetaFrontStore holds only constants and static helpers, so the constructor is private and
     * never called. Each nested class describes one table: NAME is the table name and Columns
     * lists its column names. Every Columns interface extends BaseColumns, so each table also has
     * the _ID column, and every DEFAULT_PROJECTION starts with it. ProgramDetail and EpgGrid also
     * define query keys whose strings equal their start_time, channel_id and duration column
     * names. CategoryIds holds nine consecutive ids, 0x010910 through 0x010918. 0x010910 is 67856
     * in decimal, which is the form toCategoryIdArray returns.
     */
    private MetaFrontStore() {
    }

    /**
     * Metafront content provider authority.
     */
    public static final String AUTHORITY = "com.sonyericsson.video.csx.metafront.metafrontprovider";

    /**
     * Category Id.
     */
    public static final class CategoryIds {
        /**
         * Category id of movie.
         */
        public static final int MOVIE = 0x010910;

        /**
         * Category id of TV_SERIES.
         */
        public static final int TV_SERIES = 0x010911;

        /**
         * Category id of SPORTS.
         */
        public static final int SPORTS = 0x010912;

        /**
         * Category id of NEWS.
         */
        public static final int NEWS = 0x010913;

        /**
         * Category id of ENTERTAINMENT.
         */
        public static final int ENTERTAINMENT = 0x010914;

        /**
         * Category id of MUSIC.
         */
        public static final int MUSIC = 0x010915;

        /**
         * Category id of KIDS.
         */
        public static final int KIDS = 0x010916;

        /**
         * Category id of TOPICS_DOCUMENTARY.
         */
        public static final int TOPICS_DOCUMENTARY = 0x010917;

        /**
         * Category id of OTHER.
         */
        public static final int OTHER = 0x010918;
    }

    /**
     * 0: false , 1: true .
     * @param data boolean data.
     * @return data of int.
     */
    public static int toInt(final boolean data) {
        // Columns documented as boolean, such as the SupportCountry flags, are written as numbers:
        // toInt(true) is 1 and toInt(false) is 0.
        return data ? 1 : 0;
    }

    /**
     * Convert a {@code List<String>} object into byte[].
     * @param data List<String> data.
     * @return data of byte[], or null if serialization failed.
     */
    public static byte[] toByteArray(final List<String> data) {
        // Stays null unless serialization completes, so a null result always means the list could
        // not be written.
        byte[] ret = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            // This is standard Java serialization: the bytes can be read back with
            // ObjectInputStream.readObject and cast to List<String>. The list's class and its
            // elements must be Serializable. Otherwise writeObject throws
            // NotSerializableException, which is an IOException, and null is returned.
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // A null list is written as a null reference, so null input still gives a non-null
            // byte array.
            oos.writeObject(data);
            ret = bos.toByteArray();
        } catch (IOException e) {
            // Only IOException is handled here: the failure is logged by its message and not
            // rethrown. Unchecked exceptions still reach the caller.
            Logger.e(e.getMessage());
        } finally {
            // oos is null only when its constructor threw. Closing it also closes bos, which has
            // no effect on a ByteArrayOutputStream, so the bytes already copied into ret are kept.
            if (oos != null) {
                try {
                    // A failure to close does not change the result: ret was set before this
                    // point, or is already null.
                    oos.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
        return ret;
    }

    /**
     * Category table.
     */
    public static final class Category {

        /**
         * Not instantiable. DEFAULT_PROJECTION is _ID followed by all five Columns in declaration
         * order. A cursor queried with it has its columns at those indexes, so reordering the
         * array moves every index.
         */
        private Category() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "category";

        /**
         * Schema definition of video program category.
         */
        public static interface Columns extends BaseColumns {
            /** Program ID. <p>Type: INTEGER. */
            public static final String PROGRAM_ID = "program_id";

            /** Category ID. <p>Type: INTEGER. */
            public static final String CATEGORY_ID = "category_id";

            /** Category Name. <p>Type: STRING. */
            public static final String CATEGORY_NAME = "category_name";

            /** SubCategory ID. <p>Type: INTEGER. */
            public static final String SUB_CATEGORY_ID = "sub_category_id";

            /** SubCategory Name. <p>Type: STRING. */
            public static final String SUB_CATEGORY_NAME = "sub_category_name";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.PROGRAM_ID,
                Columns.CATEGORY_ID,
                Columns.CATEGORY_NAME,
                Columns.SUB_CATEGORY_ID,
                Columns.SUB_CATEGORY_NAME
            };
    }

    /**
     * Contributor table.
     */
    public static final class Contributor {

        /**
         * Not instantiable. Here NAME is the table name "contributor", while Columns.NAME is the
         * column "name". Code inside this class must qualify the column as Columns.NAME, as
         * DEFAULT_PROJECTION does. TYPE is an INTEGER column here.
         */
        private Contributor() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "contributor";

        /**
         * Schema definition of video program contributor.
         */
        public static interface Columns extends BaseColumns {
            /** Program ID. <p>Type: INTEGER. */
            public static final String PROGRAM_ID = "program_id";

            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Contributor name. <p>Type: STRING. */
            public static final String NAME = "name";

            /** Contributor type. <p>Type: INTEGER. */
            public static final String TYPE = "type";

            /** character. <p>Type: String. */
            public static final String CHARACTER = "character";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.PROGRAM_ID,
                Columns.CONTRIBUTOR_ID,
                Columns.NAME,
                Columns.TYPE,
                Columns.CHARACTER,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION
            };
    }

    /**
     * Program detail table columns.
     */
    public static final class ProgramDetail {
        /** Query key of start time. */
        public static final String QUERY_START_TIME_KEY = "start_time";
        /** Query key of channel id. */
        public static final String CHANNEL_ID_KEY = "channel_id";

        /**
         * Default constructor to avoid instantiation of the class.
         */
        private ProgramDetail() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "program_detail";
        /**
         * Schema definition of video program detail.
         */
        public static interface Columns extends BaseColumns {
            /** Program ID. <p>Type: INTEGER. */
            public static final String PROGRAM_ID = "program_id";

            /** Title. <p>Type: STRING. */
            public static final String TITLE = "title";

            /** Title language. <p>Type: STRING. */
            public static final String TITLE_LANGUAGE = "title_language";

            /** Subtitle. <p>Type: STRING. */
            public static final String SUBTITLE = "subtitle";

            /** Short synopsis. <p>Type: STRING. */
            public static final String SHORT_SYNOPSIS = "short_synopsis";

            /** Long synopsis. <p>Type: STRING. */
            public static final String LONG_SYNOPSIS = "long_synopsis";

            /** Synopsis language. <p>Type: STRING. */
            public static final String SYNOPSIS_LANGUAGE = "synopsis_language";

            /** Copyright. <p>Type: STRING. */
            public static final String COPYRIGHT = "copyright";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";

            /** Channel name. <p>Type: STRING. */
            public static final String CHANNEL_NAME = "channel_name";

            /** Start time. <p>Type: STRING. */
            public static final String START_TIME = "start_time";

            /** The time standard: the duration of event from the start to end. <p>Type: STRING. */
            public static final String DURATION = "duration";

            /**
             * List of category ids. <p>Type: TEXT (ids are concatenated with
             * {@value EpgGrid#CATEGORIES_DELIMITER} character).
             */
            public static final String CATEGORY_IDS = "category_ids";
        }

        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.PROGRAM_ID,
                Columns.TITLE,
                Columns.TITLE_LANGUAGE,
                Columns.SUBTITLE,
                Columns.SHORT_SYNOPSIS,
                Columns.LONG_SYNOPSIS,
                Columns.SYNOPSIS_LANGUAGE,
                Columns.COPYRIGHT,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION,
                Columns.CHANNEL_NAME,
                Columns.START_TIME,
                Columns.DURATION,
                Columns.CATEGORY_IDS,
            };
    }

    /**
     * EPG Grid list table.
     */
    public static final class EpgGrid {
        /** Query key of start time. */
        public static final String QUERY_START_TIME_KEY = "start_time";
        /** Query key of duration. */
        public static final String QUERY_DURATION_KEY = "duration";

        /**
         * Default constructor to avoid instantiation of the class.
         */
        private EpgGrid() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "epg_grid";
        /**
         * Schema definition of EPG grid.
         */
        public static interface Columns extends BaseColumns {
            /** Channel ID. <p>Type: INTEGER. */
            public static final String CHANNEL_ID = "channel_id";

            /** Program ID. <p>Type: STRING. */
            public static final String PROGRAM_ID = "program_id";

            /** program title. <p>Type: STRING. */
            public static final String TITLE = "title";

            /** Title language. <p>Type: STRING. */
            public static final String TITLE_LANGUAGE = "title_language";

            /** subtitle. <p>Type: STRING. */
            public static final String SUBTITLE = "subtitle";

            /** score. <p>Type: STRING. */
            public static final String SCORE = "score";

            /** Short synopsis. <p>Type: STRING. */
            public static final String SHORT_SYNOPSIS = "short_synopsis";

            /** Long synopsis. <p>Type: STRING. */
            public static final String LONG_SYNOPSIS = "long_synopsis";

            /** Start time. <p>Type: String. */
            public static final String START_TIME = "start_time";

            /** The time standard: the duration of event from the start to end. <p>Type: STRING. */
            public static final String DURATION = "duration";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /**
             * List of category ids. <p>Type: TEXT (ids are separated by {@value EpgGrid#CATEGORIES_DELIMITER}).
             */
            public static final String CATEGORY_IDS = "category_ids";
        }

        /**
         * Separator to use with the list of categories.
         */
        public static final String CATEGORIES_DELIMITER = ",";

        /** Default projection, lists the columns except the category ids. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CHANNEL_ID,
                Columns.PROGRAM_ID,
                Columns.TITLE,
                Columns.TITLE_LANGUAGE,
                Columns.SUBTITLE,
                Columns.SCORE,
                Columns.SHORT_SYNOPSIS,
                Columns.LONG_SYNOPSIS,
                Columns.START_TIME,
                Columns.DURATION,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
            };

        /**
         * Converts the specified comma separated list to a List of integer values.
         *
         * @param categoryIdsString the specified list of category IDs
         * @return a List of Integer values of the specified list
         */
        public static List<Integer> toCategoryIdArray(final String categoryIdsString) {
            // Parses the category_ids text of ProgramDetail and EpgGrid, where ids are joined with
            // CATEGORIES_DELIMITER. Never returns null. Each call returns a new modifiable list in
            // input order, with duplicates kept.
            List<Integer> idList;
            // Null input gives an empty list, so callers can iterate the result without a null
            // check.
            if (null == categoryIdsString) {
                idList = new ArrayList<Integer>();
            } else {
                // split takes a regular expression. A comma has no special meaning there, so this
                // splits at every comma. Trailing empty pieces are dropped, so "1,2," gives "1"
                // and "2". Spaces are not trimmed, so "1, 2" yields the piece " 2", which fails to
                // parse.
                String[] idsStr = categoryIdsString.split(EpgGrid.CATEGORIES_DELIMITER);
                idList = new ArrayList<Integer>();
                for (String idStr : idsStr) {
                    try {
                        // Integer.valueOf reads signed decimal only. "67856,67857" gives [67856,
                        // 67857], which are MOVIE and TV_SERIES. A hex form such as "0x010910", or
                        // a value beyond int range, fails.
                        idList.add(Integer.valueOf(idStr));
                    } catch (NumberFormatException e) {
                        // A bad piece is logged and skipped instead of failing the whole string.
                        // "1,,x,3" gives [1, 3] with two log lines, and an empty string gives an
                        // empty list with one log line.
                        Logger.e("Contains illegal ID! [" + idStr + "]");
                    }
                }
            }
            return idList;
        }
    }

    /**
     * Video related program list table.
     */
    public static final class RelatedProgram {
        /** Table name. */
        public static final String NAME_RELATED = "related_program";
        /** Table name. */
        public static final String NAME_RECOMMEND = "recommend";

        /**
         * Not instantiable. Two table names, related_program and recommend, share the single
         * Columns schema below. The two projections differ only at index 1:
         * DEFAULT_PROGRAM_PROJECTION holds PROGRAM_ID there and DEFAULT_CONTRIBUTOR_PROJECTION
         * holds CONTRIBUTOR_ID. The remaining columns sit at the same indexes in either
         * projection.
         */
        private RelatedProgram() {
            // Do nothing.
        }

        /**
         * Schema definition of video related program list.
         */
        public static interface Columns extends BaseColumns {
            /** Related program ID. <p>Type: INTEGER. */
            public static final String RELATED_PROGRAM_ID = "related_program_id";

            /** Program ID. <p>Type: INTEGER. */
            public static final String PROGRAM_ID = "program_id";

            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Title. <p>Type: STRING. */
            public static final String TITLE = "title";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";
        }

        /** Default projection for program table. */
        static final String[] DEFAULT_PROGRAM_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.PROGRAM_ID,
                Columns.RELATED_PROGRAM_ID,
                Columns.TITLE,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION
            };

        /** Default projection for contributor table. */
        static final String[] DEFAULT_CONTRIBUTOR_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.RELATED_PROGRAM_ID,
                Columns.TITLE,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION
            };
    }

    /**
     * Contributor detail table.
     */
    public static final class ContributorDetail {

        /**
         * Not instantiable. As in Contributor, NAME is the table name and Columns.NAME is the
         * column "name". VideoContributorDetail repeats all these columns and adds work range,
         * thumbnail and xlarge image columns.
         */
        private ContributorDetail() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "contributor_detail";

        /**
         * Schema definition of video program contributor detail.
         */
        public static interface Columns extends BaseColumns {
            /** ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Name. <p>Type: STRING. */
            public static final String NAME = "name";

            /** Birth date. <p>Type: STRING. */
            public static final String BIRTH_DATE = "birth_date";

            /** Birth place. <p>Type: STRING. */
            public static final String BIRTH_PLACE = "birth_place";

            /** Death date. <p>Type: STRING. */
            public static final String DEATH_DATE = "death_date";

            /** Death place. <p>Type: STRING. */
            public static final String DEATH_PLACE = "death_place";

            /** Biography. <p>Type: STRING. */
            public static final String BIOGRAPHY = "biography";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.NAME,
                Columns.BIRTH_DATE,
                Columns.BIRTH_PLACE,
                Columns.DEATH_DATE,
                Columns.DEATH_PLACE,
                Columns.BIOGRAPHY,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION
            };
    }

    /**
     * Channel list id table.
     */
    public static final class ChannelListId {

        /**
         * Not instantiable. Apart from _ID, the table has one column, channel_list_id, stored as a
         * string.
         */
        private ChannelListId() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "channel_list_id";
        /**
         * Schema definition of channel list id.
         */
        public static interface Columns extends BaseColumns {
            /** The channel list ID. <p>Type: STRING. */
            public static final String CHANNEL_LIST_ID = "channel_list_id";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CHANNEL_LIST_ID,
            };

    }

    /**
     * Channel list table.
     */
    public static final class ChannelList {

        private ChannelList() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "channel_list";
        /**
         * Schema definition of channel list.
         */
        public static interface Columns extends BaseColumns {
            /** The channel id. <p>Type: STRING. */
            public static final String CHANNEL_ID = "channel_id";

            /** The input string. <p>Type: STRING. */
            public static final String INPUT = "input";

            /** The editorial languages code. <p>Type: STRING. */
            public static final String EDITORIAL_LANGUAGES_CODE = "editorial_languages_code";

            /** The origin countries code. <p>Type: STRING. */
            public static final String ORIGIN_COUNTRIES_CODE = "origin_countries_code";

            /** The altnames_n8. <p>Type: STRING. */
            public static final String ALTNAMES_N8 = "altnames_n8";

            /** The altnames_full. <p>Type: STRING. */
            public static final String ALTNAMES_FULL = "altnames_full";

            /** The altnames_alt. <p>Type: STRING. */
            public static final String ALTNAMES_ALT = "altnames_alt";

            /** The signals. <p>Type: STRING. */
            public static final String SIGNALS = "signals";

            /** The gn_channel_id. <p>Type: STRING. */
            public static final String GN_CHANNEL_ID = "gn_channel_id";

            /** The chnum. <p>Type: STRING. */
            public static final String CHNUM = "chnum";

            /** The logo url. <p>Type: STRING. */
            public static final String LOGO_URL = "logo_url";

            /** The copyright. <p>Type: String. */
            public static final String COPYRIGHT = "copyright";
        }

        /**
         * Default projection, lists the columns except the copyright.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CHANNEL_ID,
                Columns.INPUT,
                Columns.EDITORIAL_LANGUAGES_CODE,
                Columns.ORIGIN_COUNTRIES_CODE,
                Columns.ALTNAMES_N8,
                Columns.ALTNAMES_FULL,
                Columns.ALTNAMES_ALT,
                Columns.SIGNALS,
                Columns.GN_CHANNEL_ID,
                Columns.CHNUM,
                Columns.LOGO_URL,
            };
    }

    /**
     * Service provider table.
     */
    public static final class ServiceProvider {

        /**
         * Not instantiable. NAME is the table name and Columns.NAME is the provider name column.
         * TYPE here holds a string, unlike the INTEGER type column of Contributor.
         */
        private ServiceProvider() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "service_provider";
        /**
         * Schema definition of service provider.
         */
        public static interface Columns extends BaseColumns {
            /** The service provider id. <p>Type: INTEGER. */
            public static final String SERVICE_PROVIDER_ID = "service_provider_id";

            /** The service provider's name. <p>Type: STRING. */
            public static final String NAME = "name";

            /** The city name. <p>Type: STRING. */
            public static final String CITY = "city";

            /** The type string. <p>Type: STRING. */
            public static final String TYPE = "type";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.SERVICE_PROVIDER_ID,
                Columns.NAME,
                Columns.CITY,
                Columns.TYPE
            };

    }

    /**
     * Support country table.
     */
    public static final class SupportCountry {

        /**
         * Not instantiable. The four flag columns are documented as boolean, and toInt gives them
         * as 1 or 0. ZIPCODE_TYPE is an INTEGER code, not a flag.
         */
        private SupportCountry() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "support_country";
        /**
         * Schema definition of support_country table.
         */
        public static interface Columns extends BaseColumns {
            /** The support country. <p>Type: STRING. */
            public static final String COUNTRY_CODE = "country_code";

            /** Flag whether support request zipcode or not. <p>Type: boolean. */
            public static final String REQUEST_ZIPCODE = "request_zipcode";

            /** The support number detection method. <p>Type: INTEGER. */
            public static final String ZIPCODE_TYPE = "zipcode_type";

            /** Flag whether support request provider or not. <p>Type: boolean. */
            public static final String REQUEST_PROVIDER = "request_provider";

            /** Flag whether support STS widget or not. <p>Type: boolean. */
            public static final String WIDGET_AVAILABLE = "widget_available";

            /** Flag whether support STS image or not. <p>Type: boolean. */
            public static final String IMAGE_AVAILABLE = "image_available";
        }

        /**
         * Default projection, lists all the columns.
         */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.COUNTRY_CODE,
                Columns.REQUEST_ZIPCODE,
                Columns.ZIPCODE_TYPE,
                Columns.REQUEST_PROVIDER,
                Columns.WIDGET_AVAILABLE,
                Columns.IMAGE_AVAILABLE
            };

    }

    /**
     * Video contributor detail table columns.
     */
    public static final class VideoContributorDetail {

        /**
         * Not instantiable. Its columns match the scalar fields of
         * MetaFrontVideoContributorDetailInfo. That class's works and roles lists have matching
         * columns in VideoContributorDetailWorks and VideoContributorDetailRole, which both carry
         * contributor_id.
         */
        private VideoContributorDetail() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "video_contributor_detail";
        /**
         * Schema definition of video contributor detail.
         */
        public static interface Columns extends BaseColumns {
            /** ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Name. <p>Type: STRING. */
            public static final String NAME = "name";

            /** Birth date. <p>Type: STRING. */
            public static final String BIRTH_DATE = "birth_date";

            /** Birth place. <p>Type: STRING. */
            public static final String BIRTH_PLACE = "birth_place";

            /** Death date. <p>Type: STRING. */
            public static final String DEATH_DATE = "death_date";

            /** Death place. <p>Type: STRING. */
            public static final String DEATH_PLACE = "death_place";

            /** Biography. <p>Type: STRING. */
            public static final String BIOGRAPHY = "biography";

            /** Work range start. <p>Type: INTEGER. */
            public static final String WORK_RANGE_START = "work_range_Start";

            /** Work range end <p>Type: INTEGER. */
            public static final String WORK_RANGE_END = "work_range_end";

            /** Work range total. <p>Type: INTEGER. */
            public static final String WORK_RANGE_TOTAL = "work_range_total";

            /** Thumbnail image URL. <p>Type: STRING. */
            public static final String THUMBNAIL_IMAGE_URL = "thumbnail_image_url";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** XLARGE image URL. <p>Type: STRING. */
            public static final String XLARGE_IMAGE_URL = "xlarge_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";
        }

        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.NAME,
                Columns.BIRTH_DATE,
                Columns.BIRTH_PLACE,
                Columns.DEATH_DATE,
                Columns.DEATH_PLACE,
                Columns.BIOGRAPHY,
                Columns.WORK_RANGE_START,
                Columns.WORK_RANGE_END,
                Columns.WORK_RANGE_TOTAL,
                Columns.THUMBNAIL_IMAGE_URL,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.XLARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION,
            };
    }

    /**
     * Video contributor detail works table.
     */
    public static final class VideoContributorDetailWorks {
        /**
         * Not instantiable. Columns.ID is the column "id", separate from BaseColumns._ID, which is
         * "_id". Both are in DEFAULT_PROJECTION. Rows are tied to a contributor through
         * contributor_id.
         */
        private VideoContributorDetailWorks() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "video_contributor_detail_works";

        /**
         * Schema definition of video contributor works.
         */
        public static interface Columns extends BaseColumns {
            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Title. <p>Type: STRING. */
            public static final String TITLE = "title";

            /** Thumbnail image URL. <p>Type: STRING. */
            public static final String THUMBNAIL_IMAGE_URL = "thumbnail_image_url";

            /** Small image URL. <p>Type: STRING. */
            public static final String SMALL_IMAGE_URL = "small_image_url";

            /** Medium image URL. <p>Type: STRING. */
            public static final String MEDIUM_IMAGE_URL = "medium_image_url";

            /** Large image URL. <p>Type: STRING. */
            public static final String LARGE_IMAGE_URL = "large_image_url";

            /** XLarge image URL. <p>Type: STRING. */
            public static final String XLARGE_IMAGE_URL = "xlarge_image_url";

            /** Image attribution. <p>Type: STRING. */
            public static final String IMAGE_ATTRIBUTION = "image_attribution";

            /** Date original release. <p>Type: String. */
            public static final String DATE_ORIGINAL_RELEASE = "date_original_release";

            /** Video production type. <p>Type: STRING. */
            public static final String VIDEO_PRODUCTION_TYPE = "video_production_type";

            /** Id. <p>Type: STRING. */
            public static final String ID = "id";

            /** Season episode. <p>Type: String. */
            public static final String SEASON_EPISODE = "season_episode";

            /** Season episode count. <p>Type: INTEGER. */
            public static final String SEASON_EPISODE_COUNT = "season_episode_count";

            /** Season number. <p>Type: INTEGER. */
            public static final String SEASON_NUMBER = "season_number";

            /** Season ID. <p>Type: STRING. */
            public static final String SEASON_ID = "season_id";

            /** Series title. <p>Type: STRING. */
            public static final String SERIES_TITLE = "series_title";

            /** Series ID. <p>Type: STRING. */
            public static final String SERIES_ID = "series_id";
        }

        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.TITLE,
                Columns.THUMBNAIL_IMAGE_URL,
                Columns.SMALL_IMAGE_URL,
                Columns.MEDIUM_IMAGE_URL,
                Columns.LARGE_IMAGE_URL,
                Columns.XLARGE_IMAGE_URL,
                Columns.IMAGE_ATTRIBUTION,
                Columns.DATE_ORIGINAL_RELEASE,
                Columns.VIDEO_PRODUCTION_TYPE,
                Columns.ID,
                Columns.SEASON_EPISODE,
                Columns.SEASON_EPISODE_COUNT,
                Columns.SEASON_NUMBER,
                Columns.SEASON_ID,
                Columns.SERIES_TITLE,
                Columns.SERIES_ID
            };
    }

    /**
     * Video contributor detail works genres table.
     */
    public static final class VideoContributorDetailWorksGenres {
        /**
         * Not instantiable. Each row carries contributor_id and work_id, which tie a genre to one
         * work of one contributor.
         */
        private VideoContributorDetailWorksGenres() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "video_contributor_detail_works_genres";

        /**
         * Schema definition of video contributor works genres.
         */
        public static interface Columns extends BaseColumns {
            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Work ID. <p>Type: INTEGER. */
            public static final String WORK_ID = "work_id";

            /** Genre. <p>Type: STRING. */
            public static final String GENRE = "title";

            /** Meta format.<p>Type: STRING. */
            public static final String GENRE_META = "genre_meta";

            /** Micro format.<p>Type: STRING. */
            public static final String GENRE_MICRO = "genre_micro";
        }

        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.WORK_ID,
                Columns.GENRE,
                Columns.GENRE_META,
                Columns.GENRE_MICRO
            };
    }

    /**
     * Video contributor detail works external links table.
     */
    public static final class VideoContributorDetailWorksExternalLinks {
        /**
         * Not instantiable. As in the genres table, each row carries contributor_id and work_id. A
         * link is stored as three strings: source, type and value.
         */
        private VideoContributorDetailWorksExternalLinks() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "video_contributor_detail_works_external_links";

        /**
         * Schema definition of video contributor works external links.
         */
        public static interface Columns extends BaseColumns {
            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Work ID. <p>Type: INTEGER. */
            public static final String WORK_ID = "work_id";

            /** Source. <p>Type: STRING. */
            public static final String SOURCE = "source";

            /** Type. <p>Type: STRING. */
            public static final String TYPE = "type";

            /** Value. <p>Type: STRING. */
            public static final String VALUE = "value";
        }

        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.WORK_ID,
                Columns.SOURCE,
                Columns.TYPE,
                Columns.VALUE
            };
    }

    /**
     * Video contributor detail role table.
     */
    public static final class VideoContributorDetailRole {
        /**
         * Not instantiable. Each row holds the role and role_category strings that
         * MetaFrontVideoContributorDetailInfo.Roles holds.
         */
        private VideoContributorDetailRole() {
            // Do nothing.
        }

        /** Table name. */
        public static final String NAME = "video_contributor_detail_role";

        /**
         * Schema definition of video contributor role.
         */
        public static interface Columns extends BaseColumns {
            /** Contributor ID. <p>Type: INTEGER. */
            public static final String CONTRIBUTOR_ID = "contributor_id";

            /** Role. <p>Type: STRING. */
            public static final String ROLE = "role";

            /** Role category. <p>Type: STRING. */
            public static final String ROLE_CATEGORY = "role_category";
        }
        /** Default projection, lists all the columns. */
        static final String[] DEFAULT_PROJECTION =
            new String[] {
                Columns._ID,
                Columns.CONTRIBUTOR_ID,
                Columns.ROLE,
                Columns.ROLE_CATEGORY
            };
    }
}
