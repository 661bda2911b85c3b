package com.sonyericsson.video.details.provider;

import android.provider.BaseColumns;

import com.sonyericsson.video.metadata.provider.MetadataBaseColumns;

import java.util.Arrays;
import java.util.Collections;

/**
* The DetailsProvider columns definition.
*/
public class DetailsColumns {

    /**
     * Public authority for the DetailsProvider module.
     */
    public static final String AUTHORITY = "com.sonyericsson.video.details.provider.DetailsProvider";

    /**
     * The table definition of this Provider.
     */
    public static final class Items implements BaseColumns {

        /**
         * Background image column.
         */
        public static final String BACKGROUND_IMAGE = "background_image";

        /**
         * title of this items.
         */
        public static final String TITLE = "title";


        /**
         * Values stored in the VIEW_GROUP_ID column: main list 0, sub list 1, top area 2.
         * ContributorDetailsCursorLoader puts its large image in the top area and everything else
         * in the main list.
         */
        public static final int VIEW_GROUP_ID_MAIN_LIST = 0;
        public static final int VIEW_GROUP_ID_SUB_LIST = 1;
        public static final int VIEW_GROUP_ID_TOP_AREA = 2;

        /**
         * Id of the view group.
         */
        public static final String VIEW_GROUP_ID = "view_group_id";

        /**
         * View Types of this items.
         */
        public static final String VIEW_TYPES = "view_types";
    }


    /**
     * The definition of supported ViewTypes.
     */
    public static class ViewTypes {

        /**
         * Large image view type.
         *
         * {@link LargeImage}
         */
        public static final String LARGE_IMAGE = "large_image";

        /**
         * Button view type.
         * {@link Button}
         */
        public static final String BUTTON = "button";

        /**
         * MainTitle view type.
         * {@link MainTitle}
         */
        public static final String MAIN_TITLE = "main_title";

        /**
         * Small information view type.
         * {@link SmallInformation}
         */
        public static final String SMALL_INFORMATION = "small_information";

        /**
         * Progress info view type.
         * {@link Progress}
         */
        public static final String PROGRESS_INFO = "progress_info";

        /**
         * Large information view type.
         * {@link LargeInformation}
         */
        public static final String LARGE_INFORMATION = "large_information";

        /**
         * Copyright view type.
         * {@link Copyright}
         */
        public static final String COPYRIGHT = "copyright";

        /**
         * List view type.
         * {@link List}
         */
        public static final String LIST = "list";

        /**
         * Grid view type.
         * {@link Grid}
         */
        public static final String GRID = "grid";

        /**
         * For expandable list.
         */
        public static final String EXPANDABLE_GRID = "expandable_grid";

        /**
         * Basic interface for ViewType columns.
         */
        interface ViewTypeBaseColumn extends BaseColumns {

            /**
             * Background color column.
             */
            public static final String BACKGROUND_COLOR= "background_color";
        }

        /**
         * List item type columns. It is for {@link #LIST} and {@link #GRID} view type.
         *
         * {@link #LIST}
         * {@link #GRID}
         */
        public static class ListItem implements ViewTypeBaseColumn {

            /**
             * Icon column.
             */
            public static final String ICON = "icon";

            /**
             * Thumbnail column.
             */
            public static final String THUMBNAIL = "thumbnail";

            /**
             * A type of a image scale for the thumbnail, as a name of ImageView#ScaleType.
             */
            public static final String THUMBNAIL_SCALE = "thumbnail_scale";

            /**
             * Title column.
             */
            public static final String TITLE = "title";

            /**
             * Sub-Text column.
             */
            public static final String SUB_TEXT = "sub_text";

            /**
             * Sub-Title column.
             */
            public static final String SUBTITLE = "subtitle";

            /**
             * Action column. The value is converted to Intent by IntentHolder.
             */
            public static final String ACTION_INTENT = "action_intent";
        }

        /**
         * Grid item columns. It is for {@link #GRID}.
         *
         * {@link #GRID}
         */
        public static final class Grid extends ListItem{
        }

