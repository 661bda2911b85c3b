/*
 * Serves a fixed list of shortcut entries as an in-memory cursor whose columns are named by the
 * caller's projection. Each getter maps the requested index to a projection name and answers from
 * the Info at the current position, from the group id given at construction, or from one id read
 * from resources. Columns it does not recognise read as 0 or null. Info builds, for each entry,
 * the icon resource and the launch intent that the blob columns serialise.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ComponentName;
import android.content.Context;
import android.database.AbstractCursor;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Cursor that supports the Shortcut category.
 */
class ShortcutCategoryCursor extends AbstractCursor {

    /**
     * Copied from the caller's collection, so later changes to that collection do not change the
     * rows; its size is the row count.
     */
    private final List<Info> mList;
    private final String[] mProjection;
    /**
     * The same _id for every row, read from a resource, so all rows of this cursor report one id.
     */
    private final int mId;
    private final int mGroupId;

    ShortcutCategoryCursor(Context context, Collection<Info> list, String[] projection, int groupId) {
        if ((context == null) || (list == null) || (projection == null)) {
            throw new IllegalArgumentException("parameters cannot be  null!");
        }
        mList = new ArrayList<Info>(list);
        mProjection = Arrays.copyOf(projection, projection.length);
        mId = context.getResources().getInteger(R.integer.browser_preset_id_shortcut_store);
        mGroupId = groupId;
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
    public double getDouble(int column) {
        return 0.0;
    }

    @Override
    public float getFloat(int column) {
        return 0;
    }

    /**
     * Only group_id and availability give real values; restricted_offline_access and any other
     * column give 0. For example, with projection {"_id", "group_id"} and group id 4, getInt(1)
     * returns 4.
     */
    @Override
    public int getInt(int column) {
        int ret = 0;
        String columnName = mProjection[column];
        if ("group_id".equals(columnName)) {
            ret = mGroupId;
        } else if ("availability".equals(columnName)) {
            ret = getCurrent().mAvailability;
        } else if ("restricted_offline_access".equals(columnName)) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public long getLong(int column) {
        String columnName = mProjection[column];
        return "_id".equals(columnName) ? mId : 0;
    }

    @Override
    public short getShort(int column) {
        return 0;
    }

    @Override
    public String getString(int column) {
        String columnName = mProjection[column];
        // component_name is null when the Info has no component, and any column other than title
        // and component_name gives null.
        return "title".equals(columnName) ? getCurrent().mTitle
                : ("component_name".equals(columnName) && (getCurrent().mComponent != null)) ? getCurrent().mComponent
                        .flattenToString() : null;
    }

    @Override
    public byte[] getBlob(int column) {
        String columnName = mProjection[column];
        // The intent blob is the entry's serialised IntentHolder, while the icon blob is rebuilt
        // from its ImageResource on every read.
        return "intent".equals(columnName) ? getCurrent().mIntentHolder.getByteArray()
                : "icon".equals(columnName) ? BrowserValueCreator.createByteArrayFrom(getCurrent().mIconImageResource)
                        : null;
    }

    @Override
    public boolean isNull(int column) {
        // Reports null only for an index past the projection, so every named column counts as not
        // null even when its getter returns 0 or null.
        return mProjection.length <= column;
    }

    /**
     * Uses the position kept by AbstractCursor, so the cursor must be moved onto a valid row
     * first. At the starting position before the first row, List.get throws.
     */
    private Info getCurrent() {
        return mList.get(getPosition());
    }

    static class Info {
        private final String mTitle;
        private final ImageResource mIconImageResource;
        private final ComponentName mComponent;
        private final IntentHolder mIntentHolder;
        private final int mAvailability;

        /**
         * Title and action are required. The icon combines iconRes with the package name for an
         * application icon. The intent is built from action alone and gets an explicit component
         * only when name is not null.
         */
        Info(String title, int iconRes, ComponentName resComponent, String action, ComponentName name, int availability,
                String packageNameForIconId) {
            if ((title == null) || (action == null)) {
                throw new IllegalArgumentException("title nor action cannot be null!");
            }
            mTitle = title;
            mIconImageResource = new ImageResource.Builder().setImageResId(iconRes)
                    .setApplicationIcon(packageNameForIconId).build();
            mComponent = resComponent;
            IntentHolder.Builder builder = new IntentHolder.Builder(action, null);
            if (name != null) {
                builder.setComponent(name);
            }
            mIntentHolder = builder.build();
            mAvailability = availability;
        }
    }
}
