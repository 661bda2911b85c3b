/*
 * Loads button rows for the detail screen from a content Uri and shows them as one list row that
 * holds the whole group of buttons. init starts a cursor loader through the wrapper and keeps its
 * id. When loading finishes, each cursor row becomes a DetailButtonInfo, the data is marked loaded
 * and the built layout is marked stale, and the base adapter is notified. getView shows a loading
 * placeholder until then, and afterwards passes the list to DetailButtonsLayout once per load.
 * destroy releases the loader by the stored id, so it only has an effect after init.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.details.provider.DetailButtonInfo;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.widget.BrowserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * adapter for Detail Button List.
 */
public class DetailButtonsAdapter extends BrowserAdapter {
    private boolean DEBUG = false;
    private final Activity mActivity;
    private final LayoutInflater mInflater;
    private final PlayerTransitionManager mTransitionManager;
    private final Uri mUri;
    /**
     * Filled by onLoadFinished and read by getCount and initButtonsLayout. It is cleared only when
     * a new cursor has at least one row, so an empty result leaves the earlier entries in place.
     */
    private final List<DetailButtonInfo> mButtonInfoList = new ArrayList<DetailButtonInfo>();
    /**
     * Becomes true once the current list has been pushed into DetailButtonsLayout. Each load
     * resets it, so the next getView rebuilds the buttons.
     */
    private boolean mIsInitializedLayout;
    /**
     * Size of the list at the last build; comparing it with the current size decides whether the
     * buttons fade in.
     */
    private int mInflatedButtonCount;
    private final LoaderManagerWrapper mLoaderManager;
    /**
     * -1 means no loader is held; init sets it and destroy puts it back.
     */
    private int mLoaderId = -1;
    private WindowSizeChangeNotifier mWindowSizeChangeNotifier;
    /**
     * Stays false until the first load finishes; it switches getView from the loading view to the
     * buttons and changes what getCount reports.
     */
    private boolean mIsLoaded;
    private final int mBGColorShadow;

    /**
     * Creates a new instance.
     * @param activity Activity instance.
     * @param transitionManager PlayerTransitionManager instance.
     * @param uri Uri for detail buttons data.
     * @param loaderManager LoaderManagerWrapper
     * @param notifier WindowSizeChangeNotifier instance
     */
    public DetailButtonsAdapter(final Activity activity,
            final PlayerTransitionManager transitionManager,
            final Uri uri,
            final LoaderManagerWrapper loaderManager,
            final WindowSizeChangeNotifier notifier) {
        super(activity);
        if (activity == null
                || transitionManager == null
                || uri == null
                || loaderManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mTransitionManager = transitionManager;
        mUri = uri;
        mLoaderManager = loaderManager;
        mWindowSizeChangeNotifier = notifier;
        // A missing color resource throws NotFoundException, so the shadow color falls back to 0,
        // which is fully transparent.
        int colorBG = 0;
        try {
            colorBG = ResourceUtils.getColor(mActivity, R.color.detail_background_shadow);
        } catch (Resources.NotFoundException e) {
            // failsafe
        }
        mBGColorShadow = colorBG;
    }

    @Override
    public void init() {
        if (DEBUG) {
            Logger.d("init");
        }
        // The id returned by the wrapper is the only handle destroy has on this loader.
        mLoaderId = mLoaderManager.initLoader(null, new ButtonLoaderCallbacks());
    }

    @Override
    public void destroy() {
        if (DEBUG) {
            Logger.d("destroy");
        }
        // This guard makes destroy do nothing before init or when called a second time.
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
    }

    /**
     * Does nothing as generating view in getView().
     */
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Nothing to do.
    }

