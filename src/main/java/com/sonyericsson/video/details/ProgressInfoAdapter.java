/*
 * Shows a single progress row on a detail screen, fed from two sources. The first is a
 * ProgressInfo held by the DetailModel; the fallback is one row loaded through a cursor loader
 * from the detail URI. The constructor hooks the model's change and load-finished listeners.
 * init() starts the loader and registers a local receiver for the download-dialog-canceled action,
 * and destroy() undoes both and detaches the change listener. Change events are routed by data
 * name to one setter on the current ProgressInfoLayout, while load-finished events rebind the
 * whole layout.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.LoaderManagerWrapper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.SafeCursorLoader;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.widget.BrowserAdapter;

/**
 * ProgressInfo adapter.
 */
public class ProgressInfoAdapter extends BrowserAdapter {
    private final LoaderManagerWrapper mLoaderManager;
    private final PlayerTransitionManager mTransitionManager;
    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private final DetailModel mModel;
    private final Uri mUri;
    private ProgressInfoLayout mLayout;
    /**
     * -1 means no loader is running; destroy() only destroys a loader id of zero or more.
     */
    private int mLoaderId = -1;
    /**
     * Fields up to mBGColor hold the loader's row and are used only when the model has no
     * ProgressInfo.
     */
    private int mProgressSize;
    private int mTotalSize;
    private String mProgressTitle;
    private Intent mActionIntent;
    private Intent mSubActionIntent;
    private int mBGColor;

