/*
 * Builds the cursors that feed shortcut and menu rows to the browser. Two paths produce
 * ShortcutCategoryCursor instances from lists of Info: one from the apps that ShortcutAppFinder
 * reports, filtered by availability, and one holding at most a single entry chosen by whether the
 * row is the first. The menu path wraps an existing cursor in ConvertedMenuCursor, which reports
 * the caller's projection as its columns. When proxies are given, it routes content-observer
 * registration through ObserverProxy objects and removes this cursor from them on close.
 */
package com.sonyericsson.video.browser.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.portal.provider.shortcut.ShortcutAppAvailability;
import com.sonyericsson.video.browser.portal.provider.shortcut.ShortcutAppFinder;
import com.sonyericsson.video.browser.portal.provider.shortcut.ShortcutAppInfo;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Create the ShortcutCategoryCursor.
 */
class ShortcutCategoryCursorFactory {

    /**
     * Action set on the launch intent of every extension app entry, alongside that entry's own
     * component.
     */
    private static final String EXTENSION_ACTION =
            "com.velnenor.media.dashboard.ACTION_VIEW_MOVIE_TILE";

    /**
     * Returns the ShortcutCategoryCursor.
     * @param context A Context instance.
     * @param projection The projection to used.
     * @param selection The selection to used.
     * @param selectionArgs The selection agrs to used.
     * @return ShortcutCategoryCursor.
     */
    static Cursor createExtensionAppCursor(Context context, String[] projection, String selection,
            String[] selectionArgs) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        List<ShortcutCategoryCursor.Info> appinfoList = new ArrayList<ShortcutCategoryCursor.Info>();
        List<ShortcutAppInfo> list = ShortcutAppFinder.getShortcutAppInfoList(context);
        for (ShortcutAppInfo shortcutInfo : list) {
            ComponentName name = shortcutInfo.getComponent();
            // Availability is looked up per app by its flattened component name, so each row
            // carries that app's current availability.
            int availability = ShortcutAppAvailability.get(context, name.flattenToString());
            // If a selection is given, select only the availability type in the first selection argument
            if ((TextUtils.isEmpty(selection))
                    || (selectionArgs.length == 0)
                    || (availability == Integer.parseInt(selectionArgs[0]))) {
            // With any non-empty selection and selectionArgs {"1"}, only apps whose availability
            // is 1 are added; with an empty selection every app is added. A first argument that is
            // not a number makes parseInt throw. The app's component serves both as the row's
            // component_name and as the target of its intent.
            appinfoList.add(new ShortcutCategoryCursor.Info(shortcutInfo.getTileName(), shortcutInfo.getIconId(), name,
                    EXTENSION_ACTION, name, availability, shortcutInfo.getPackageNameForIconId()));
            }
        }
        // Extension app rows all carry group id 1.
        return new ShortcutCategoryCursor(context, appinfoList, projection, 1);
    }

    /**
     * Create cursor for static menu.
     * @param context The context
     * @param cursor The cursor
     * @param projection The projection
     * @param observerProxys The observer proxy
     * @return The cursor
     */
    static Cursor createStaticMenuCursor(
            Context context, Cursor cursor, String[] projection, ObserverProxy[] observerProxys) {
        // The context is not used; static and dynamic menus get the same wrapper.
        return new ConvertedMenuCursor(cursor, projection, observerProxys);
    }

    /**
     * Create cursor for dynamic menu.
     * @param cursor The cursor
     * @param projection The projection
     * @param observerProxys The observer proxy
     * @return The cursor
     */
    static Cursor createDynamicMenuCursor(
            Cursor cursor, String[] projection, ObserverProxy[] observerProxys) {
        return new ConvertedMenuCursor(cursor, projection, observerProxys);
    }

    /**
     * Creates ShortcutCategoryCursor of shortcut category.
     * @param context The context
     * @param projection The projection
     * @param isFirstRow The isFirstRow
     * @return The ShortcutCategoryCursor
     */
    static Cursor createShortcutCursor(
            Context context, String projection[], boolean isFirstRow) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }
        List<ShortcutCategoryCursor.Info> infoList = new ArrayList<ShortcutCategoryCursor.Info>();
        // The first row gets only the TV side view entry and any other row only the podcast entry.
        // Each entry is skipped when its creator returns null, so the cursor can have zero rows.
        if (isFirstRow) {
            ShortcutCategoryCursor.Info tvSideView = createTvSideViewInfo(context);
            if (tvSideView != null) {
                infoList.add(tvSideView);
            }
        } else {
            ShortcutCategoryCursor.Info podcast = createPodcastInfo(context);
            if (podcast != null) {
                infoList.add(podcast);
            }
        }
        // Rows from this method carry group id 4, unlike the 1 used for extension apps.
        return new ShortcutCategoryCursor(context, infoList, projection,
                4);
    }

    /**
     * Creates Info of Podcast.
     * @param context The context
     * @return The Info of Podcast
     */
    private static ShortcutCategoryCursor.Info createPodcastInfo(Context context) {
        ShortcutCategoryCursor.Info info = null;
        // Returns null when the podcast app is not available. Otherwise the entry has no icon
        // resource (-1), no explicit component in its intent, availability 1 and no icon package.
        if (IntentHelper.isPodcastAvailable(context)) {
            ComponentName cmpName = IntentHelper.getPodcastComponent(context);
            String title = context.getResources().getString(
                    R.string.mv_podcast_app_name_txt);

            info = new ShortcutCategoryCursor.Info(title, -1,
                    cmpName, "com.velnenor.podcast.action.SHOW_CHANNELS",
                    null, 1, null);
        }
        return info;
    }

    /**
     * Creates Info of TvSideView.
     * @param context The context
     * @return The Info of TvSideView
     */
    private static ShortcutCategoryCursor.Info createTvSideViewInfo(Context context) {
        ShortcutCategoryCursor.Info info = null;
        // Any step can end the chain with a null result: the app must be available, a launch
        // intent must be created, and that intent must resolve to an activity with a non-empty
        // tile name.
        if (IntentHelper.isTvSideViewAvailable(context)) {
            ComponentName cmpName = IntentHelper.getTvSideViewComponent(context);
            Intent intent = IntentHelper.createTvSideViewLaunchIntent(context);
            if (intent != null) {
                String title = getShortcutTitle(context, intent);
                if (!TextUtils.isEmpty(title)) {
                    // The action and component of the launch intent go into the entry's intent,
                    // while the separately looked-up component fills component_name.
                    info = new ShortcutCategoryCursor.Info(title, -1, cmpName,
                            intent.getAction(), intent.getComponent(),
                            1, null);
                }
            }
        }
        return info;
    }

    /**
     * Gets the shortcut title of the activity the intent resolves to.
     * @param context The context
     * @param intent The intent
     * @return shortcut title
     */
    private static String getShortcutTitle(Context context, Intent intent) {
        if ((context == null) || (intent == null)) {
            throw new IllegalArgumentException("Each argument must not be null");
        }

        String title = null;

        // Resolves the intent to its best matching activity. A null result means nothing handles
        // the intent, and the title stays null.
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
        if (ri != null) {
            // The title comes from the shortcut info built for the resolved activity's package and
            // class name, not from the activity's own label. When no such info is created, it
            // stays null.
            ShortcutAppInfo shortcutAppInfo = ShortcutAppFinder.createShortcutAppInfo(context,
                    new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name).flattenToString());
            if (shortcutAppInfo != null) {
                title = shortcutAppInfo.getTileName();
            }
        }

        return title;
    }

    /**
     * Wraps a menu cursor so that getColumnNames reports the caller's projection while values are
     * read by name from the wrapped cursor. Each getter maps the index to a projection name and
     * reads that same name, so the two cursors need not share column order.
     */
    private static class ConvertedMenuCursor extends CursorWrapper {

        private final String[] mProjection;
        private final ObserverProxy[] mProxys;

        ConvertedMenuCursor(Cursor cursor, String[] projection, ObserverProxy[] proxys) {
            super(cursor);
            mProjection = projection;
            mProxys = proxys;
        }

        @Override
        public String[] getColumnNames() {
            return mProjection;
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
         * Only group_id, availability and restricted_offline_access are read, each defaulting to 0
         * through CursorHelper; any other int column gives 0.
         */
        @Override
        public int getInt(int column) {
            int ret = 0;
            String columnName = mProjection[column];
            if ("group_id".equals(columnName)) {
                ret = CursorHelper.getInt(getWrappedCursor(), "group_id", 0);
            } else if ("availability".equals(columnName)) {
                ret = CursorHelper.getInt(getWrappedCursor(), "availability", 0);
            } else if ("restricted_offline_access".equals(columnName)) {
                ret = CursorHelper.getInt(getWrappedCursor(), "restricted_offline_access", 0);
            }
            return ret;
        }

        @Override
        public long getLong(int column) {
            String columnName = mProjection[column];
            // Only _id is read from the wrapped cursor, defaulting to 0; any other long column
            // gives 0.
            return "_id".equals(columnName) ? CursorHelper.getLong(getWrappedCursor(), "_id", 0L) : 0L;
        }

        @Override
        public short getShort(int column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            String ret = null;
            String columnName = mProjection[column];
            // Only title and component_name are passed through; any other string column gives
            // null.
            if ("title".equals(columnName)) {
                ret = CursorHelper.getString(getWrappedCursor(), "title");
            } else if ("component_name".equals(columnName)) {
                ret = CursorHelper.getString(getWrappedCursor(), "component_name");
            }
            return ret;
        }

        @Override
        public byte[] getBlob(int column) {
            byte[] ret = null;
            String columnName = mProjection[column];
            if ("intent".equals(columnName)) {
                ret = CursorHelper.getBlob(getWrappedCursor(), "intent");
            } else if ("icon".equals(columnName)) {
                ret = CursorHelper.getBlob(getWrappedCursor(), "icon");
            } else if ("track_event_info".equals(columnName)) {
                ret = CursorHelper.getBlob(getWrappedCursor(), "track_event_info");
            } else {
                // Other blob columns are read by the same name from the wrapped cursor.
                ret = CursorHelper.getBlob(getWrappedCursor(), columnName);
            }
            return ret;
        }
        @Override
        public void close() {
            // Removes this cursor's observers from every proxy before the wrapped cursor closes,
            // so the proxies keep nothing registered for a closed cursor.
            if ((mProxys != null) && (mProxys.length > 0)) {
                for (ObserverProxy proxy : mProxys) {
                    proxy.removeAll(this);
                }
            }
            super.close();
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            // With proxies, observers are registered only with them, keyed by this cursor, and
            // never with the wrapped cursor; without proxies the wrapped cursor handles
            // registration. Unregistering takes the same branch because mProxys is final.
            if ((mProxys != null) && (mProxys.length > 0)) {
                for (ObserverProxy proxy : mProxys) {
                    proxy.addObserver(this, observer);
                }
            } else {
                super.registerContentObserver(observer);
            }
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            if ((mProxys != null) && (mProxys.length > 0)) {
                for (ObserverProxy proxy : mProxys) {
                    proxy.removeObserver(this, observer);
                }
            } else {
                super.unregisterContentObserver(observer);
            }
        }
    }
}