        /**
         * List item columns. It is for {@link #LIST}.
         *
         * {@link #LIST}
         */
        public static final class List extends ListItem{
        }

        /**
         * Copyright view type columns.
         *
         * {@link #COPYRIGHT}
         */
        public static final class Copyright implements ViewTypeBaseColumn {

            /**
             * Copyright Text column.
             */
            public static final String COPYRIGHT = "copyright";

            /**
             * Large image sync column.
             */
            public static final String IS_LARGE_IMAGE_SYNC = "is_large_image_sync";
        }

        /**
         * Large image view type columns.
         *
         * {@link #LARGE_IMAGE}
         */
        public static final class LargeImage implements ViewTypeBaseColumn {

            /**
             * Image column at 1st of image.
             *
             * {@link com.sonyericsson.video.common.ImageResource}
             */
            public static final String IMAGE_1 = "image_1";

            /**
             * Image column at 2nd of image.
             * {@link com.sonyericsson.video.common.ImageResource}
             */
            public static final String IMAGE_2 = "image_2";

            /**
             * Action column when image is pressed.
             * The value is converted to Intent by IntentHolder.
             */
            public static final String ACTION_INTENT = "action_intent";

            /**
             * Image type column. The value is a name of {@link Type}.
             *
             * {@link Type#LARGE}
             * {@link Type#EXTRA_LARGE}
             */
            public static final String TYPE = "type";

            /**
             * Image type enumerated.
             *
             */
            public enum Type {

                /**
                 * Large image.
                 */
                LARGE,

                /**
                 * Extra large image.
                 */
                EXTRA_LARGE
            }

            /**
             * A type of a image scale, as a name of ImageView#ScaleType.
             */
            public static final String SCALE_TYPE = "scale_type";
        }

        /**
         * Large information view type columns.
         *
         * {@link #LARGE_INFORMATION}
         */
        public static final class LargeInformation implements ViewTypeBaseColumn {

            /**
             * data column.
             */
            public static final String DATA = "data";
        }

        /**
         * Small information view type columns.
         *
         * {@link #SMALL_INFORMATION}
         */
        public static final class SmallInformation implements ViewTypeBaseColumn {

            /**
             * title column.
             */
            public static final String TITLE = "title";

            /**
             * description column.
             */
            public static final String DESCRIPTION = "description";
        }

        /**
         * Button view type columns.
         *
         * {@link #BUTTON}
         */
        public static final class Button implements ViewTypeBaseColumn {

            /**
             * icon image column.
             */
            public static final String ICON = "icon";

            /**
             * title text column.
             */
            public static final String TITLE = "title";

            /**
             * sub text column.
             */
            public static final String SUB_TEXT = "sub_text";

            /**
             * Intent column which shows on pressed.
             */
            public static final String ACTION_INTENT = "action_intent";
        }

        /**
         * MainTitle view type columns.
         *
         * {@link #MAIN_TITLE}
         */
        public static final class MainTitle implements ViewTypeBaseColumn {


            /**
             * Thumbnail icon column.
             *
             * {@link com.sonyericsson.video.common.ImageResource}
             */
            public static final String THUMBNAIL = "thumbnail";

            /**
             * Title text column at 1st.
             */
            public static final String TITLE1 = "title1";

            /**
             * Title text column at 2nd.
             */
            public static final String TITLE2 = "title2";

            /**
             * Expiry date column.
             */
            public static final String EXPIRY_DATE = "expiry_date";

            /**
             * Expiry icon column.
             */
            public static final String EXPIRY_ICON = "expiry_icon";

            /**
             * Rating icon column.
             */
            public static final String RATING = "rating";

            /**
             * Service Icon column.
             */
            public static final String SERVICE_ICON = "service_icon";

            /**
             * Service Title column.
             */
            public static final String SERVICE_TITLE = "service_title";

            /**
             * Sub Text column.
             */
            public static final String SUB_TEXT = "sub_text";

            /**
             * Additional Icon column.
             */
            public static final String ADDITIONAL_ICON = "additional_icon";

