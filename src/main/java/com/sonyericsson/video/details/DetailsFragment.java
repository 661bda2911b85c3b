/*
 * Shows a detail screen for a video, contributor or VU item, picking how to build its view from
 * the DetailType and Uri that newInstance puts into the arguments. VIDEO and CONTRIBUTOR build a
 * DetailController from the Uri at once. Other types with a store-provider Uri build a VU
 * controller from product, file and download extras. Any other non-null Uri starts an asynchronous
 * VideoMetadataManager whose callback keeps metadata for the options menu. The controller is
 * released in onDestroyView, and on stop for VU Uris, then rebuilt on start or on an orientation
 * change.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.database.IVideoMetadataListener;
import com.sonyericsson.video.database.VideoMetadataManager;
import com.sonyericsson.video.metadata.MetadataSyncController;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.player.PlayerOptionMenuController;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.vu.VUStoreProviderHelper;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

/**
 * {@link Fragment} that is responsible for handling detail view.
 */
public class DetailsFragment extends Fragment implements IVideoMetadataListener {

    /**
     * Fragment tag.
     */
    public static final String FRAGMENT_TAG = "DetailsFragment";

    /**
     * Argument keys written into the caller's Bundle next to its own extras, so an extra already
     * stored under "uri" or "type" is overwritten.
     */
    private static final String BUNDLE_URI = "uri";
    private static final String BUNDLE_TYPE = "type";
    /**
     * Set in onAttach and cleared in onDetach. onCreate and the view setup depend on it being
     * non-null.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Read from the arguments in onCreate; decides which view path onCreateView, onStart, onStop
     * and onConfigurationChanged take.
     */
    private DetailType mType;
    private Uri mUri;
    /**
     * Created in onCreate, started in each onStart and destroyed in onDestroy.
     */
    private MetadataSyncController mMetadataSyncController;
    private PlayerOptionMenuController mOptionMenuController;
    /**
     * Built by initDetailView or initVUDetailView. It stays null on the metadata-only path or when
     * no PlayerTransitionManager is available.
     */
    private DetailController mDetailController;
    /**
     * Inflated wrapper that each DetailController is built on; a rebuilt controller reuses the
     * same root.
     */
    private ViewGroup mRootView;
    private VideoMetadataManager mVideoMetadataManager;
    /**
     * Filled only by onVideoMetadataCreated for non-contributor types, passed to menu selection,
     * and cleared in onDestroyView.
     */
    private VideoMetadata mVideoMetadata;
    /**
     * Last orientation seen; onConfigurationChanged rebuilds the view only when the new value
     * differs from it.
     */
    private int mOrientation;
    /**
     * Only the home action does anything, acting as a back press. The other callbacks are empty
     * because the detail screen has no player.
     */
    private final PlayerOptionMenuController.IOptionMenuActionListener mOptionMenuActionListener =
            new PlayerOptionMenuController.IOptionMenuActionListener() {
                @Override
                public void selectSoundSettings() {
                    //Nothing to do.
                }

                @Override
                public void onStreamSelected() {
                    //Nothing to do.
                }

                @Override
                public void onInfoSelected() {
                    //Nothing to do.
                }

                @Override
                public void onHqSelected() {
                    //Nothing to do.
                }

                @Override
                public void onHomeSelected() {
                    // The listener can still fire after onDetach, when mActivity is null.
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    }
                }

