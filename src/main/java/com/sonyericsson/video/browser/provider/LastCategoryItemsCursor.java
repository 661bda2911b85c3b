/*
 * Serves a fixed in-memory list of browser entries: a settings entry followed by a help entry,
 * both built once at construction. Column values are chosen by name from the caller's projection,
 * which is copied at construction. Per-row values come from the Info at the cursor's current
 * position, while _id and group_id are the same for every row.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.database.AbstractCursor;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.IntentHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A cursor for items in last category.
 */
class LastCategoryItemsCursor extends AbstractCursor {

    /**
     * Immutable row data. Title and intent are required, and the icon resource id is wrapped in an
     * ImageResource once, at construction.
     */
    private static class Info {

        private final String mTitle;
        private final ImageResource mIconImageResource;
        private final IntentHolder mIntentHolder;

        private Info(final String title, final int iconRes, final Intent intent) {
            if (title == null || intent == null) {
                throw new IllegalArgumentException("title nor action cannot be null!");
            }
            mTitle = title;
            mIconImageResource = new ImageResource.Builder().setImageResId(iconRes).build();
            mIntentHolder = new IntentHolder(intent);
        }
    }

    private final List<Info> mList;
    private final String[] mProjection;
    /**
     * Preset id read from resources and returned as _id for every row.
     */
    private final int mId;

    private static ArrayList<Info> getItemsList(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is not allowed to be null");
        }
        ArrayList<Info> list = new ArrayList<>();
        list.add(getSettingInfo(context));
        Info helpInfo = getHelpInfo(context);
        if (helpInfo != null) {
            list.add(helpInfo);
        }
        return list;
    }

    private static Info getSettingInfo(final Context context) {
        Intent intent = new Intent("com.sonyericsson.video.action.SHOW_SETTINGS");
        // The settings intent and the help intent both carry key_delayed_invoke set to true.
        intent.putExtra("key_delayed_invoke", true);
        return new Info(context.getString(R.string.mv_option_menu_settings_txt),
                R.drawable.mv_drawer_settings_icn, intent);
    }

    private static Info getHelpInfo(final Context context) {
        Intent intent = null;
        // Uses the installed help app opened at Main when it is available; otherwise the online
        // help intent.
        if (IntentHelper.isHelpAppAvailable(context)) {
            intent = IntentHelper.getHelpAppIntent(context, "Main");
        } else {
            intent = IntentHelper.getOnlineHelpIntent(context);
        }
        intent.putExtra("key_delayed_invoke", true);
        return new Info(context.getString(R.string.mv_option_menu_help_txt),
                R.drawable.mv_drawer_help_icn, intent);
    }

    LastCategoryItemsCursor(final Context context, final String[] projection) {
        if (context == null || projection == null) {
            throw new IllegalArgumentException("Parameters cannot be null");
        }
        mId = context.getResources().getInteger(R.integer.browser_preset_id_last_items);
        mList = getItemsList(context);
        // The projection is copied, so later changes to the caller's array do not alter which name
        // sits at which column index.
        mProjection = Arrays.copyOf(projection, projection.length);
    }

    @Override
    public String[] getColumnNames() {
        return mProjection;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public double getDouble(final int column) {
        return 0;
    }

    @Override
    public float getFloat(final int column) {
        return 0;
    }

    @Override
    public int getInt(final int column) {
        int ret = 0;
        // Column meaning is looked up by name in the projection, so any name may sit at any index;
        // an index past the projection throws ArrayIndexOutOfBoundsException.
        String columnName = mProjection[column];
        if ("group_id".equals(columnName)) {
            // Every row reports group_id 10; other int columns read 0.
            ret = 10;
        } else if ("restricted_offline_access".equals(columnName)) {
        }
        return ret;
    }

    @Override
    public long getLong(final int column) {
        long ret = 0;
        String columnName = mProjection[column];
        if ("_id".equals(columnName)) {
            ret = mId;
        }
        return ret;
    }

    @Override
    public short getShort(final int column) {
        return 0;
    }

    @Override
    public String getString(final int column) {
        String ret = null;
        String columnName = mProjection[column];
        if ("title".equals(columnName)) {
            ret = getCurrent().mTitle;
        }
        return ret;
    }

    @Override
    public byte[] getBlob(final int column) {
        byte[] ret = null;
        String columnName = mProjection[column];
        if ("intent".equals(columnName)) {
            // Both blobs are serialized on every read from the Info at the current row.
            ret = getCurrent().mIntentHolder.getByteArray();
        } else if ("icon".equals(columnName)) {
            ret = BrowserValueCreator.createByteArrayFrom(getCurrent().mIconImageResource);
        }
        return ret;
    }

    @Override
    public boolean isNull(final int column) {
        // Null is reported only for indexes at or beyond the projection length; for example, with
        // 4 columns, index 4 is null and index 3 is not.
        return mProjection.length <= column;
    }

    private Info getCurrent() {
        // Indexes the list by cursor position, so per-row reads need the cursor on row 0 or 1; at
        // position -1 the list lookup throws IndexOutOfBoundsException.
        return mList.get(getPosition());
    }
}
