/*
 * Presents each row of a customized-category cursor as a browser category row. Fixed flags and
 * view types come from integer resources. The ID, title, items URI, intent, icon and tracking
 * blobs are computed from the wrapped row's "_id", "name", "logos", "small_logos" and "actions"
 * columns, and any other column yields -1 or null. The four *Impl methods answer per column name.
 * For menus, createMenuCursor copies into a standalone MatrixCursor only the rows that produce an
 * intent, uses DATA_TYPE to pick a getter for each column, and then closes the temporary wrapper.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.velnenor.video.aggregation.model.Image;

import java.util.List;

/**
 * Cursor implementation for customized category cursor.
 */
/* package */ class CustomizedCategoryCursor extends BrowserCategoryCursorWrapper {

    /**
     * Type tags stored in DATA_TYPE; filterNoIntentCursor switches on them to choose which
     * CursorHelper getter copies a column.
     */
    private static final int TYPE_BLOB = 0;

    private static final int TYPE_INTEGER = 1;

    private static final int TYPE_LONG = 2;

    private static final int TYPE_STRING = 3;

    /**
     * Type tag per column position, indexed by the value getColumnIndex returns on this cursor, so
     * its order must match the wrapper's column order. The array has 21 entries; an index outside
     * 0..20, including -1 for an unknown column, throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] DATA_TYPE = {
        TYPE_LONG,
        TYPE_STRING,
        TYPE_INTEGER,
        TYPE_INTEGER,
        TYPE_STRING,
        TYPE_INTEGER,
        TYPE_INTEGER,
        TYPE_BLOB,
        TYPE_BLOB,
        TYPE_LONG,
        TYPE_INTEGER,
        TYPE_INTEGER,
        TYPE_INTEGER,
        TYPE_STRING,
        TYPE_INTEGER,
        TYPE_INTEGER,
        TYPE_BLOB,
        TYPE_STRING,
        TYPE_BLOB,
        TYPE_INTEGER,
        TYPE_INTEGER
    };

    private final Context mContext;

    private final boolean mUseBigLogo;

    private final boolean mIsMenu;

    /**
     * Target width-to-height ratio, passed to CustomizedUtil.getIconImage to choose among
     * candidate logo images.
     */
    private final float mThumbAspect;

    /**
     * Smallest logo height passed to CustomizedUtil.getIconImage, set to half the category icon
     * height.
     */
    private final int mThumbMinHeight;

    /**
     * Instantiates a new instance.
     * @param context A Context.
     * @param cursor A Cursor
     * @param useBigLogo Use big logo for category or not.
     * @param isMenu Use category for menu or not.
     */
    public CustomizedCategoryCursor(Context context, Cursor cursor, boolean useBigLogo, boolean isMenu) {
        super(cursor);
        // The check comes after super(cursor) because the superclass call must be the
        // constructor's first statement, but null arguments are still rejected with
        // IllegalArgumentException.
        if(context == null || cursor == null)
            throw new IllegalArgumentException("Parameters should not be null.");
        mContext = context;
        mUseBigLogo = useBigLogo;
        mIsMenu = isMenu;

        // With a 100 px icon height and a 160 px portal video width, the aspect is 160 / 100f =
        // 1.6 and the minimum height is 50. The float cast keeps the fraction, which integer
        // division would drop (160 / 100 = 1).
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.browser_category_icon_height);
        mThumbAspect = mContext.getResources().getDimensionPixelSize(R.dimen.portal_video_width)
                / (float)height;
        mThumbMinHeight = height / 2;
    }

    int getDataType(int index) {
        return DATA_TYPE[index];
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        // Unlisted columns return -1. Most cases return a resource's integer value, but the two
        // NO_ITEM cases return string resource IDs for the caller to resolve.
        int ret = -1;
        switch (columnName) {
            case AVAILABILITY:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_true);
                break;
            case ORDER_IN_MENU:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_drawer_not_show);
                break;
            case SHOW_IN_TOP:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_true);
                break;
            case RESTRICTED_OFFLINE_ACCESS:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_false);
                break;
            case ALLOW_HEADER_OVERLAP:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_true);
                break;
            case GROUPD_ID:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_group_id_others);
                break;
            case HEADER_VIEW_TYPE:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_header_horizontal);
                break;
            case TITLE_VIEW_TYPE:
                ret = mContext.getResources().getInteger(
                        R.integer.browser_preset_title_with_icon);
                break;
            case NO_ITEM_TEXT:
                ret = R.string.mv_detailview_no_information_txt;
                break;
            case NO_ITEM_DESCRIPTION:
                ret = R.string.mv_detailview_could_not_connect_server_txt;
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        // ID is read from the wrapped row's "_id" column; unlisted columns return -1.
        long ret = -1;
        switch (columnName) {
            case ID:
                ret = getId();
                break;
            case HEADER_ITEMS:
                ret = BrowserHeaderItem.Banner.getFlag();
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        Cursor c = getWrappedCursor();
        switch (columnName) {
            case TITLE:
                // When big logos are enabled and the row has at least one "logos" image, the title
                // is left null. Otherwise the "name" column supplies it.
                if (mUseBigLogo) {
                    List<Image> bigIcons = CustomizedUtil.getIconImages(mContext, c,
                            c.getColumnIndex("logos"));
                    if (bigIcons != null && bigIcons.size() > 0)
                        break;
                }
                ret = c.getString(c.getColumnIndex("name"));
                break;
            case ITEMS_URI:
                ret = BrowserUris.Service.getItemsUri(getId()).toString();
                break;
            default:
                // Do nothing.
                break;
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        Cursor c = getWrappedCursor();
        switch (columnName) {
            // If CustomizedUtil builds no intent from "actions", control breaks out and the method
            // returns null. filterNoIntentCursor relies on that null to drop the row.
            case INTENT: {
                Intent intent = CustomizedUtil.getIntent(mContext, c,
                        c.getColumnIndex("actions"));
                if (intent != null) {
                    IntentHolder holder = new IntentHolder(intent);
                    return holder.getByteArray();
                }
                break;
            }
            case ICON: {
                final Image icon;
                List<Image> bigIcons = null;
                if (mUseBigLogo) {
                    bigIcons = CustomizedUtil.getIconImages(mContext, c,
                            c.getColumnIndex("logos"));
                }
                // Big logos are used only when enabled and non-empty; otherwise the "small_logos"
                // list is used. Either list goes through getIconImage with this cursor's aspect
                // and minimum height.
                if (bigIcons != null && bigIcons.size() > 0) {
                    icon = getIconImage(bigIcons);
                } else {
                    List<Image> smallIcons = CustomizedUtil.getIconImages(mContext, c,
                            c.getColumnIndex("small_logos"));
                    icon = getIconImage(smallIcons);
                }
                // An icon without image data gives null rather than an empty image resource.
                if (icon != null && icon.getData() != null) {
                    ImageResource.Builder imgRscBuilder = new ImageResource.Builder();
                    imgRscBuilder.setImageUri(icon.getData(), icon.getDataType());
                    imgRscBuilder.setImageSize(icon.getWidth(), icon.getHeight());
                    return BrowserValueCreator.createByteArrayFrom(imgRscBuilder.build());
                }
                break;
            }
            case TRACK_EVENT_INFO: {
                // Only menu cursors carry tracking info. The screen name is the
                // category_thirdparty_service string with the category ID appended, for example
                // that string followed by "10012".
                if (mIsMenu) {
                    Bundle trackEventInfo = new Bundle();
                    trackEventInfo.putString("bundle_key_track_screen",
                             mContext.getResources().getString(R.string.category_thirdparty_service)
                                     + getId());
                    return BrowserValueCreator.createByteArrayFrom(trackEventInfo);
                }
                break;
            }
            default:
                // Do nothing.
                break;
        }
        return null;
    }

    /**
     * Returns -1 when the wrapped cursor has no "_id" column.
     */
    private long getId() {
        long ret = -1;
        Cursor c = getWrappedCursor();
        int idx = c.getColumnIndex("_id");
        if (idx >= 0) {
            ret = c.getLong(idx);
        }
        return ret;
    }

    /**
     * Creates a new instance.
     * @param context A Context.
     * @param cursor A Cursor
     * @param useBigLogo Use big logo for category or not.
     * @return An instance.
     */
    /* package */ static Cursor create(Context context, Cursor cursor, boolean useBigLogo) {
        // Used for category lists, so mIsMenu is false and TRACK_EVENT_INFO stays null.
        return new CustomizedCategoryCursor(context, cursor, useBigLogo, false);
    }

    /**
     * Creates a new instance for menu.
     * @param context A Context.
     * @param cursor A Cursor
     * @return An instance.
     */
    /* package */ static Cursor createMenuCursor(Context context, Cursor cursor) {
        Cursor customizedMenuCursor = null;
        // Built with small logos only and menu tracking enabled. The wrapper is only a source for
        // copying, so it is closed once filterNoIntentCursor has copied the rows it needs.
        CustomizedCategoryCursor tmpMenuCursor = new CustomizedCategoryCursor(context,
                cursor, false, true);
        customizedMenuCursor = filterNoIntentCursor(tmpMenuCursor);
        if (tmpMenuCursor != null) {
            tmpMenuCursor.close();
        }
        return customizedMenuCursor;
    }

    /**
     * Filter the non having intent menu.
     * @param baseCursor base cursor
     * @return A Cursor for category name with actions.
     */
    private static Cursor filterNoIntentCursor(CustomizedCategoryCursor baseCursor) {
        Cursor ret = null;
        // An empty base cursor, or one that cannot move to its first row, yields null.
        if (baseCursor != null && baseCursor.moveToFirst()) {
            String[] columnNames = baseCursor.getColumnNames();
            // The second argument is only the initial row capacity of the MatrixCursor.
            MatrixCursor menuCursor = new MatrixCursor(columnNames, baseCursor.getColumnCount());
            do {
                // Rows whose "intent" blob is null are skipped, so every copied row has an action
                // to launch.
                byte[] intent = CursorHelper.getBlob(baseCursor, "intent");
                if (intent != null) {
                    MatrixCursor.RowBuilder row = menuCursor.newRow();
                    int columnType;
                    for (String columnName : columnNames) {
                        // The column's position in this cursor selects its DATA_TYPE tag, and the
                        // tag picks the getter. Integer and long columns default to -1 when
                        // CursorHelper finds no value.
                        columnType = baseCursor.getDataType(baseCursor.getColumnIndex(columnName));
                        switch (columnType) {
                            case TYPE_BLOB:
                                row.add(CursorHelper.getBlob(baseCursor, columnName));
                                break;
                            case TYPE_INTEGER:
                                row.add(Integer.valueOf(CursorHelper.getInt(baseCursor, columnName, -1)));
                                break;
                            case TYPE_LONG:
                                row.add(Long.valueOf(CursorHelper.getLong(baseCursor, columnName, -1L)));
                                break;
                            case TYPE_STRING:
                                row.add(CursorHelper.getString(baseCursor, columnName));
                                break;
                            default:
                                row.add(null);
                                break;
                        }
                    }
                }
            } while (baseCursor.moveToNext());

            // If no row had an intent, the empty MatrixCursor is closed and null is returned
            // instead.
            if (menuCursor.getCount() > 0) {
                ret = menuCursor;
            } else {
                menuCursor.close();
            }
        }
        return ret;
    }

    private Image getIconImage(List<Image> icons) {
        return CustomizedUtil.getIconImage(icons, mThumbAspect, mThumbMinHeight);
    }

}
