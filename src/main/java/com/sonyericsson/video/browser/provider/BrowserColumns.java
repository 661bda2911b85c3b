package com.sonyericsson.video.browser.provider;

import android.provider.BaseColumns;

/**
 * a collection of columns used to access/update browser provider.
 */
public final class BrowserColumns {
    /**
     * Holds only nested column classes and constants, so it is never instantiated. Column names
     * repeat across tables (title, intent, availability, view_type, track_event_info), so the
     * string alone does not tell which table a projection belongs to.
     */
    private BrowserColumns() {
    }

    /**
     * Column definitions of category table.
     */
    public static final class Category implements BaseColumns {
        /**
         * no group id.
         */
        public static final int GROUP_ID_NOT_IN_DRAWER = 0;

        /**
         * extension application group id.
         */
        public static final int GROUP_ID_EXTENSION_APP = 1;

        /**
         * library group id.
         */
        public static final int GROUP_ID_LIBRARY = 2;

        /**
         * video unlimited group id.
         */
        public static final int GROUP_ID_VU = 3;

        /**
         * other group id.
         */
        public static final int GROUP_ID_OTHERS = 4;

        /**
         * last group id.
         */
        public static final int GROUP_ID_LAST = 10;

        /**
         * column name for title of category table.
         */
        public static final String TITLE = "title";

        /**
         * column name for ordering in menu.
         */
        public static final String ORDER_IN_MENU = "order_in_menu";

        /**
         * column name for icon of category table.
         */
        public static final String ICON = "icon";

        /**
         * column name for group id of category table.
         */
        public static final String GROUP_ID = "group_id";

        /**
         * column name for intent of category table.
         */
        public static final String INTENT = "intent";

        /**
         * column name for availability of category table.
         */
        public static final String AVAILABILITY = "availability";

        /**
         * column name for items uri.
         */
        public static final String ITEMS_URI = "items_uri";

        /**
         * column name for header items.
         */
        public static final String HEADER_ITEMS = "header_items";

        /**
         * column name for header background image.
         */
        public static final String HEADER_BG_IMAGE = "header_bg_image";

        /**
         * column name of shortcut button label.
         */
        public static final String SHORTCUT_BUTTON_LABEL = "shortcut_button_label";

        /**
         * column name of shortcut button intent.
         */
        public static final String SHORTCUT_BUTTON_INTENT = "shortcut_button_intent";

        /**
         * column name of no item text.
         */
        public static final String NO_ITEM_TEXT = "no_item_text";

        /**
         * column name of no item description.
         */
        public static final String NO_ITEM_DESCRIPTION = "no_item_description";

        /**
         * column name of no item button label.
         */
        public static final String NO_ITEM_BUTTON_LABEL = "no_item_button_label";

        /**
         * column name of no item button intent.
         */
        public static final String NO_ITEM_BUTTON_INTENT = "no_item_button_intent";

        /**
         * column name of header type.
         * @see HeaderViewType
         */
        public static final String HEADER_VIEW_TYPE = "header_view_type";

        /**
         * column name of title view type.
         * @see TitleViewType
         */
        public static final String TITLE_VIEW_TYPE = "title_view_type";

        /**
         * column name for restricted offline access of category table.
         */
        public static final String RESTRICTED_OFFLINE_ACCESS = "restricted_offline_access";
        /**
         * column name for allowing header overlap of category table.
         */
        public static final String ALLOW_HEADER_OVERLAP = "allow_header_overlap";
        /**
         * column name for component name of category table.
         */
        public static final String COMPONENT_NAME = "component_name";

        /**
         * column name for showing in top.
         */
        public static final String SHOW_IN_TOP = "show_in_top";

        /**
         * column name for track event info.
         */
        public static final String TRACK_EVENT_INFO = "track_event_info";

