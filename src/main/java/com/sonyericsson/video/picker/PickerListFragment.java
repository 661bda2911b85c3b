/*
 * Lists videos from external storage, newest first, and when one is tapped returns its content URI
 * as the hosting activity's result and finishes the activity. onCreateView checks the permissions
 * requested under code 3. If all are granted it calls init directly; otherwise the request result
 * reaches StoragePermissionListener, which calls init on grant or shows the deny dialog. init
 * attaches the adapter and starts loader 0, whose query comes from onCreateLoader through
 * CursorLoaderFactory. onLoadFinished then hands the cursor to the adapter and toggles the loading
 * and empty views.
 */
package com.sonyericsson.video.picker;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.security.IPermissionListener;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;

public class PickerListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static Fragment newInstance() {
        return new PickerListFragment();
    }

    /**
     * Stays null until init runs, which happens only after the permissions are granted.
     */
    private SimpleVideoCursorAdapter mSimpleVideoAdapter;

    /* Constants */
    private static final String[] VIDEO_ITEM_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED
        };

    private View mNoVideos;

    private View mLoadingView;

    private final StoragePermissionListener mStoragePermissionListener
            = new StoragePermissionListener();

    private PermissionManager mPermissionManager;

    /**
     * Kept from onCreateView so onListItemClick can set the result and finish the activity.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        View rootView = inflater.inflate(R.layout.picker_layout, null);
        mLoadingView = rootView.findViewById(R.id.loading_videos);
        mNoVideos = rootView.findViewById(R.id.no_videos);
        mPermissionManager = PermissionManagerAccessable.Accessor.get(mActivity);
        PermissionManager.ResultList resultList
                = mPermissionManager.checkPermissions(3);
        if (!resultList.isAllGranted()) {
            mPermissionManager.requestPermissions(3, mStoragePermissionListener);
        } else {
            init();
        }
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Excludes rows of one MIME type and sorts by modification time, newest first. The
        // projection supplies the columns the adapter reads, including _ID, which the list uses as
        // each row's id.
        String itemSelection = MediaStore.Video.Media.MIME_TYPE
                + " <> 'video/vnd.sony.mnv'";
        return CursorLoaderFactory.createNewCursorLoader(getActivity(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_ITEM_PROJECTION,
                itemSelection,
                null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Runs on every load, so the loading view hides even when the cursor is null. With a null
        // or zero-row cursor, nbWorkDisplayed stays 0 and the empty-state view is shown.
        mLoadingView.setVisibility(View.GONE);
        int nbWorkDisplayed = 0;
        if (data != null) {
            mSimpleVideoAdapter.swapCursor(data);
            nbWorkDisplayed = data.getCount();
        }
        if (nbWorkDisplayed < 1) {
            mNoVideos.setVisibility(View.VISIBLE);
        } else {
            mNoVideos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent returnIntent = new Intent();
        // id is the row's _ID value, so a row with id 42 yields the external video content URI
        // with "/42" appended.
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(id));
        returnIntent.setData(uri);
        mActivity.setResult(Activity.RESULT_OK, returnIntent);
        mActivity.finish();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // The adapter is null if init never ran, for example when the permissions were denied.
        if (mSimpleVideoAdapter != null) {
            mSimpleVideoAdapter.swapCursor(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the adapter's thumbnail worker thread and evicts its cached bitmaps once the view
        // is gone.
        if (mSimpleVideoAdapter != null) {
            mSimpleVideoAdapter.onDestroy();
        }
    }

    /**
     * Handle storage permission result.
     */
    private class StoragePermissionListener implements IPermissionListener {
        @Override
        public void onPermissionResult(PermissionManager.ResultList results) {
            if (!results.isAllGranted()) {
                mPermissionManager.showDenyRequiredDialog(3, true);
            } else {
                init();
            }

        }
    }

    private void init() {
        // The adapter gets the application context, which it also passes on to its thumbnail
        // cache.
        mSimpleVideoAdapter = new SimpleVideoCursorAdapter(getActivity().getApplicationContext());
        setListAdapter(mSimpleVideoAdapter);
        // Loader 0 takes no arguments. The loader manager reuses an existing loader with this id,
        // so onCreateLoader runs only when none exists yet.
        getLoaderManager().initLoader(0, null, this);
    }

}