    /**
     * Returns null as generating view in getView().
     */
    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }

    /**
     * number of columns should be one because this is a group of buttons.
     */
    @Override
    public int getNumOfColumns() {
        return 1;
    }

    /**
     * create and return row view.
     */
    @Override
    public View getRowView(final LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    /**
     * Returns row item count.
     * Returns zero if data is loaded and contents are 0, otherwise returning 1.
     */
    @Override
    public int getCount() {
        // Before loading it returns 1 so the loading row is shown. After a load with no buttons it
        // returns 0 and the row disappears. After a load with 3 buttons it still returns 1,
        // because all the buttons share one row.
        return (mIsLoaded && mButtonInfoList.size() <= 0) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(final int position) {
        // The row is only a container, so the list never treats it as a selectable item.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns a view with state of it is loading or not.
     * If it is loading, shows loading view.
     */
    @Override
    public View getView(final int pos, final View view, final ViewGroup viewGroup) {
        // A recycled view is reused. A new one is inflated only when none is passed in.
        View convertView = view;
        if (convertView == null) {
            convertView =
                    mInflater.inflate(R.layout.detail_buttons_layout, viewGroup, false);
        }
        if (convertView != null) {
            if (!mIsLoaded) {
                showLoadingView(convertView);
            } else if (!mIsInitializedLayout) {
                initButtonsLayout(convertView);
            }
        }
        return convertView;
    }

    @Override
    public LinearLayout findContainer(final View rowView) {
        return (LinearLayout)rowView.findViewById(R.id.item_container);
    }

    /**
     * Hides the buttons and shows the loading view on the shadow color, without its text.
     */
    private void showLoadingView(final View view) {
        View buttonLayout = view.findViewById(R.id.buttonslayout);
        setVisibility(buttonLayout, View.GONE);
        View loadingView = view.findViewById(R.id.loading_videos);
        loadingView.setBackgroundColor(mBGColorShadow);
        View loadingText = loadingView.findViewById(R.id.loading_videos_text);
        setVisibility(loadingText, View.GONE);
        setVisibility(loadingView, View.VISIBLE);
    }

    private void initButtonsLayout(final View view) {
        if (mButtonInfoList.size() > 0) {
            // Example: the first load goes from 0 to 2 buttons and animates; a reload that again
            // yields 2 buttons does not.
            boolean isAnim = (mInflatedButtonCount != mButtonInfoList.size());
            DetailButtonsLayout detaillayout = (DetailButtonsLayout)view.findViewById(
                    R.id.buttonslayout);
            // setupButtons appends inflated children, so the old buttons are removed first;
            // without this each load would duplicate them.
            detaillayout.removeAllViews();
            detaillayout.init(mActivity,
                    mButtonInfoList,
                    mTransitionManager,
                    isAnim,
                    mWindowSizeChangeNotifier);
            setVisibility(detaillayout, View.VISIBLE);
            mInflatedButtonCount = mButtonInfoList.size();
            mIsInitializedLayout = true;
        }
        // The loading view is hidden whether or not any buttons were built.
        View loadingView = view.findViewById(R.id.loading_videos);
        setVisibility(loadingView, View.GONE);
    }

    /**
     * Null views are tolerated, and visibility is only set when it actually changes.
     */
    private void setVisibility(final View view, final int visibility) {
        if (view != null
                && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
    private class ButtonLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
            // Queries the whole Uri with no projection, selection, arguments or sort order.
            return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            // This is set before parsing, so a null or empty cursor still ends the loading state.
            mIsLoaded = true;
            if (data != null && data.moveToFirst()) {
                mButtonInfoList.clear();
                mIsInitializedLayout = false;
                do {
                    ImageResource icon = ImageResource.createInstance(data,
                            "icon");
                    String title = CursorHelper.getString(data,
                            "title");
                    String subTitle = CursorHelper.getString(data,
                            "sub_text");
                    byte[] blob = CursorHelper.getBlob(data,
                            "action_intent");
                    // The third argument, 0, is passed as the fallback background color.
                    int colorBackground = CursorHelper.getInt(data,
                            "background_color", 0);

                    // The Intent is rebuilt from the stored blob. When no holder can be created
                    // the intent is null, and the button is still added.
                    IntentHolder intentHolder = IntentHolder.create(blob, null);
                    Intent intent = intentHolder != null ? intentHolder.getIntent() : null;

                    DetailButtonInfo info = new DetailButtonInfo.Builder(
                            icon, title, subTitle, intent)
                            .setBGColor(colorBackground)
                            .build();
                    mButtonInfoList.add(info);
                } while (data.moveToNext());
            }
            // The base adapter is notified in every case, including a null cursor.
            notifyLoadFinished();
        }

        /**
         * The list holds parsed values and no cursor references, so nothing has to be dropped when
         * the loader resets.
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // No action here.
        }
    }
}