        /**
         * Header view type.
         */
        public static enum HeaderViewType {
            /**
             * horizontal.
             */
            HORIZONTAL(0),
            /**
             * slide show.
             */
            SLIDE_SHOW(1);
            /**
             * Numeric id stored in the header_view_type column. It is kept apart from ordinal(),
             * so reordering the constants does not change stored values. The table default of 0
             * reads back as HORIZONTAL.
             */
            private final int mId;

            /**
             * Construct.
             *
             * @param id the header view type id
             */
            private HeaderViewType(int id) {
                mId = id;
            }

            /**
             * Return id.
             *
             * @return id
             */
            public int getId() {
                return mId;
            }

            /**
             * Find type by id.
             *
             * @param id the header view type id
             * @return {@link HeaderViewType} object of <code>id</code>
             */
            public static HeaderViewType valueOf(int id) {
                // This overload takes the stored int. The generated valueOf(String) matches
                // constant names instead, so the two are not interchangeable.
                for (HeaderViewType item : values()) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
                // Unknown ids throw rather than map to a default, so a caller reading the column
                // must expect IllegalArgumentException.
                throw new IllegalArgumentException("Invalid id");
            }
        };

        /**
         * Title view type.
         */
        public static enum TitleViewType {
            /**
             * title with icon.
             */
            TITLE_WITH_ICON(0),
            /**
             * title only.
             */
            TITLE_ONLY(1);
            /**
             * Numeric id stored in the title_view_type column, kept apart from ordinal() so that
             * reordering is harmless. The table default of 0 reads back as TITLE_WITH_ICON.
             */
            private final int mId;

            /**
             * Construct.
             *
             * @param id the title view type id
             */
            private TitleViewType(int id) {
                mId = id;
            }

            /**
             * Return id.
             *
             * @return id
             */
            public int getId() {
                return mId;
            }

            /**
             * Find type by id.
             *
             * @param id the title view type id
             * @return {@link TitleViewType} object of <code>id</code>
             */
            public static TitleViewType valueOf(int id) {
                // Matches on the stored int, not on the constant name as the generated
                // valueOf(String) does.
                for (TitleViewType item : values()) {
                    if (item.getId() == id) {
                        return item;
                    }
                }
                // Unknown ids throw instead of falling back to TITLE_WITH_ICON.
                throw new IllegalArgumentException("Invalid id");
            }
        };
    }

    /**
     * definitions of item table.
     */
    public static class Item implements BaseColumns {
        /** max progress.*/
        public static final int MAX_PROGRESS = 10000;

        /**
         * View type.
         */
        public static class ViewType {
            /** NORMAL. **/
            public static final int NORMAL = 0;
            /** MULTI_THUMBNAIL. **/
            public static final int MULTI_THUMBNAIL = 1;
            /** OVERLAY_CONTENT_TYPE. **/
            public static final int OVERLAY_CONTENT_TYPE = 2;
            /** SQUARE_THUMBNAIL. **/
            public static final int SQUARE_THUMBNAIL = 3;
            /** NO_THUMBNAIL. **/
            public static final int NO_THUMBNAIL = 4;
            /** CENTER_TITLE_THUMBNAIL. **/
            public static final int CENTER_TITLE_THUMBNAIL = 5;
            /** NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR. **/
            public static final int NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR = 6;
            /** NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR. **/
            public static final int NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR = 7;
            /** NUM_OF_VIEW_TYPES. **/
            public static final int NUM_OF_VIEW_TYPES = 8;

            /**
             * Ids run from 0 to 7 without gaps, and NUM_OF_VIEW_TYPES is one past the last. A new
             * type takes the next id and raises the count by one; for example, adding id 8 makes
             * NUM_OF_VIEW_TYPES 9.
             */
            private ViewType() {
            }

            /**
             * Return true if OverlayIcon is supported.
             *
             * @param viewType view type.
             * @return True if OverlayIcon is supported.
             */
            public static boolean isOverlayIconSupported(int viewType) {
                boolean ret = false;

                // Only OVERLAY_CONTENT_TYPE (2) and NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR (6)
                // return true. Every other value, including ids outside 0 to 7, reaches default
                // and returns false.
                switch (viewType) {
                    case OVERLAY_CONTENT_TYPE:
                    case NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR:
                        ret = true;
                        break;
                    default:
                        break;
                }

                return ret;
            }
        };