    /**
     * Cancels the layout's progress only once a layout exists.
     */
    private final BroadcastReceiver mDialogCanceledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && mLayout != null) {
                String action = intent.getAction();
                if ("com.sonyericsson.video.action.DOWNLOAD_DIALOG_CANCELED".equals(action)) {
                    mLayout.cancelProgress();
                }
            }
        }
    };
    /**
     * Each event re-reads the model's ProgressInfo; nothing happens while no layout has been
     * created or the model returns null.
     */
    private final DetailModel.OnChangeListener mOnChangeListener = new DetailModel.OnChangeListener() {
        @Override
        public void onChange(String dataName) {
            if (mLayout != null) {
                ProgressInfo info = mModel.getProgressInfo();
                if (info != null) {
                    if ("sub_action".equals(dataName)) {
                        mLayout.setSubActionIntent(info.getSubActionIntent());
                    } else if ("action".equals(dataName)) {
                        mLayout.setActionIntent(info.getActionIntent());
                    } else if ("prorgess_size".equals(dataName)) {
                        mLayout.setProgress(info.getProgressSize(), info.getTotalSize());
                    } else if ("error".equals(dataName)) {
                        mLayout.setErrorText(info.getErrorText());
                    }
                }
            }
        }
    };

    private final IProgressModel.OnLoadFinishedListener mDetailInfoLoadListener =
            new IProgressModel.OnLoadFinishedListener() {
        @Override
        public void onLoadFinished() {
            notifyLoadFinished();
        }
    };

    /**
     * Creates a new ProgressInfoAdapter.
     * @param activity the activity
     * @param model the detail model
     * @param uri the Detail URI
     * @param transitionManager the transition manager
     * @param loaderManager the loader manager
     */
    public ProgressInfoAdapter(Activity activity, DetailModel model, Uri uri,
            PlayerTransitionManager transitionManager, LoaderManagerWrapper loaderManager) {
        super(activity);
        if (activity == null || model == null || transitionManager == null
                || loaderManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }

        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mModel = model;
        // Listeners are attached here, before init(), so model events can arrive as soon as the
        // model starts.
        mModel.setOnChangeListener(mOnChangeListener);
        mModel.setProgressInfoLoadFinishListener(mDetailInfoLoadListener);
        mUri = uri;
        mTransitionManager = transitionManager;
        mLoaderManager = loaderManager;
    }

    @Override
    public void init() {
        mLoaderId = mLoaderManager.initLoader(null, new ProgressInfoLoaderCallbacks());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sonyericsson.video.action.DOWNLOAD_DIALOG_CANCELED");
        LocalBroadcastManager.getInstance(mActivity.getApplicationContext())
                .registerReceiver(mDialogCanceledReceiver, filter);
    }

    @Override
    public void destroy() {
        // The change listener is detached first so model events arriving after destroy no longer
        // reach the layout.
        mModel.setOnChangeListener(null);
        if (mLoaderId >= 0) {
            mLoaderManager.destroyLoader(mLoaderId);
            mLoaderId = -1;
        }
        LocalBroadcastManager.getInstance(mActivity.getApplicationContext())
                .unregisterReceiver(mDialogCanceledReceiver);
    }

    @Override
    public int getNumOfColumns() {
        return 1;
    }

    @Override
    public View getRowView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.listitem_row, null);
    }

    @Override
    public LinearLayout findContainer(View v) {
        return (LinearLayout)v.findViewById(R.id.item_container);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Example: before the loader finishes mTotalSize is 0, so with no model info there are 0 rows.
     * A total of 1000 or any non-null model info gives 1 row.
     */
    @Override
    public int getCount() {
        return mTotalSize <= 0 && mModel.getProgressInfo() == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout is bound right away; a recycled view is reused without rebinding, and if
        // the cast fails mLayout keeps its previous value.
        if (convertView == null) {
            mLayout = (ProgressInfoLayout)mInflater.inflate(
                    R.layout.detail_progress_info_layout, parent, false);
            bindView(mLayout);
        } else {
            try {
                mLayout = (ProgressInfoLayout)convertView;
            } catch (ClassCastException e) {
                Logger.e("Cannot cast to ProgressInfoLayout");
            }
        }
        return mLayout;
    }

    /**
     * With a layout present it is rebound directly; otherwise the base class is notified so the
     * list can create the row.
     */
    @Override
    public void notifyLoadFinished() {
        if (mLayout != null) {
            bindView(mLayout);
        } else {
            super.notifyLoadFinished();
        }
    }

    /**
     * The model's ProgressInfo takes precedence; the fallback is built from the loader fields, and
     * its intents are copied only when non-null.
     */
    private void bindView(ProgressInfoLayout layout) {
        ProgressInfo info = mModel.getProgressInfo();
        if (info == null) {
            info = new ProgressInfo(mProgressSize, mTotalSize, mProgressTitle, mBGColor);
            if (mActionIntent != null) {
                info.setActionIntent(mActionIntent);
            }
            if (mSubActionIntent != null) {
                info.setSubActionIntent(mSubActionIntent);
            }
        }
        layout.init(mActivity, info, mTransitionManager);
    }

    private class ProgressInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Loads the whole detail URI with no projection, selection or sort order.
            return new SafeCursorLoader(mActivity, mUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Only the first row is read; a null or empty cursor changes nothing and sends no
            // notification. Missing size and color columns default to -1.
            if (cursor != null && cursor.moveToFirst()) {
                mProgressSize = CursorHelper.getInt(
                        cursor, "prorgess_size", -1);
                mTotalSize = CursorHelper.getInt(
                        cursor, "total_size", -1);
                mProgressTitle = CursorHelper.getString(cursor, "title");

                mBGColor = CursorHelper.getInt(cursor, "background_color", -1);

                // Intents are decoded from blob columns; when a holder cannot be created the
                // previous intent is kept.
                IntentHolder actionHolder = IntentHolder.create(
                        CursorHelper.getBlob(cursor, "action"), null);
                if (actionHolder != null) {
                    mActionIntent = actionHolder.getIntent();
                }
                IntentHolder subActionHolder = IntentHolder.create(
                        CursorHelper.getBlob(cursor, "sub_action"), null);
                if (subActionHolder != null) {
                    mSubActionIntent = subActionHolder.getIntent();
                }
                notifyLoadFinished();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Do nothing
        }

    }
}