            /**
             * Font Type column.
             */
            public static final String FONT_TYPE = "font_type";
        }

        /**
         * Progress info view type columns.
         *
         * {@link #PROGRESS_INFO}
         */
        public static final class Progress implements ViewTypeBaseColumn {

            /**
             * total size column.
             */
            public static final String TOTAL_SIZE = "total_size";

            /**
             * progress size column.
             */
            public static final String PROGRESS_SIZE = "prorgess_size";

            /**
             * title string column.
             */
            public static final String TITLE = "title";

            /**
             * action string column.
             */
            public static final String ACTION_INTENT = "action";

            /**
             * sub-action string column.
             */
            public static final String SUB_ACTION_INTENT = "sub_action";

            /**
             * error column. whether show error message or not.
             */
            public static final String ERROR = "error";
        }
    }

    /**
     * Columns for contributor.
     */
    public static final class Contributor implements MetadataBaseColumns {

        /**
         * The contributor id column.
         */
        public static final String CONTRIBUTOR_ID = "contributor_id";
        /**
         * The contributor name column.
         */
        public static final String CONTRIBUTOR_NAME = "contributor_name";
        /**
         * The contributor thumbnail column.
         */
        public static final String CONTRIBUTOR_THUMBNAIL = "contributor_thumbnail";

        /**
         * The default projection for Contributor query.
         */
        public static final java.util.List<String>  DEFAULT_PROJECTION
                = Collections.unmodifiableList(Arrays.asList(
                "_id",
                CONTRIBUTOR_ID,
                CONTRIBUTOR_NAME,
                CONTRIBUTOR_THUMBNAIL));

        /**
         * Returns a String array of the DEFAULT_PROJECTION.
         *
         * @return DEFAULT_PROJECTION
         */
        public static String[] getDefaultProjection() {
            // Returns a new array on each call, so callers may modify it; DEFAULT_PROJECTION
            // itself is unmodifiable. Here it has 4 elements, starting with "_id".
            String[] projection = new String[DEFAULT_PROJECTION.size()];
            return DEFAULT_PROJECTION.toArray(projection);
        }
    }
    /**
     * Columns for program.
     */
    public static final class Program implements MetadataBaseColumns {

        /**
         * The title of a program column.
         */
        public static final String TITLE = "title";
        /**
         * The subtitle of a program column.
         */
        public static final String SUBTITLE = "subtitle";
        /**
         * The start time of a program column.
         */
        public static final String START_TIME = "start_time";
        /**
         * The duration of a program column.
         */
        public static final String DURATION = "duration";
        /**
         * The channel name of a program column.
         */
        public static final String CHANNEL_NAME = "channel_name";
        /**
         * The category ids of a program column.
         */
        public static final String CATEGORY_IDS = "category_ids";
        /**
         * The thumbnail column of a program column.
         */
        public static final String THUMBNAIL = "thumbnail";
        /**
         * The synopsis column of a program column.
         */
        public static final String SYNOPSIS = "synopsis";
        /**
         * The has_metadata column of a program column.
         */
        public static final String HAS_METADATA = "has_metadata";
        /**
         * The database_id column of a program column.
         */
        public static final String DATABASE_ID = "database_id";
        /**
         * The copyright column of a program column.
         */
        public static final String COPYRIGHT = "copyright";

        /**
         * The default projection for Program query.
         */
        public static final java.util.List<String> DEFAULT_PROJECTION
                = Collections.unmodifiableList(Arrays.asList(
                "_id",
                DATABASE_ID,
                TITLE,
                SUBTITLE,
                SYNOPSIS,
                THUMBNAIL,
                HAS_METADATA,
                CHANNEL_NAME,
                START_TIME,
                DURATION,
                CATEGORY_IDS,
                COPYRIGHT));

        /**
         * Returns a String array of the DEFAULT_PROJECTION.
         *
         * @return DEFAULT_PROJECTION
         */
        public static String[] getDefaultProjection() {
            String[] projection = new String[DEFAULT_PROJECTION.size()];
            return DEFAULT_PROJECTION.toArray(projection);
        }
    }
}
