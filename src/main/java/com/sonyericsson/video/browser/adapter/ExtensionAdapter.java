/*
 * Shows the extension apps whose availability column is "1" as rows in a drawer ListView, loading
 * them with a cursor loader on the extension app URI. The loader callbacks pass each result to
 * swapCursor, which moves the content and data-set observers onto the new cursor, shows or hides
 * the drawer's extensions section, and refreshes the list. getView fills a row from the current
 * cursor row, tags the row with its decoded Intent and tags the option icon with the component
 * name; the click listener and the popup menu read those tags back. init must run first, because
 * mLoaderId stays -1 until then and update, destroy and the content observer all skip the loader
 * while it is -1. destroy undoes what init set on the ListView.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.AccessibilityHelper;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

/**
 * An adapter that shows the available extension applications in the drawer list.
 */
public class ExtensionAdapter extends BaseAdapter {

    /**
     * Selection used by updateAvailability; its single placeholder takes the component name read
     * from the option icon's tag.
     */
    private static final String SELECTION_COMPONENT_NAME = "component_name = ?";
    /**
     * Loader selection paired with the argument "1", so only available rows are loaded; a row set
     * to 0 through the popup menu drops out on the next load.
     */
    private static final String SELECTION_AVAILABILITY = "availability = ?";
    private static final String[] SELECTION_AVAILABLE_INT = new String[] {
        "1"
    };

    private final Activity mActivity;
    private final LayoutInflater mInflater;
    /**
     * The current loader result, or null before the first load and after a reset, in which case
     * getCount returns 0. The loader owns it: swapCursor only moves observers and never closes it.
     */
    private Cursor mCursor;
    private final ExtensionChangeObserver mExtensionChangeObserver = new ExtensionChangeObserver();

    /**
     * -1 means no loader has been created yet; every loader call in this class is guarded by this
     * sentinel.
     */
    private int mLoaderId = -1;
    private final BrowserTransitionManager mTransitionManager;

    private final View.OnFocusChangeListener mOnFocusChangeListener;

    private final ListView mListView;
    /**
     * Forwards the cursor's own change and invalidation events to this adapter's observers, so the
     * ListView redraws when the cursor's data changes without a new load.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Queries all columns of the extension app table, filtered to available rows, in the
            // provider's default order.
            return new SafeCursorLoader(mActivity, BrowserUris.getExtensionAppUri(),
                    null, SELECTION_AVAILABILITY, SELECTION_AVAILABLE_INT, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            swapCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Dropping the cursor on reset makes getCount return 0 and hides the drawer section.
            swapCursor(null);
        }
    };

    private final AdapterView.OnItemClickListener mOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getView sets this tag to the row's decoded Intent, or to null when the blob could
            // not be decoded; tapping such a row does nothing.
            Intent intent = (Intent) view.getTag();
            if (intent == null) {
                return;
            }
            // Starts the extension first, then closes the drawer and records a page view under the
            // customized-tile category.
            mTransitionManager.start(mActivity, intent);
            mDrawerLayout.closeDrawers();
            EasyTrackerWrapper.getInstance().trackPageView(
                    mActivity.getString(R.string.category_customized_tile));
        }
    };

    private final View.OnClickListener mOnContextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // A new popup is built on every tap. Its single item uses the same string resource for
            // both id and title, and the listener compares against that id.
            final PopupMenu pm = new CustomPopupMenu(mActivity, view);

            final Menu m = pm.getMenu();
            m.add(Menu.NONE, R.string.mv_drawer_hide_service_txt, Menu.NONE,
                    R.string.mv_drawer_hide_service_txt).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    if (item.getItemId() == R.string.mv_drawer_hide_service_txt) {
                                        // getView set this tag to the row's component name.
                                        String name = (String)view.getTag();
                                        // Setting availability to 0 puts the row outside the
                                        // loader's selection, so it disappears once the loader
                                        // reloads. The toast is shown only when at least one row
                                        // was updated; otherwise the click returns false.
                                        boolean ret = updateAvailability(name, 0);
                                        if (ret) {
                                            Toast.makeText(
                                                    mActivity, R.string.mv_toast_hide_service_txt,
                                                    Toast.LENGTH_LONG).show();
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            });
            pm.show();
        }
    };

    private final DrawerLayout mDrawerLayout;

    /**
     * An observer that restarts the loader when the content of the cursor
     * is changed.
     */
    private class ExtensionChangeObserver extends ContentObserver {