        /**
         * column name for title1 of item table.
         */
        public static final String TITLE1 = "title1";

        /**
         * column name for title2 of item table.
         */
        public static final String TITLE2 = "title2";

        /**
         * column name for pic of item table.
         */
        public static final String THUMBNAIL = "thumbnail";

        /**
         * column name for pic overlay of item table.
         */
        public static final String THUMBNAIL_OVERLAY = "thumbnail_overlay";

        /**
         * column name for pic scale type of item table.
         */
        public static final String THUMBNAIL_SCALE = "thumbnail_scale";

        /**
         * column name for pic scale type of list layout of item table.
         */
        public static final String THUMBNAIL_SCALE_FOR_LIST = "thumbnail_scale_for_list";

        /**
         * column name for content uri of item table.
         */
        public static final String CONTENT_URI = "content_uri";

        /**
         * column name for viewing position of item table.
         */
        public static final String PROGRESS = "progress";

        /**
         * column name for intent of item table.
         */
        public static final String INTENT = "intent";

        /**
         * view type of item.
         */
        public static final String VIEW_TYPE = "view_type";

        /**
         * column name for sub text icon 1 of item table.
         */
        public static final String SUB_TEXT_ICON1 = "sub_text_icon1";

        /**
         * column name for sub text 1 of item table.
         */
        public static final String SUB_TEXT1 = "sub_text1";

        /**
         * column name for sub text icon 2 of item table.
         */
        public static final String SUB_TEXT_ICON2 = "sub_text_icon2";

        /**
         * column name for sub text 2 of item table.
         */
        public static final String SUB_TEXT2 = "sub_text2";

        /**
         * column name for button intent.
         */
        public static final String BUTTON_INTENT = "button_intent";

        /**
         * column name for action button icon.
         */
        public static final String ACTION_BUTTON_ICON = "action_button_icon";

        /**
         * column name of font type.
         */
        public static final String FONT_TYPE = "font_type";

        /**
         * column name of sub text icon in list display.
         */
        public static final String SUB_TEXT_ICON1_FOR_LIST = "sub_text_icon1_for_list";

        /**
         * column name of Sub text in list display.
         */
        public static final String SUB_TEXT1_FOR_LIST = "sub_text1_for_list";

        /**
         * column name of sub text icon in list display.
         */
        public static final String SUB_TEXT_ICON2_FOR_LIST = "sub_text_icon2_for_list";

        /**
         * column name of Sub text in list display.
         */
        public static final String SUB_TEXT2_FOR_LIST = "sub_text2_for_list";

        /**
         * column name of content type icon.
         */
        public static final String CONTENT_TYPE_ICON = "content_type_icon";

        /** column name of content type. */
        public static final String CONTENT_TYPE = "content_type";

        /**
         * column name of track event info.
         */
        public static final String TRACK_EVENT_INFO = "track_event_info";

        /**
         * column name of thumbnail intent.
         */
        public static final String THUMBNAIL_INTENT = "thumbnail_intent";

        /**
         * column name for context menu info.
         */
        public static final String CONTEXT_MENU_INFO = "context_menu_info";

        /**
         * The constructor is private, yet MultiThumbnailItem can still extend Item, because nested
         * classes of one top-level class may call each other's private constructors. Item cannot
         * be final, since it is extended.
         */
        private Item() {
        }
    }

    /**
     * definitions of multi thumbnail item table.
     */
    public static class MultiThumbnailItem extends Item {
        /** column name for thumbnail paths.*/
        public static final String THUMBNAIL_PATHS = "thumbnail_paths";

        /**
         * Inherits every Item column name and _ID, adding only THUMBNAIL_PATHS.
         */
        private MultiThumbnailItem() {
        }

    }

    /**
     * Column definitions of banner table.
     */
    public static class Banner implements BaseColumns {
        /** column name for title of banner table. */
        public static final String TITLE = "title";

