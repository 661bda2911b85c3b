/*
 * Builds the rows of a navigation drawer list from a menu cursor loaded through a LoaderManager
 * wrapper, and adds fixed rows: an optional account row followed by a separator, a home row, and a
 * separator at each change of group_id. The list mIndexTable maps each list position either to a
 * cursor row (a value of zero or more) or to a negative marker, and getCount, getView, isEnabled
 * and getSelectedId all read through it, so it is rebuilt whenever the cursor or the account item
 * changes. init must run before the list is used and destroy after; between them the loader, the
 * network monitor and the list listeners are active. A click either starts the row's intent at
 * once or, when the intent carries key_delayed_invoke, keeps it until onDrawerSliding reports the
 * drawer nearly closed. After a successful start, the checked row is updated by group.
 */
package com.sonyericsson.video.browser.adapter;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserBundleHelper;
import com.sonyericsson.video.browser.provider.BrowserUris;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DrawerControllerMonitorable;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.ImageResourceHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.common.UserManagerWrapper;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a custom ListAdapter to display the drawer.
 */
public class DrawerAdapter extends BaseAdapter
        implements DrawerControllerMonitorable {

    /**
     * Invalid id. id is not selected yet.
     */
    public static final long ID_INITIAL = -100;
    /**
     * Ordering by group_id keeps rows of one group together, so createIndexTable adds a single
     * separator per group instead of one each time groups alternate.
     */
    private static final String SORT_ORDER_DRAWER = "group_id ASC";

    /**
     * Negative markers stored in mIndexTable for rows that have no cursor row; any value of zero
     * or more is a cursor position.
     */
    private static final int INDEX_VU_ACCOUNT = -1;
    private static final int INDEX_MOVIES_HOME = -2;
    private static final int INDEX_SEPARATOR = -3;

    /**
     * The account row gets its own view type so it is only recycled into account rows; every other
     * kind of row shares type 1, which is why each setUp method resets the visibility of every
     * subview.
     */
    private static final int VIEW_TYPE_VU_ACCOUNT = 0;
    private static final int VIEW_TYPE_OTHERS = 1;
    private static final int NUM_OF_VIEW_TYPE = 2;

    private static final float ALPHA_ENABLE = 1.0f;
    private static final float ICON_ALPHA_DISABLE = 0.25f;
    private static final float SUMMARY_ALPHA_DISABLE = 0.7f;
    /**
     * Slide offset at or below which a pending delayed intent is started; an offset of 0 means
     * fully closed, so 0.020 fires when the drawer is within 2% of closed.
     */
    private static final float INVOKE_INTENT_SLIDE_THRESHOLD = 0.020f;

    private final Activity mActivity;
    private final BrowserTransitionManager mIntentHandler;
    private final DrawerLayout mDrawerLayout;
    private final LoaderManagerWrapper mLoaderManagerWrapper;
    private final LayoutInflater mInflater;
    private final List<Integer> mIndexTable = new ArrayList<Integer>();
    private final ListView mListView;
    private final int mIconViewWidth;
    private final int mIconViewHeight;
    private final AccountDrawerMenuItem mAccountMenuItem;
    private final ConnectedManagerWrapper mConnectedManagerWrapper;
    private final View.OnFocusChangeListener mOnFocusListener;

    /**
     * Id that getSelectedId returns while no row resolves, for example before the first cursor
     * arrives; setSelectedId stores into it while mCursor is null.
     */
    private long mInitialId = ID_INITIAL;
    private Cursor mCursor;
    /**
     * List position of the checked row; it starts at 0 and is only ever set to values of zero or
     * more by setSelectedPosition.
     */
    private int mSelectedPosition;
    private boolean mIsTransactionAllowed;
    /**
     * Stays -1 until init registers the loader; destroy and DrawerChangeObserver skip loader calls
     * while it is -1.
     */
    private int mLoaderId = -1;
    private final DrawerChangeObserver mDrawerChangeObserver = new DrawerChangeObserver();

    /**
     * Pending delayed click: the intent and its list position, kept until onDrawerSliding starts
     * it or a later immediate click discards it.
     */
    private Intent mClickedIntent;
    private int mClickedPosition;
    private boolean mIsOwnerProfile;

    /**
     * Forwards data set changes of the current cursor to the list's observers so the rows are
     * redrawn without rebuilding the index table.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            DrawerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Queries the menu URI with no projection or selection, sorted by group_id; both new results
     * and a reset go through swapCursor, which rebuilds the index table.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    return new SafeCursorLoader(
                            mActivity,
                            BrowserUris.getMenuUri(),
                            null,
                            null,
                            null,
                            SORT_ORDER_DRAWER);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    swapCursor(data);
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    swapCursor(null);
                }
            };

    private final AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only home rows and cursor rows with a stored intent carry this tag; getView clears
            // it on every row first, so clicks on separators and the account row do nothing here.
            final Intent intent = (Intent)view.getTag(R.integer.tag_key_intent);
            if (intent != null && mIsTransactionAllowed) {
                // A delayed intent is only stored; closing the drawer below produces slide events,
                // and onDrawerSliding starts it once the offset drops to the threshold.
                if (intent.getBooleanExtra("key_delayed_invoke", false)) {
                    mClickedIntent = intent;
                    mClickedPosition = position;
                } else {
                    // An immediate click drops any earlier delayed click so that it does not also
                    // start when the drawer closes.
                    if (mClickedIntent != null) {
                        mClickedIntent = null;
                    }
                    invokeIntent(intent, position);
                }
                mDrawerLayout.closeDrawers();
                // The same bundle is passed to both tracker calls; it is null for the home row,
                // which never sets a tracking tag.
                EasyTrackerWrapper.getInstance().trackScreen(
                        (Bundle)view.getTag(R.integer.tag_key_track_event_info));
                EasyTrackerWrapper.getInstance().trackEvent(
                        (Bundle)view.getTag(R.integer.tag_key_track_event_info));
            }
        }

    };

    /**
     * A network change only redraws the rows, because getView reads connectivity each time to
     * decide whether the account row and restricted rows look enabled.
     */
    private final ConnectedManagerWrapper.Listener mConnectionListener =
            new ConnectedManagerWrapper.Listener() {

                @Override
                public void onNetworkConnectionChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onWifiDirectConnectionChanged(boolean isConnected) {
                }

            };

    /**
     * Creates a {@link DrawerAdapter} instance.
     *
     * @param activity The parent {@link Activity}.
     * @param listView The {@link ListView} this adapter and its item click
     *            listener are set to.
     * @param intentHandler The drawer transition manager.
     * @param loaderManagerWrapper The LoaderManager wrapper instance.
     * @throws IllegalArgumentException If the parameters passed is null.
     */
    public DrawerAdapter(Activity activity, ListView listView,
            BrowserTransitionManager intentHandler, LoaderManagerWrapper loaderManagerWrapper,
            DrawerLayout drawerLayout, long selectedId,
            View.OnFocusChangeListener onFocusChangeListener) {
        // Only activity, intentHandler and drawerLayout are checked here; listView and the loader
        // wrapper are first used in init.
        if (activity == null || intentHandler == null || drawerLayout == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        mActivity = activity;
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIntentHandler = intentHandler;
        mListView = listView;
        mLoaderManagerWrapper = loaderManagerWrapper;
        mDrawerLayout = drawerLayout;
        mOnFocusListener = onFocusChangeListener;
        // The account item reports changes by rebuilding the index table, since whether the
        // account row and its separator exist depends on isAccountEnable.
        mAccountMenuItem = new AccountDrawerMenuItem(activity, new AccountDrawerMenuItem.IListener() {

            @Override
            public void onChange() {
                createIndexTable();
                notifyDataSetChanged();
            }
        }, mLoaderManagerWrapper);
        mConnectedManagerWrapper = new ConnectedManagerWrapper(activity);
        // The given id is kept until the first cursor arrives; createIndexTable reads it through
        // getSelectedId to choose the first checked row.
        mInitialId = selectedId;
        // Fixed icon width and wrap-content height that resetIconViewLayout restores on recycled
        // rows, because the URI icon path lets ImageResourceHelper change the icon's layout.
        mIconViewWidth = mActivity.getResources().getDimensionPixelSize(
                R.dimen.drawer_row_icon_size);
        mIconViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Initializes this instance. Registers an Android Loader
     * and sets the item click listener.
     */
    public void init() {
        // The loader delivers its cursor through swapCursor, possibly later, so the adapter is
        // attached with an empty table until then.
        mConnectedManagerWrapper.startNetworkMonitor(mConnectionListener);
        mLoaderId = mLoaderManagerWrapper.initLoader(null, mLoaderCallbacks);
        mIsTransactionAllowed = true;
        // The owner flag is read once here; it gates both clicking and the enabled look of the
        // account row.
        mIsOwnerProfile = UserManagerWrapper.isOwner(mActivity);
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnFocusChangeListener(mOnFocusListener);
    }

    /**
     * Destroy this instance. Unregisters an Android Loader.
     */
    public void destroy() {
        // Transactions are turned off first so neither a click nor a pending delayed intent starts
        // anything after this point.
        mIsTransactionAllowed = false;
        mIsOwnerProfile = false;
        if (mLoaderId != -1) {
            mLoaderManagerWrapper.destroyLoader(mLoaderId);
        }
        mListView.setOnFocusChangeListener(null);
        mListView.setAdapter(null);
        mAccountMenuItem.release();
        mConnectedManagerWrapper.stopNetworkMonitor();
    }

    /**
     * Invalidates an all views.
     */
    public void invalidateViews() {
        // Setting the same adapter again makes the ListView drop and recreate every row view,
        // which also clears the checked state, so it is reapplied afterwards.
        mListView.setAdapter(mListView.getAdapter());
        if (mSelectedPosition >= 0) {
            mListView.setItemChecked(mSelectedPosition, true);
        }
    }

    /**
     * Gets an category id of the selected item.
     *
     * @return The id of the selected item, or the initial id if none can be
     *         resolved.
     */
    public long getSelectedId() {
        // Resolves the id through the index table; for example with table [-2, 0, 1, -3, 2] and
        // position 3 (a separator) no branch matches and mInitialId is returned, while position 4
        // returns the _id of cursor row 2.
        long ret = mInitialId;
        if (mSelectedPosition >= 0 && mSelectedPosition < mIndexTable.size()) {
            int selectedIndex = mIndexTable.get(mSelectedPosition);
            if (selectedIndex == INDEX_MOVIES_HOME) {
                ret = getMoviesHomeId();
            } else if (selectedIndex >= 0) {
                if (mCursor != null && mCursor.moveToPosition(selectedIndex)) {
                    ret = mCursor.getLong(mCursor.getColumnIndex("_id"));
                }
            }
        }
        return ret;
    }

    /**
     * Sets an category id by parameter "id" to mListView.
     *
     * @param id Category id.
     */
    public void setSelectedId(long id) {
        // While no cursor exists, the id is only stored; otherwise the cursor is scanned for the
        // matching _id and its row index is mapped back to a list position.
        if (mCursor == null) {
            mInitialId = id;
        } else if (id != getSelectedId()) {
            if (id == getMoviesHomeId()) {
                setSelectedPositionToDefault();
            } else {
                if (mCursor.moveToFirst()) {
                    for (int i = 0; i < mCursor.getCount(); i++) {
                        if (id == mCursor.getLong(mCursor.getColumnIndex("_id"))) {
                            // The int is boxed, so this finds the list position holding cursor row
                            // i; a miss gives -1, which setSelectedPosition ignores.
                            int position = mIndexTable.indexOf(i);
                            setSelectedPosition(position);
                            break;
                        }
                        mCursor.moveToNext();
                    }
                }
            }
        }
    }

    /**
     * Set a category position to mListView.
     *
     * @param position Category position.
     */
    public void setSelectedPosition(int position) {
        // Negative values, such as -1 from indexOf, leave the current checked row and
        // mSelectedPosition unchanged.
        if (position < 0) {
            // Ignore invalid position.
            return;
        }
        mSelectedPosition = position;
        mListView.setItemChecked(position, true);
    }

    /**
     * Set a category position to "Movies home".
     */
    public void setSelectedPositionToDefault() {
        // Gives -1 while the table is empty, which setSelectedPosition ignores.
        int position = mIndexTable.indexOf(INDEX_MOVIES_HOME);
        setSelectedPosition(position);
    }

    /**
     * Set mListView Focusable.
     *
     * @param focusable Boolean value.
     */
    public void setFocusable(boolean focusable) {
        mListView.setFocusable(focusable);
        if (focusable) {
            mListView.requestFocus();
        }
    }

    /**
     * Sets whether it is possible to perform transactions (invoke Intents) with
     * the drawers Activities.
     *
     * @param isAllowed If it is allowed to perform transactions
     */
    public void setTransactionAllowed(boolean isAllowed) {
        mIsTransactionAllowed = isAllowed;
    }

    @Override
    public int getViewTypeCount() {
        return NUM_OF_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the index table directly, so the position must be below getCount.
        final int index = mIndexTable.get(position);
        return index == INDEX_VU_ACCOUNT ? VIEW_TYPE_VU_ACCOUNT : VIEW_TYPE_OTHERS;
    }

    @Override
    public int getCount() {
        return mIndexTable.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified through view tags, not through items or ids, so the item is just the
        // position and every id is 0.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Not all items in the drawer are enabled.
     *
     * 1. VU account drawer (enabled only for the owner profile when the user is not signed in)
     * 2. Division line (never enabled)
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean ret = false;
        // Cursor rows and the home row are always clickable, even when setUpNormalView draws a
        // restricted row as disabled while offline.
        final int index = mIndexTable.get(position);
        if (index != INDEX_SEPARATOR) {
            if (index == INDEX_VU_ACCOUNT) {
                if (mIsOwnerProfile) {
                    ret = !mAccountMenuItem.isUserSignIn();
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only recycled views need the icon layout reset; a newly inflated row already has the
        // layout from its XML.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_row_drawer, null);
        } else {
            resetIconViewLayout(view);
        }
        if (view == null) {
            return null;
        }

        // Clearing both tags stops a view recycled from a cursor row from carrying its intent or
        // tracking data into another row.
        view.setTag(R.integer.tag_key_intent, null);
        view.setTag(R.integer.tag_key_track_event_info, null);

        if (getItemViewType(position) == VIEW_TYPE_VU_ACCOUNT) {
            mAccountMenuItem.setUpView(view);
            // The account row looks enabled only with a network connection, a ready item and the
            // owner profile, which is a different rule from the one isEnabled uses for clicking.
            final boolean isEnable =
                    mConnectedManagerWrapper.isNetworkConnected() && mAccountMenuItem.isReady()
                            && mIsOwnerProfile;
            final TextView textView = (TextView)view.findViewById(R.id.title);
            final TextView summaryView = (TextView)view.findViewById(R.id.summary);
            final ImageView iconView = (ImageView)view.findViewById(R.id.icon);
            setEnable(textView, summaryView, iconView, isEnable);
        } else {
            final int index = mIndexTable.get(position);
            if (index == INDEX_MOVIES_HOME) {
                setUpMoviesHomeView(view);
            } else if (index == INDEX_SEPARATOR) {
                setUpSeparatorView(view);
            } else {
                setUpNormalView(index, view);
            }
        }
        return view;
    }

    /**
     * Resets the imageView layout size according to the initialized values.
     *
     * @param view The view of the DrawerAdapter ListItem
     */
    private void resetIconViewLayout(View view) {
        final ImageView iconView = (ImageView)view.findViewById(R.id.icon);
        if (iconView != null) {
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (params != null) {
                params.width = mIconViewWidth;
                params.height = mIconViewHeight;
                iconView.setLayoutParams(params);
            }
            iconView.setAdjustViewBounds(false);
        }
    }

    /**
     * Swaps a cursor and its data set.
     *
     * @param cursor The {@link Cursor} containing the database query results
     */
    private void swapCursor(Cursor cursor) {
        // Observers are moved from the old cursor to the new one so that only the current cursor
        // triggers reloads and redraws.
        if (mCursor != null) {
            mCursor.unregisterContentObserver(mDrawerChangeObserver);
            mCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = cursor;
        if (mCursor != null) {
            mCursor.registerContentObserver(mDrawerChangeObserver);
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
        // The table is rebuilt before notifying so that getCount and getView match the new cursor.
        createIndexTable();
        notifyDataSetChanged();
    }

    /**
     * Create cursor position and view type.It defines view type and cursor
     * position according to current view position. CursorPosition is used for
     * inflating current drawer list item. mIndexTable structure is positive
     * integer value: indicates the position of drawer list in Database.
     * negative integer value: indicates view indexes which are not in Database.
     * {@link INDEX_VU_ACCOUNT} {@link INDEX_MOVIES_HOME} {@link INDEX_SEPARATOR}
     */
    private void createIndexTable() {
        // Read before clearing, because getSelectedId needs the table to turn the checked position
        // into an id.
        final long currentId = getSelectedId();
        mIndexTable.clear();
        if (mCursor != null) {
            if (mAccountMenuItem != null && mAccountMenuItem.isAccountEnable()) {
                mIndexTable.add(INDEX_VU_ACCOUNT);
                mIndexTable.add(INDEX_SEPARATOR);
            }
            // A separator is inserted whenever the group id changes.
            int currentTheme = 2;
            // The home row is the default selection: position 0 without the account row, or 2 with
            // the account row and its separator.
            int selectedPosition = mIndexTable.size();
            mIndexTable.add(INDEX_MOVIES_HOME);
            if (mCursor.moveToFirst()) {
                for (int i = 0; i < mCursor.getCount(); i++) {
                    final int theme =
                            mCursor.getInt(mCursor.getColumnIndex("group_id"));
                    if (theme != currentTheme) {
                        mIndexTable.add(INDEX_SEPARATOR);
                        currentTheme = theme;
                    }

                    final long id =
                            mCursor.getLong(mCursor.getColumnIndex("_id"));
                    // The row whose _id equals the previously selected id becomes checked; if no
                    // row matches, the home row stays selected.
                    if (id == currentId) {
                        selectedPosition = mIndexTable.size();
                    }
                    mIndexTable.add(i);
                    mCursor.moveToNext();
                }
            }
            // Applied even when the cursor is empty, which then checks the home row.
            setSelectedPosition(selectedPosition);
        }
    }

    /**
     * The home row has a fixed icon and title and shows categories; it sets no tracking tag, so
     * its click tracks a null bundle.
     */
    private void setUpMoviesHomeView(View view) {
        final View item = view.findViewById(R.id.drawer_item);
        item.setVisibility(View.VISIBLE);
        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.mv_drawer_movies_home_icn);
        final TextView title = (TextView)view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.mv_drawer_movies_home_txt);
        final TextView summary = (TextView)view.findViewById(R.id.summary);
        summary.setVisibility(View.GONE);
        setEnable(title, summary, icon, true);
        final View separator = view.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);
        final Intent intent = BrowserBundleHelper.createIntent(
                "com.sonyericsson.video.action.SHOW_CATEGORY", null,
                BrowserUris.Default.getCategoriesUri().toString(), null, null);
        view.setTag(R.integer.tag_key_intent, intent);
    }

    /**
     * The separator row shows only its divider; it keeps the null intent tag set in getView, and
     * isEnabled returns false for it.
     */
    private void setUpSeparatorView(View view) {
        final View item = view.findViewById(R.id.drawer_item);
        item.setVisibility(View.GONE);
        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        final TextView title = (TextView)view.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        final TextView summary = (TextView)view.findViewById(R.id.summary);
        summary.setVisibility(View.GONE);
        final View separator = view.findViewById(R.id.separator);
        separator.setVisibility(View.VISIBLE);
    }

    /**
     * Every cursor read below, including setTrackEventInfo, depends on the cursor staying at the
     * row moved to here. The icon is chosen in order: resource id (from the package of
     * component_name when given, else local), application icon package, image URI, and finally the
     * application icon of component_name's package.
     */
    private void setUpNormalView(int index, View view) {
        final View item = view.findViewById(R.id.drawer_item);
        item.setVisibility(View.VISIBLE);
        mCursor.moveToPosition(index);
        final boolean connectState =
                mConnectedManagerWrapper.isNetworkConnected();

        final int iconResId;
        final String appIconPkg;
        final ImageResource imageResource =
                ImageResource.createInstance(mCursor, "icon");
        if (imageResource != null) {
            iconResId = imageResource.getResourceId();
            appIconPkg = imageResource.getApplicationIcon();
        } else {
            // -1 marks a row that has no icon resource id.
            iconResId = -1;
            appIconPkg = null;
        }
        final String appIcon = mCursor.getString(
                mCursor.getColumnIndex("component_name"));
        final ImageView iconView = (ImageView)view.findViewById(R.id.icon);
        // Clears any tags the recycled icon view may still carry from earlier rows.
        iconView.setTag(null);
        iconView.setTag(R.integer.tag_key_intent, null);
        iconView.setTag(R.integer.tag_key_track_event_info, null);
        iconView.setImageDrawable(null);

        // A resource id combined with a component name is looked up in that component's package,
        // because the id belongs to that package's resources.
        if (iconResId != -1) {
            // Obtain icon from a foreign resource
            if (!TextUtils.isEmpty(appIcon)) {
                Drawable drawable = obtainForeignResourceIcon(mActivity, appIcon, iconResId);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setVisibility(View.VISIBLE);
                // load internal drawable
                iconView.setImageResource(iconResId);
            }
        } else if (!TextUtils.isEmpty(appIconPkg)) {
            // The icon is hidden when the package cannot be found, so the row keeps no blank space
            // for it.
            final Drawable drawer = obtainAppIconFromPackage(mActivity, appIconPkg);
            if (drawer != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawer);
            } else {
                iconView.setVisibility(View.GONE);
            }
        } else if (imageResource != null && !TextUtils.isEmpty(imageResource.getUri())) {
            // Uri icon case
            final int iconHeightSize = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.drawer_row_icon_size);
            final int padding = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.drawer_listitem_padding);
            // Uses the row's current width minus padding on both sides; a row that has not been
            // laid out yet has width 0, so with padding 16 the width is -32, and the height then
            // decides maxSize.
            final int iconWidthSize = view.getWidth() - padding * 2;
            setImageResourceToView(mActivity.getResources(), imageResource, iconView, iconWidthSize,
                    iconHeightSize);
        } else {
            Drawable drawable = null;
            if (!TextUtils.isEmpty(appIcon)) {
                drawable = obtainAppIconFromComponent(mActivity, appIcon);
            }
            if (drawable != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        final String titleString = mCursor.getString(
                mCursor.getColumnIndex("title"));
        final TextView title = (TextView)view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(titleString)) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleString);
        } else {
            title.setVisibility(View.GONE);
        }

        final TextView summary = (TextView)view.findViewById(R.id.summary);
        summary.setVisibility(View.GONE);
        // Rows flagged restricted_offline_access are drawn disabled while there is no network, but
        // they still accept clicks.
        if (isRestrictedOfflineAccess(mCursor)) {
            setEnable(title, summary, iconView, connectState);
        } else {
            setEnable(title, summary, iconView, true);
        }
        final View separator = view.findViewById(R.id.separator);
        separator.setVisibility(View.GONE);

        // The intent is rebuilt from the stored blob; when that fails, the tag stays null from
        // getView, and a click on the row does nothing.
        final byte[] blob = CursorHelper.getBlob(mCursor, "intent");
        IntentHolder intentHolder = IntentHolder.create(blob,
                mActivity.getClassLoader());
        if (intentHolder != null) {
            Intent intent = intentHolder.getIntent();
            view.setTag(R.integer.tag_key_intent, intent);
        }
        setTrackEventInfo(view);
    }

    /**
     * Sets an image resource to an imageView
     *
     * @param res Resource of imageView.
     * @param resourceModel Image resource.
     * @param imageView Image target.
     * @param width Image width.
     * @param height Image height.
     */
    private void setImageResourceToView(Resources res, ImageResource resourceModel,
            ImageView imageView, int width, int height) {
        // maxSize is the larger dimension capped at 500; for example width 600 and height 48 give
        // 500, and width 200 gives 200.
        ImageResourceHelper.setImageViewLayout(imageView, height, resourceModel);
        // Use the larger of width and height, capped at 500
        int maxSize = height >= width ? height : width;
        maxSize = maxSize > 500 ? 500 : maxSize;
        ImageResourceHelper.setImageToView(res, imageView, null, resourceModel,
                maxSize, maxSize, true, false);
    }

    /**
     * Check column item RESTRICTED_OFFLINE_ACCESS boolean value.
     *
     * @param cursor Cursor to be checked.
     * @return True if RESTRICTED_OFFLINE_ACCESS is true, otherwise false.
     */
    private boolean isRestrictedOfflineAccess(Cursor cursor) {
        // Any nonzero value in the column counts as restricted.
        final int ret = cursor.getInt(
                cursor.getColumnIndex("restricted_offline_access"));
        return ret != 0;
    }

    /**
     * Set a selected position to drawer list.
     *
     * @param position Position to be set.
     */
    private void setSelectedPositionIfNeeded(int position) {
        // Cursor rows of the library group become checked; other cursor rows and the account row
        // re-check mSelectedPosition so the previously checked row stays marked.
        final int index = mIndexTable.get(position);
        if (index >= 0) {
            mCursor.moveToPosition(index);
            final int theme = mCursor.getInt(mCursor.getColumnIndex("group_id"));
            if (theme == mActivity.getResources().getInteger(
                    R.integer.browser_preset_group_id_library)) {
                setSelectedPosition(position);
            } else {
                setSelectedPosition(mSelectedPosition);
            }
        } else if (index == INDEX_MOVIES_HOME) {
            setSelectedPositionToDefault();
        } else {
            setSelectedPosition(mSelectedPosition);
        }
    }

    /**
     * Set an enable/disable view for drawers.
     *
     * @param title TitleView.
     * @param summary Summary view.
     * @param iconView iconView.
     * @param isEnable True if enables, otherwise disables.
     */
    private void setEnable(TextView title, TextView summary, View iconView,
            boolean isEnable) {
        // Each view is null-checked because the account row passes views found by id in its
        // layout.
        if (title != null) {
            title.setEnabled(isEnable);
        }
        if (summary != null) {
            summary.setEnabled(isEnable);
            // Disabled summaries fade to 0.7 and disabled icons to 0.25, while the title only
            // changes its enabled state.
            summary.setAlpha(isEnable ? ALPHA_ENABLE : SUMMARY_ALPHA_DISABLE);
        }
        if (iconView != null) {
            iconView.setEnabled(isEnable);
            iconView.setAlpha(isEnable ? ALPHA_ENABLE : ICON_ALPHA_DISABLE);
        }
    }

    /**
     * Obtains the custom package resources to provide their custom drawable.
     *
     * @param context The {@link Context} to use
     * @param componentName The name of the class defining the activity in the
     *            package name
     * @param resId The id of the drawable in the resources
     * @return The Drawable from the foreign class, or null if none could be
     *         created
     */
    private Drawable obtainForeignResourceIcon(Context context, String componentName, int resId) {
        Drawable ret = null;
        // A malformed name makes unflattenFromString return null, so no drawable is loaded and the
        // caller shows an empty visible icon.
        ComponentName component = ComponentName.unflattenFromString(componentName);
        if (component != null) {
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(
                        component.getPackageName());
                ret = resources.getDrawable(resId);
            } catch (Resources.NotFoundException e) {
                Logger.w("Resource does not exist");
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("Class does not exist");
            }
        }
        return ret;
    }

    /**
     * Obtains the app icon from a package.
     *
     * @param context The {@link Context} to use
     * @param packageName The package name in which the icon is set
     */
    private Drawable obtainAppIconFromPackage(Context context, String packageName) {
        // A missing package is logged and gives null, which makes the caller hide the icon.
        Drawable drawer = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                final Drawable appIcon =
                        context.getPackageManager().getApplicationIcon(packageName);
                if (appIcon != null) {
                    drawer = scaleDrawerIconSize(appIcon);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.w("Class does not exist");
            }
        }
        return drawer;
    }

    /**
     * Obtains the app icon from a component name.
     *
     * @param context The {@link Context} to use
     * @param componentName The component name
     */
    private Drawable obtainAppIconFromComponent(Context context, String componentName) {
        // A component name that cannot be parsed gives null, so the caller hides the icon.
        final ComponentName component = ComponentName.unflattenFromString(componentName);
        return component == null ? null : obtainAppIconFromPackage(context,
                component.getPackageName());
    }

    /**
     * Scales the drawable size to the drawer icon size.
     *
     * @param drawable The drawable
     * @return The scaled drawable
     */
    private Drawable scaleDrawerIconSize(Drawable drawable) {
        // The app icon is scaled to the smaller scaled size and centred in a square of the icon
        // size; for example icon size 48 and scaled size 36 give offsets of (48 - 36) / 2 = 6 on
        // each axis.
        final int iconSize = mActivity.getResources().getDimensionPixelSize(
                R.dimen.drawer_row_icon_size);
        final int scaledIconSize = mActivity.getResources().getDimensionPixelSize(
                R.dimen.drawer_row_icon_scaled_size);
        // A BitmapDrawable supplies its bitmap directly; any other drawable type is drawn into a
        // bitmap first.
        final Bitmap source;
        if (drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable)drawable).getBitmap();
        } else {
            // A drawable that is not a bitmap is drawn straight at the scaled size, so the scaling
            // step below keeps its size.
            source = Bitmap.createBitmap(scaledIconSize, scaledIconSize, Bitmap.Config.ARGB_8888);
            final Canvas sourceCanvas = new Canvas(source);
            drawable.setBounds(0, 0, scaledIconSize, scaledIconSize);
            drawable.draw(sourceCanvas);
        }
        Bitmap scaledIcon = Bitmap.createScaledBitmap(
                source, scaledIconSize, scaledIconSize, true);
        Bitmap combinedBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        final int startX = (combinedBitmap.getWidth() - scaledIcon.getWidth()) / 2;
        final int startY = (combinedBitmap.getHeight() - scaledIcon.getHeight()) / 2;
        canvas.drawBitmap(scaledIcon, startX, startY, null);
        return new BitmapDrawable(mActivity.getResources(), combinedBitmap);
    }

    /**
     * Resource value that getSelectedId and setSelectedId use as the id of the home row.
     */
    private int getMoviesHomeId() {
        return mActivity.getResources().getInteger(R.integer.browser_preset_id_home_group);
    }

    /**
     * A non-empty tracking action gets the drawer category as its event type; the bundle is stored
     * even when null, which clears any earlier tracking tag.
     */
    private void setTrackEventInfo(View view) {
        final byte[] blob = CursorHelper.getBlob(mCursor, "track_event_info");
        Bundle bundle = BrowserBundleHelper.createBundleFromByteArray(blob);
        if (bundle != null) {
            final String action = bundle.getString("bundle_key_track_event_action");
            if (!TextUtils.isEmpty(action)) {
                bundle.putString("bundle_key_track_event_type",
                        mActivity.getString(R.string.category_drawer));
            }
        }
        view.setTag(R.integer.tag_key_track_event_info, bundle);
    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerSliding(boolean opened, float slideOffset) {
        // Transactions are checked again because they may have been turned off between the click
        // and the close.
        if (mClickedIntent != null && mIsTransactionAllowed
                && slideOffset <= INVOKE_INTENT_SLIDE_THRESHOLD) {
            invokeIntent(mClickedIntent, mClickedPosition);
            // Cleared after starting so later slide events during the same close do not start the
            // intent again.
            mClickedIntent = null;
        }
    }

    @Override
    public void onDrawerClosed() {
    }

    private void invokeIntent(Intent intent, int position) {
        // A successful start updates the checked row by group; a refused start re-checks the
        // previous row so the list does not keep the clicked row checked.
        final boolean isStarted = mIntentHandler.start(mActivity, intent);
        if (isStarted) {
            setSelectedPositionIfNeeded(position);
        } else {
            setSelectedPosition(mSelectedPosition);
        }
    }

    /**
     * Reacts to content changes of the current cursor by restarting the loader; the new cursor
     * then comes back through onLoadFinished and swapCursor.
     */
    private class DrawerChangeObserver extends ContentObserver {
        public DrawerChangeObserver() {
            // A Handler made without arguments uses the Looper of the thread that creates the
            // adapter, so onChange runs on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mLoaderId != -1) {
                mLoaderManagerWrapper.restartLoader(mLoaderId, null, mLoaderCallbacks);
            }
        }
    }

}