                @Override
                public void onFullScreenSelected() {
                    //Nothing to do.
                }
            };

    /**
     * Type of detail.
     */
    public enum DetailType {
        /**
         * Video detail.
         */
        VIDEO,
        /**
         * TV detail.
         */
        TV,
        /**
         * VU detail.
         */
        VU,
        /**
         * Contributor detail.
         */
        CONTRIBUTOR
    }

    /**
     * Create new instance of {@link DetailsFragment}.
     * @param uri Uri that is specified for detail.
     * @param args Extra information.
     * @param type type of details.
     * @return new instance of {@link DetailsFragment}.
     */
    public static Fragment newInstance(final Uri uri, final Bundle args,
            final DetailType type) {
        // When args is given, that Bundle itself is filled with the Uri and type, so the caller's
        // object is modified.
        Bundle values;
        if (args != null) {
            values = args;
        } else {
            values = new Bundle();
        }
        values.putParcelable(BUNDLE_URI, uri);
        values.putSerializable(BUNDLE_TYPE, type);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(values);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach running before onCreate, which the framework ensures, so mActivity is
        // set here.
        mContext = mActivity.getApplicationContext();
        String authority = VUStoreProviderHelper.getProviderAuthority(mActivity);
        mMetadataSyncController = new MetadataSyncController(mActivity, authority);
        // Type and Uri are read here, before onCreateView uses them to choose the view path.
        mType = (DetailType) getArguments().getSerializable(BUNDLE_TYPE);
        setHasOptionsMenu(true);
        mUri = getArguments().getParcelable(BUNDLE_URI);
        // Makes the status and navigation bars transparent on Lollipop and later;
        // changeStatusBarColor does nothing on earlier versions.
        changeStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // Inflated without a parent, so the container supplies no layout parameters; the fragment
        // manager attaches the returned view.
        mRootView = (ViewGroup) inflater.inflate(R.layout.details_fragment_wrapper, null);

        // Example: a VU type with a store-provider Uri skips the first two branches and builds the
        // VU view. A TV type with another Uri loads metadata only. A TV type with a null Uri loads
        // nothing.
        if (isEnableToShowDetail()) {
            initDetailView(mType);
        } else if (!isVUDetailUri(mUri)) {
            if (mUri != null) {
                // onCreateView can run again on the same instance, for example after a return from
                // the back stack, so any earlier manager is shut down before it is replaced.
                if (mVideoMetadataManager != null) {
                    mVideoMetadataManager.shutdown();
                }
                mVideoMetadataManager = new VideoMetadataManager(
                        mContext, mUri, null, this, mContext.getMainLooper(), true, true);
                // The result comes back through onVideoMetadataCreated on the main looper.
                mVideoMetadataManager.getMediaDataAsync(false);
            }
        } else {
            initVUDetailView();
        }

        mOrientation = getResources().getConfiguration().orientation;
        setActionBar(true);
        // The menu controller is made once per fragment instance; it survives view recreation and
        // is destroyed only in onDestroy.
        if (mOptionMenuController == null) {
            mOptionMenuController = new PlayerOptionMenuController(mActivity,
                    mOptionMenuActionListener);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        if (mDetailController != null) {
            mDetailController.release();
            mDetailController = null;
        }
        mVideoMetadata = null;
        // Removes the home-up button set in onCreateView.
        setActionBar(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mVideoMetadataManager != null) {
            mVideoMetadataManager.shutdown();
            mVideoMetadataManager = null;
        }
        if (mMetadataSyncController != null) {
            mMetadataSyncController.destroy();
            mMetadataSyncController = null;
        }
        if (mOptionMenuController != null) {
            mOptionMenuController.destroy();
            mOptionMenuController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Only on the VU path: rebuilds the controller that onStop released. Nothing is rebuilt if
        // none was created, for example because no PlayerTransitionManager was available.
        if (!isEnableToShowDetail() && isVUDetailUri(mUri) && mDetailController != null
                && mDetailController.isReleased()) {
            initVUDetailView();
        }
        if (mMetadataSyncController != null) {
            mMetadataSyncController.startSync();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Only VU controllers are released on stop; VIDEO and CONTRIBUTOR controllers are kept
        // until onDestroyView.
        if (!isEnableToShowDetail() && isVUDetailUri(mUri) && mDetailController != null) {
            mDetailController.release();
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            if (mDetailController != null) {
                // Rebuilds only when release reports true. Example: rotating from portrait to
                // landscape with a live controller releases it and builds a new one on the same
                // root view. With no controller, only mOrientation changes.
                boolean ret = mDetailController.release();
                if (ret) {
                    if (isEnableToShowDetail()) {
                        initDetailView(mType);
                    } else if (isVUDetailUri(mUri)) {
                        initVUDetailView();
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Re-applies the action bar setup each time the menu is created, in case it was changed
        // while another screen was shown.
        setActionBar(true);
        if (mOptionMenuController != null) {
            mOptionMenuController.onCreateOptionsMenu(menu);
            if (mType.equals(DetailType.CONTRIBUTOR)) {
                // Contributor screens use a different menu mode from the other detail types.
                mOptionMenuController.setMode(4);
            } else {
                mOptionMenuController.setMode(2);
            }
            mOptionMenuController.updateMenus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (mOptionMenuController == null) {
            return super.onOptionsItemSelected(item);
        }
        if (mType.equals(DetailType.CONTRIBUTOR)) {
            // Contributor screens pass no metadata, matching onVideoMetadataCreated, which never
            // stores any for them.
            return mOptionMenuController.onOptionsItemSelected(
                    item.getItemId(), null, false, 0);
        } else {
            return mOptionMenuController.onOptionsItemSelected(
                    item.getItemId(), mVideoMetadata, false, 0);
        }
    }

    @Override
    public void onVideoMetadataSet(final boolean success) {
        //Nothing to do.
    }

    @Override
    public void onVideoMetadataCreated(final VideoMetadata videoMetadata) {
        // Callbacks that arrive after onDestroy has cleared the manager are dropped, as are any
        // for contributors.
        if (!mType.equals(DetailType.CONTRIBUTOR) && mVideoMetadataManager != null) {
            mVideoMetadata = videoMetadata;
        }
    }

    private void initVUDetailView() {
        // Without a PlayerTransitionManager from the activity, no controller is created and the
        // root view stays empty.
        PlayerTransitionManager transition =
                PlayerTransitionManagerAccessible.Accessor.get(mActivity);
        if (transition != null) {
            // Product id, file id and download extras are read from the arguments, which
            // newInstance filled from the opening intent's extras.
            VUDetailInfoKey vuDetailInfoKey = new VUDetailInfoKey(
                    getArguments().getString("com.sonyericsson.video.extra.PRODUCT_ID"),
                    getArguments().getString("com.sonyericsson.video.extra.FILE_ID"),
                    null, getArguments().getBundle("DOWNLOAD_EXTRA"));
            mDetailController = DetailController.createVU(mActivity, transition, mRootView,
                    getLoaderManager(), vuDetailInfoKey);
        }
    }

    private void initDetailView(final DetailType type) {
        // A null Uri leaves mDetailController unset.
        if (mUri != null) {
            PlayerTransitionManager transition =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            if (transition != null) {
                mDetailController = DetailController.createDetail(mActivity, transition, mRootView,
                        getLoaderManager(), mUri, type);
            }
        }
    }

    /**
     * When true, enables home-up with a click handler that goes through the same back-press path
     * as the menu's home action. When false, home-up is turned off. The scroll position is reset
     * in both cases.
     */
    private void setActionBar(final boolean isActionBarVisible) {
        ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(mActivity);
        if (actionBarWrapper != null) {
            if (isActionBarVisible) {
                actionBarWrapper.setBackgroundColor(mActivity, false);
                View.OnClickListener homeClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        mOptionMenuActionListener.onHomeSelected();
                    }
                };
                actionBarWrapper.setDisplayHomeAsUpEnabled(true, homeClickListener);
                actionBarWrapper.setHomeAsUpIndicatorResource(null, null);
                actionBarWrapper.setTitle(null);
            } else {
                actionBarWrapper.setDisplayHomeAsUpEnabled(false, null);
            }
            actionBarWrapper.resetScrollPosition();
        }
    }

    private boolean isVUDetailUri(final Uri targetUri) {
        // A Uri matches when its authority equals either store-provider authority; a null Uri does
        // not match.
        return targetUri != null
                && ("com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider"
                        .equals(targetUri.getAuthority())
                || "com.sonyericsson.video.vuplugin.storeprovider.StoreProvider"
                        .equals(targetUri.getAuthority()));
    }

    private void changeStatusBarColor(final int color) {
        // Does nothing while detached or before Lollipop.
        if (mActivity != null && DeviceProperty.isLollipopOrLater()) {
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(
                    mActivity, color, color);
        }
    }

    private boolean isEnableToShowDetail() {
        // Only VIDEO and CONTRIBUTOR return true; TV, VU and a null type return false.
        if (DetailType.CONTRIBUTOR.equals(mType)
                || DetailType.VIDEO.equals(mType)) {
            return true;
        } else {
            return false;
        }
    }
}