        /**
         * The Handler binds to the thread that constructs this observer, which is the thread that
         * constructed the adapter, so onChange runs there.
         */
        public ExtensionChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // On a content change the loader is restarted rather than the cursor requeried.
            // Nothing happens before init has assigned a loader id.
            if (mLoaderId != -1) {
                mLoaderManagerWrapper.restartLoader(mLoaderId, null, mLoaderCallbacks);
            }
        }
    }

    private final LoaderManagerWrapper mLoaderManagerWrapper;

    /**
     * Create a new ExtensionAdapter instance.
     *
     * @param activity The Activity which the ExtensionAdapter belongs to.
     * @param listView The ListView which the ExtensionAdapter sets to.
     * @param transitionManager The BrowserTransitionManager.
     * @param loaderManagerWrapper The LoaderManagerWrapper.
     * @param drawer The DrawerLayout that contains the ExtensionsView.
     * @param listener The onFocusChangeListener to be set to the ListView.
     */
    public ExtensionAdapter(Activity activity, ListView listView,
            BrowserTransitionManager transitionManager, LoaderManagerWrapper loaderManagerWrapper,
            DrawerLayout drawer, View.OnFocusChangeListener listener) {
        // listView and loaderManagerWrapper are not checked here, but init and destroy dereference
        // both.
        if (activity == null
                    || transitionManager == null
                    || drawer == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mActivity = activity;
        mInflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mListView = listView;
        mLoaderManagerWrapper = loaderManagerWrapper;
        mTransitionManager = transitionManager;
        mDrawerLayout = drawer;
        mOnFocusChangeListener = listener;
    }

    /**
     * Initialize members and set views.
     */
    public void init() {
        // The id returned here is the one that update, destroy and the content observer use later.
        mLoaderId = mLoaderManagerWrapper.initLoader(null, mLoaderCallbacks);
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * Update data by restarting the loader.
     */
    public void update() {
        if (mLoaderId != -1) {
            mLoaderManagerWrapper.restartLoader(mLoaderId, null, mLoaderCallbacks);
        }
    }

    /**
     * Destroy the loader and detach from the ListView.
     */
    public void destroy() {
        if (mLoaderId != -1) {
            mLoaderManagerWrapper.destroyLoader(mLoaderId);
        }
        mListView.setOnFocusChangeListener(null);
        mListView.setOnItemClickListener(null);
        mListView.setAdapter(null);
    }

    /**
     * Call updating the views.
     */
    public void invalidateViews() {
        // Setting the same adapter again makes the ListView throw away its row views and build
        // them anew.
        mListView.setAdapter(mListView.getAdapter());
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position and getItemId is always 0. Row data comes from the cursor
        // in getView and from view tags in the listeners, not from these methods.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows may be recycled views that showed another extension, so every visibility and tag
        // below is set explicitly on each call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_extensions_row_drawer,
                    null);
        }
        View item = convertView.findViewById(R.id.drawer_item);
        item.setVisibility(View.VISIBLE);
        int resourceId = -1;
        String applicationIcon = null;
        // Relies on mCursor being non-null. The ListView asks for views only while getCount, which
        // is 0 for a null cursor, is positive.
        mCursor.moveToPosition(position);

        // Reads the icon column into a resource id and an optional package name; resourceId stays
        // -1 when no ImageResource is returned, and the icon is then hidden.
        ImageResource imageResource = ImageResource.createInstance(mCursor, "icon");
        if (imageResource != null) {
            resourceId = imageResource.getResourceId();
            applicationIcon = imageResource.getApplicationIcon();
        }
        String componentName = mCursor.getString(
                mCursor.getColumnIndex("component_name"));

        ImageView iconView = (ImageView)convertView.findViewById(R.id.icon);
        // The icon source is chosen in order: the package named in the icon column, then the
        // package of the row's component name, then this app's own resources. A failed foreign
        // lookup sets a null drawable, so the icon stays visible but empty.
        if (resourceId != -1) {
            iconView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(applicationIcon)) {
                Drawable icon = obtainForeignResourceIconByPackageName(
                        mActivity, applicationIcon, resourceId);
                iconView.setImageDrawable(icon);
            } else if (!TextUtils.isEmpty(componentName)) {
                Drawable icon = obtainForeignResourceIcon(mActivity, componentName, resourceId);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(resourceId);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }

        String title = mCursor.getString(
                mCursor.getColumnIndex("title"));
        TextView titleView = (TextView)convertView.findViewById(R.id.title);

        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);

        } else {
            titleView.setVisibility(View.GONE);
        }

        View optionMenuIcon = convertView.findViewById(R.id.option_menu_icon);
        optionMenuIcon.setVisibility(View.VISIBLE);
        optionMenuIcon.setOnClickListener(mOnContextClickListener);
        // The popup listener reads this tag to know which extension to hide.
        optionMenuIcon.setTag(componentName);
        optionMenuIcon.setContentDescription(
                AccessibilityHelper.getPopupButtonDescription(mActivity));

        TextView summaryView = (TextView)convertView.findViewById(R.id.summary);
        summaryView.setVisibility(View.GONE);

        View separator = convertView.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);

        // The Intent is stored as a serialized blob. The activity's class loader is passed so
        // classes in the Intent can be resolved. Without a decoded holder, the tag is cleared.
        byte[] intentByte = CursorHelper.getBlob(mCursor, "intent");
        IntentHolder holder = IntentHolder.create(intentByte, mActivity.getClassLoader());

        if (holder != null) {
            Intent intent = holder.getIntent();
            convertView.setTag(intent);
        } else {
            convertView.setTag(null);
        }
        return convertView;
    }

    /**
     * Change the cursor items.
     *
     * @param cursor Query contents for adapters.
     */
    private void swapCursor(Cursor cursor) {
        // Observers are moved from the old cursor to the new one, so the adapter never listens to
        // a cursor it no longer shows.
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mExtensionChangeObserver);
            mCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = cursor;
        if (mCursor != null) {
            mCursor.registerContentObserver(mExtensionChangeObserver);
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
        // Section visibility is updated before the list refresh, using the new cursor's count.
        setExtensionViewVisibility();
        notifyDataSetChanged();
    }

    /**
     * Set the visibility of the view of extensions.
     */
    private void setExtensionViewVisibility() {
        View extensionsView = mDrawerLayout.findViewById(R.id.extensions_wrap);
        // A null cursor or zero rows hides the whole extensions section of the drawer, not just
        // the list.
        if (mCursor != null && mCursor.getCount() > 0) {
            extensionsView.setVisibility(View.VISIBLE);
        } else {
            extensionsView.setVisibility(View.GONE);
        }
    }

    /**
     * Get foreign resources.
     * @param context
     * @param componentName
     * @param resourceId
     * @return foreign resource
     */
    private Drawable obtainForeignResourceIcon(Context context, String componentName,
            int resourceId) {
        Drawable icon = null;
        // unflattenFromString returns null for a string without the "/" separator; in that case no
        // lookup is done and null is returned.
        ComponentName component = ComponentName.unflattenFromString(componentName);
        if (component != null) {
            try {
                // Resolves the resource id against the other package's resources, not this app's,
                // because the id belongs to the extension's package.
                Resources res = context.getPackageManager().getResourcesForApplication(
                        component.getPackageName());
                icon = res.getDrawable(resourceId);
            } catch (Resources.NotFoundException e) {
                Logger.w("Resource does not exist");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("Class does not exist");
            }
        }
        return icon;
    }

    /**
     * Get foreign resource
     * @param context
     * @param packageName
     * @param resourceId
     * @return foreign resource
     */
    private Drawable obtainForeignResourceIconByPackageName(Context context, String packageName,
            int resourceId) {
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            return res.getDrawable(resourceId);
        } catch (Resources.NotFoundException e) {
            // Same as obtainForeignResourceIcon(): failures are logged and null is returned.
            Logger.w("Resource does not exist");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("Class does not exist");
        }
        return null;
    }

    /**
     * Update the availability of the extension item.
     *
     * @param componentName The component name of the item.
     * @param availability The value of the target item.
     * @return False If the operation is not successful.
     */
    private boolean updateAvailability(String componentName, int availability) {
        // Only the availability column is written; rows are matched by component name.
        ContentValues cv = new ContentValues();
        cv.put("availability", availability);
        final String[] selectionArgs = new String[] {
            componentName
        };
        ContentResolver cr = mActivity.getContentResolver();
        int ret = cr.update(BrowserUris.getExtensionAppUri(), cv,
                SELECTION_COMPONENT_NAME, selectionArgs);
        // update returns the number of matched rows, so this is true when one or more rows
        // changed; duplicate component names would all be updated.
        return ret > 0;
    }

}
