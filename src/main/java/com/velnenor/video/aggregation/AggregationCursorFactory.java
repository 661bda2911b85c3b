package com.velnenor.video.aggregation;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.text.TextUtils;

import com.velnenor.video.aggregation.config.ServiceConfiguration;
import com.velnenor.video.aggregation.feedclient.FeedClient;
import com.velnenor.video.aggregation.model.Banner;
import com.velnenor.video.aggregation.model.Category;
import com.velnenor.video.aggregation.model.Channel;
import com.velnenor.video.aggregation.model.CopyrightHolder;
import com.velnenor.video.aggregation.model.GenreList;
import com.velnenor.video.aggregation.model.ImageList;
import com.velnenor.video.aggregation.model.IntentList;
import com.velnenor.video.aggregation.model.Item;
import com.velnenor.video.aggregation.model.VideoList;

import java.util.List;

/*package*/ class AggregationCursorFactory {

    /**
     * Creates a Cursor with {@link Category Categories} from {@link FeedClient}.
     * Supports an "_id>=" constraint in selection to filter categories by id.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection SELECT statement selection query line.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Category Categories}, or {@code null} if there are none.
     */
    static Cursor createCategoriesCursor(FeedClient client, String[] projection, String selection, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        // Nothing is fetched when client or projection is null. The method then returns null.
        if (client != null && projection != null) {
            List<Category> categories = client.getCategories(projection);
            if (categories != null) {
                cursor = new MatrixCursor(projection);
                long startId = getFilterOverId(selection);
                try {
                    for (Category category : categories) {
                        // Ids must parse as decimal longs, and one that does not throws
                        // NumberFormatException, handled below. An id equal to startId passes, so
                        // "_id>=5" keeps 5, 6 and 7.
                        if (Long.parseLong(category.getId()) >= startId) {
                            Object[] columnValues = createCategoryColumnObjects(category, projection);
                            ((MatrixCursor) cursor).addRow(columnValues);
                        }
                    }
                } catch (Throwable t) {
                    // The failure comes from a non-numeric id or a failed row. If no row was added
                    // yet, the cursor is closed and null is returned, so the error is swallowed.
                    // Once any row exists, the error propagates to the caller.
                    if (cursor.getCount() > 0) {
                        throw t;
                    } else {
                        cursor.close();
                        cursor = null;
                    }
                }

                // No matching rows gives null, not an empty cursor. Callers therefore get the same
                // result for "no categories" and "none at or above startId".
                if (cursor != null && cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return cursor;
    }

    /**
     * Creates a Cursor with {@link Category Categories} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection SELECT statement selection query line, currently unused.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Category Categories}.
     */
    static Cursor createCategoryCursor(FeedClient client, String categoryId, String[] projection, String selection, CancellationSignal cancellationSignal) {
        // Returns null when client or projection is null, or when the client finds no category for
        // categoryId. Otherwise the cursor holds exactly one row.
        Cursor cursor = null;

        if (client != null && projection != null) {
            Category category = client.getCategory(categoryId, projection);
            if (category != null) {
                cursor = new MatrixCursor(projection);
                Object[] columnValues = createCategoryColumnObjects(category, projection);
                ((MatrixCursor) cursor).addRow(columnValues);
            }
        }

        return cursor;
    }

    /**
     * Returns the lowest id to keep. It is 0 when selection is null or carries no usable
     * constraint.
     */
    private static long getFilterOverId(String selection) {
        long startId = 0;
        if (selection != null) {
            // This matches only the literal text "_id>=" with no spaces, at its first occurrence.
            // Everything after it must be digits. "_id>=12" yields 12, while "_id >= 12" or
            // "_id>=12 AND x=1" fall back to 0, which keeps every non-negative id. A digit run too
            // long for a long makes parseLong throw out of this method.
            String idKey = "_id" + '>' + '=';
            int startIndex = selection.indexOf(idKey);
            if (startIndex != -1) {
                startIndex += idKey.length();
                String id = selection.substring(startIndex);
                if (!id.isEmpty() && TextUtils.isDigitsOnly(id)) {
                    startId = Long.parseLong(id);
                }
            }
        }
        return startId;
    }

    private static Object[] createCategoryColumnObjects(Category category, String[] projection) {
        // Each slot follows the projection order. Names not handled below stay null, and so do
        // fields whose value is null. A name listed twice is filled twice.
        Object[] columnValues = new Object[projection.length];

        for (int count = 0; count < projection.length; count++) {
            if ("_id".equals(projection[count])) {
                columnValues[count] = category.getId();
            }  else if ("name".equals(projection[count])) {
                columnValues[count] = category.getName();
            } else if ("logos".equals(projection[count])) {
                // Nested lists go out as serialized byte arrays. A missing list leaves the column
                // null.
                ImageList logos = category.getLogos();
                if (logos != null) {
                    columnValues[count] = logos.getByteArray();
                }
            } else if ("small_logos".equals(projection[count])) {
                ImageList logos = category.getSmallLogos();
                if (logos != null) {
                    columnValues[count] = logos.getByteArray();
                }
            } else if ("actions".equals(projection[count])) {
                IntentList actions = category.getActions();
                if (actions != null) {
                    columnValues[count] = actions.getByteArray();
                }
            } else if ("description".equals(projection[count])) {
                columnValues[count] = category.getDescription();
            }
        }
        return columnValues;
    }

    private static int getAge(String selection) {
        // The default of 18 applies only when selection is null or empty. Any other selection
        // takes whatever getUpperLimitedInt returns for "age_limit", even if that term is absent.
        int age = 18;
        if (!TextUtils.isEmpty(selection)) {
            age = TextLexicalAnalizer.getUpperLimitedInt(selection, "age_limit");
        }
        return age;
    }

    /**
     * Creates a Cursor with {@link Item Items} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection The selection clause, may contain an age limit.
     * @param sortOrder The sort order clause, may contain a limit on the number of rows.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Item Items}.
     */
    static Cursor createItemsCursor(FeedClient client, String categoryId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            // The client receives -1 when sortOrder is null or empty. Otherwise the limit comes
            // from parsing sortOrder.
            int limit = -1;
            if (!TextUtils.isEmpty(sortOrder)) {
                limit = TextLexicalAnalizer.getLimitInt(sortOrder);
            }
            List<Item> items = client.getCategoryItems(categoryId, age, limit, projection);
            // Unlike the categories and channels lists, an empty list here still yields an empty
            // cursor. Null comes only from a missing client, projection or list.
            if (items != null) {
                cursor = new MatrixCursor(projection);
                for (Item item : items) {
                    Object[] columnValues = createItemColumnObjects(item, projection);
                    ((MatrixCursor) cursor).addRow(columnValues);
                }
            }
        }

        return cursor;
    }

    /**
     * Creates a Cursor with {@link Item Items} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param itemId Item id which is searched
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection The selection clause, may contain an age limit.
     * @param sortOrder The sort order clause, currently unused.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Item Items}.
     */
    static Cursor createItemCursor(FeedClient client, String categoryId, String itemId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            Item item = client.getCategoryItem(categoryId, itemId, age, projection);
            if (item != null) {
                cursor = new MatrixCursor(projection);
                Object[] columnValues = createItemColumnObjects(item, projection);
                ((MatrixCursor) cursor).addRow(columnValues);
            }
        }

        return cursor;
    }

    /**
     * The "category" column holds the whole Category serialized as bytes, not its id.
     */
    private static Object[] createItemColumnObjects(Item item, String[] projection) {
        Object[] columnValues = new Object[projection.length];

        for (int count = 0; count < projection.length; count++) {
            if ("_id".equals(projection[count])) {
                columnValues[count] = item.getId();
            }  else if ("images".equals(projection[count])) {
                ImageList images = item.getImages();
                if (images != null) {
                    columnValues[count] = images.getByteArray();
                }
            } else if ("videos".equals(projection[count])) {
                VideoList videos = item.getVideos();
                if (videos != null) {
                    columnValues[count] = videos.getByteArray();
                }
            } else if ("actions".equals(projection[count])) {
                IntentList actions = item.getActions();
                if (actions != null) {
                    columnValues[count] = actions.getByteArray();
                }
            } else if ("title".equals(projection[count])) {
                columnValues[count] = item.getTitle();
            } else if ("description".equals(projection[count])) {
                columnValues[count] = item.getDescription();
            } else if ("category".equals(projection[count])) {
                Category category = item.getCategory();
                if (category != null) {
                    columnValues[count] = category.getByteArray();
                }
            } else if ("last_updated".equals(projection[count])) {
                columnValues[count] = item.getLastUpdated();
            } else if ("copyright_holder".equals(projection[count])) {
                CopyrightHolder copyrightHolder = item.getCopyrightHolder();
                if (copyrightHolder != null) {
                    columnValues[count] = copyrightHolder.getByteArray();
                }
            } else if ("genres".equals(projection[count])) {
                GenreList genreList = item.getGenres();
                if (genreList != null) {
                    columnValues[count] = genreList.getByteArray();
                }
            }
        }
        return columnValues;
    }

    /**
     * Creates a Cursor with {@link Banner Banners} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection The selection clause, may contain an age limit.
     * @param sortOrder The sort order clause, may contain a limit on the number of rows.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Banner Banners}.
     */
    static Cursor createBannersCursor(FeedClient client, String categoryId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            int limit = -1;
            if (!TextUtils.isEmpty(sortOrder)) {
                limit = TextLexicalAnalizer.getLimitInt(sortOrder);
            }
            // Age and limit follow the same rules as for items. An empty list gives an empty
            // cursor, not null.
            List<Banner> banners = client.getCategoryBanners(categoryId, age, limit, projection);
            if (banners != null) {
                cursor = new MatrixCursor(projection);
                for (Banner banner : banners) {
                    Object[] columnValues = createBannerColumnObjects(banner, projection);
                    ((MatrixCursor) cursor).addRow(columnValues);
                }
            }
        }

        return cursor;
    }

    /**
     * Creates a Cursor with {@link Banner Banners} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection The selection clause, may contain an age limit.
     * @param sortOrder The sort order clause, currently unused.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Banner Banners}.
     */
    static Cursor createBannerCursor(FeedClient client, String categoryId, String bannerId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            // Returns null when no banner matches bannerId, and one row otherwise.
            Banner banner = client.getCategoryBanner(categoryId, bannerId, age, projection);
            if (banner != null) {
                cursor = new MatrixCursor(projection);
                Object[] columnValues = createBannerColumnObjects(banner, projection);
                ((MatrixCursor) cursor).addRow(columnValues);
            }
        }

        return cursor;
    }

    /**
     * Banners expose only id, images, actions and category. Any other projected name, such as
     * title, stays null.
     */
    private static Object[] createBannerColumnObjects(Banner banner, String[] projection) {
        Object[] columnValues = new Object[projection.length];

        for (int count = 0; count < projection.length; count++) {
            if ("_id".equals(projection[count])) {
                columnValues[count] = banner.getId();
            }  else if ("images".equals(projection[count])) {
                ImageList images = banner.getImages();
                if (images != null) {
                    columnValues[count] = images.getByteArray();
                }
            } else if ("actions".equals(projection[count])) {
                IntentList actions = banner.getActions();
                if (actions != null) {
                    columnValues[count] = actions.getByteArray();
                }
            } else if ("category".equals(projection[count])) {
                Category category = banner.getCategory();
                if (category != null) {
                    columnValues[count] = category.getByteArray();
                }
            }
        }
        return columnValues;
    }

    // Channel section
    /**
     * Creates a Cursor with {@link Channel Channels} from {@link FeedClient}.
     * Supports an "_id>=" constraint in selection to filter channels by id.
     *
     * @param client FeedClient which is creating cursor.
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection SELECT statement selection query line.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Channel Channels}, or {@code null} if there are none.
     */
    static Cursor createChannelsCursor(FeedClient client, String[] projection, String selection, CancellationSignal cancellationSignal) {
        // This follows the same rules as createCategoriesCursor. Ids at or above the "_id>=" value
        // are kept, a failure before any row gives null, and an empty result is returned as null.
        Cursor cursor = null;

        if (client != null && projection != null) {
            List<Channel> channels = client.getChannels(projection);
            if (channels != null) {
                cursor = new MatrixCursor(projection);
                long startId = getFilterOverId(selection);
                try {
                    for (Channel channel : channels) {
                        if (Long.parseLong(channel.getId()) >= startId) {
                            Object[] columnValues = createChannelColumnObjects(channel, projection);
                            ((MatrixCursor) cursor).addRow(columnValues);
                        }
                    }
                } catch (Throwable t) {
                    // If some channels were already added, the error propagates. If none were, the
                    // cursor is closed and null is returned.
                    if (cursor.getCount() > 0) {
                        throw t;
                    } else {
                        cursor.close();
                        cursor = null;
                    }
                }
                if (cursor != null && cursor.getCount() <= 0) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return cursor;
    }

    /**
     * Creates a Cursor with {@link Channel Channels} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param channelId The channel id to search
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection Selection query line. Currently not supported.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Channel Channels}.
     */
    static Cursor createChannelCursor(FeedClient client, String channelId, String[] projection, String selection, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            Channel channel = client.getChannel(channelId, projection);
            if (channel != null) {
                cursor = new MatrixCursor(projection);
                Object[] columnValues = createChannelColumnObjects(channel, projection);
                ((MatrixCursor) cursor).addRow(columnValues);
            }
        }
        return cursor;
    }

    /**
     * Channels carry only text columns, with no serialized lists.
     */
    private static Object[] createChannelColumnObjects(Channel channel, String[] projection) {
        Object[] columnValues = new Object[projection.length];
        for (int count = 0; count < projection.length; count++) {
            if ("_id".equals(projection[count])) {
                columnValues[count] = channel.getId();
            } else if ("name".equals(projection[count])) {
                columnValues[count] = channel.getName();
            } else if ("description".equals(projection[count])) {
                columnValues[count] = channel.getDescription();
            }
        }
        return columnValues;
    }

    /**
     * Creates a Cursor with {@link Item items} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param channelId The channel id to search
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection Selection query line, may contain an age limit.
     * @param sortOrder The sort order clause, may contain a limit on the number of rows.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Item items}.
     */
    static Cursor createChannelItemsCursor(FeedClient client, String channelId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            int limit = -1;
            if (!TextUtils.isEmpty(sortOrder)) {
                limit = TextLexicalAnalizer.getLimitInt(sortOrder);
            }
            // Age and limit are handled the same way as in createItemsCursor. Rows use the item
            // column mapping, so channel items and category items share the same columns.
            List<Item> items = client.getChannelItems(channelId, age, limit, projection);
            if (items != null) {
                cursor = new MatrixCursor(projection);
                for (Item item : items) {
                    Object[] columnValues = createItemColumnObjects(item, projection);
                    ((MatrixCursor) cursor).addRow(columnValues);
                }
            }
        }
        return cursor;
    }

    /**
     * Creates a Cursor with {@link Item Items} from {@link FeedClient}.
     *
     * @param client FeedClient which is creating cursor.
     * @param channelId The channel id to search
     * @param itemId item id to search
     * @param projection The list of columns to put into cursor. If {@code null} no cursor is
     * created.
     * @param selection Selection query line, may contain an age limit.
     * @param cancellationSignal Cancellation token, currently unused.
     * @return Cursor with {@link Item Items}.
     */
    static Cursor createChannelItemCursor(FeedClient client, String channelId, String itemId, String[] projection, String selection, String sortOrder, CancellationSignal cancellationSignal) {
        Cursor cursor = null;

        if (client != null && projection != null) {
            int age = getAge(selection);
            Item item = client.getChannelItem(channelId, itemId, age, projection);
            if (item != null) {
                cursor = new MatrixCursor(projection);
                Object[] columnValues = createItemColumnObjects(item, projection);
                ((MatrixCursor) cursor).addRow(columnValues);
            }
        }
        return cursor;
    }

    /**
     * When projection is non-null there is always exactly one row, whatever the configuration
     * reports. serviceConfiguration is dereferenced, so it must not be null.
     */
    static Cursor createAvailabilityCursor(ServiceConfiguration serviceConfiguration, String[] projection) {
        Cursor cursor = null;

        if (projection != null) {
            cursor = new MatrixCursor(projection);
            Object[] columnValues = createAvailabilityColumnObjects(serviceConfiguration, projection);
            ((MatrixCursor) cursor).addRow(columnValues);
        }
        return cursor;
    }

    private static Object[] createAvailabilityColumnObjects(ServiceConfiguration serviceConfiguration, String[] projection) {
        Object[] columnValues = new Object[projection.length];
        // This is called on every query, before any flag is read, so each availability row follows
        // a refresh.
        serviceConfiguration.refreshContainer();
        for (int count = 0; count < projection.length; count++) {
            if ("is_category_available".equals(projection[count])) {
                // Cursor has no boolean getter, so support is stored as 1 or 0 for getInt.
                columnValues[count] = serviceConfiguration.isCategorySupported()? 1: 0;
            } else if ("is_channel_available".equals(projection[count])) {
                columnValues[count] = serviceConfiguration.isChannelSupported()? 1: 0;
            }
        }
        return columnValues;
    }

}