        /** column name for icon of banner table. */
        public static final String ICON = "icon";

        /** column name for thumbnail of banner table. */
        public static final String THUMBNAIL = "thumbnail";

        /** column name for thumbnail scale of banner table. */
        public static final String THUMBNAIL_SCALE = "thumbnail_scale";

        /** column name for intent of banner table. */
        public static final String INTENT = "intent";

        /** column name for view type of banner table. */
        public static final String VIEW_TYPE = "view_type";

        /**
         * View type.
         */
        public static class ViewType {
            /**
             * Normal.
             */
            public static final int NORMAL = 0;

            /**
             * Welcome banner.
             */
            public static final int WELCOME = 1;

            /**
             * These ids are numbered separately from Item.ViewType, so 1 here is not
             * MULTI_THUMBNAIL even though both are stored in a view_type column.
             */
            private ViewType() {
            }
        }

        /**
         * The constructor is private, but WelcomeBanner can still extend Banner because both are
         * nested in BrowserColumns; Banner therefore cannot be final.
         */
        private Banner() {
        }
    }

    /**
     * Column definitions of welcome banner table.
     */
    public static class WelcomeBanner extends Banner {
        /**
         * Column name for description.
         */
        public static final String DESCRIPTION = "description";

        /**
         * Column name for background image.
         */
        public static final String BACKGROUND_IMAGE = "background_image";

        /**
         * Column name for button title.
         */
        public static final String BUTTON_TITLE = "button_title";

        /**
         * Column name for button intent.
         */
        public static final String BUTTON_INTENT = "button_intent";

        /**
         * Column name for 2nd button title.
         */
        public static final String BUTTON2_TITLE = "button2_title";

        /**
         * Column name for 2nd button intent.
         */
        public static final String BUTTON2_INTENT = "button2_intent";

        /**
         * Column name for close intent.
         */
        public static final String CLOSE_INTENT = "close_intent";

        /**
         * Column name for track event info of info button.
         */
        public static final String TRACK_EVENT_INFO_BUTTON = "track_event_info_button";

        /**
         * Column name for track event info of info Button2.
         */
        public static final String TRACK_EVENT_INFO_BUTTON2 = "track_event_info_button2";

        /**
         * Column name for track event info of info close button.
         */
        public static final String TRACK_EVENT_INFO_CLOSE = "track_event_info_close";
        /**
         * Inherits title, icon, thumbnail, thumbnail_scale, intent, view_type and _ID from Banner.
         * Its button_intent name equals Item.BUTTON_INTENT.
         */
        private WelcomeBanner() {
        }
    }

    /**
     * Column definitions of collection table.
     */
    public static final class Collection implements BaseColumns {
        /** column name for title of collection table. */
        public static final String TITLE = "title";

        /** column name for category uri of collection table. */
        public static final String CATEGORIES_URI = "categories_uri";

        /** column name for availability of collection table. */
        public static final String AVAILABILITY = "availability";

        /** column name of no item text. */
        public static final String NO_ITEM_TEXT = "no_item_text";

        /** column name of no item description. */
        public static final String NO_ITEM_DESCRIPTION = "no_item_description";

        /** column name for screen event info. */
        public static final String SCREEN_EVENT_INFO = "screen_event_info";

        /**
         * In the collection table, NO_ITEM_TEXT and NO_ITEM_DESCRIPTION are INTEGER columns
         * defaulting to -1, not text; TITLE is NOT NULL.
         */
        private Collection() {
        }
    }

    /**
     * Column definitions of AccountInfo table.
     */
    public static class AccountInfo implements BaseColumns {
        /**
         * Column name of signin_id of AccountInfo table.
         */
        public static final String SIGNIN_ID = "signin_id";
        /**
         * Column name of signin_type.
         */
        public static final String SIGNIN_TYPE = "signin_type";
        /**
         * Column name of date of birth.
         */
        public static final String DOB = "dob";
    }
}
