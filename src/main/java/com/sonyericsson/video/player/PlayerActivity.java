/*
 * Hosts video playback. It rejects launch intents that carry no playable content, builds the
 * transition manager and fragment controller, and starts the player fragment unless one was
 * restored. It then connects the player service and the other helpers. Each lifecycle callback
 * forwards to these helpers behind null checks, because an invalid intent finishes the activity
 * before any of them exist. Storage permission state flows from checkPermissionStatus and the
 * permission listener into the service connection handler. Fragment-transaction flags on the
 * shutdown receiver and transition manager track whether instance state has been saved.
 */
package com.sonyericsson.video.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.bitmapmanager.BitmapManagerAccessor;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Config;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.playanywhere.MediaRouteManagerWrapper;
import com.sonyericsson.video.playanywhere.PlayAnywhereConnectionHandler;
import com.sonyericsson.video.player.service.VideoPlayerServiceConnectionHandler;
import com.sonyericsson.video.security.IPermissionListener;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.StoragePermissionChecker;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

/**
 * The video player activity.
 */
public class PlayerActivity extends AppCompatActivity
        implements PlayerServiceHandleable, PlayAnywhereHandleable, VUServiceClientAccessible,
                   PlayerTransitionManagerAccessible, OptionMenuInfoHolderAccessable,
                   MediaRouteManagerWrapperAccessable, ActionBarWrapper.IActionBarWrapperAccessible {

    private PlayerFragmentController mPlayerFragmentController;
    private PlayerTransitionManager mPlayerTransitionManager;
    private BitmapManagerAccessor mBitmapManagerAccessor;
    private OptionMenuInfoHolder mOptionMenuInfoHolder;
    private VideoPlayerServiceConnectionHandler mConnectionHandler;
    private VUServiceClient mVUServiceClient;
    private ShutdownBroadcastReceiver mShutdownBroadcastReceiver;
    private ActionBarWrapper mActionBarWrapper;
    private PermissionManager mPermissionManager;
    /**
     * Gates the permission request dialog: set true before the service connects, cleared once a
     * request is shown, re-armed only when a request result comes back empty, and cleared on
     * destroy.
     */
    private boolean mTriggerPermissionDialog;
    private final StoragePermissionListener mStoragePermissionListener = new StoragePermissionListener();

    @Override
    public PlayAnywhereConnectionHandler getPlayAnywhereConnectionHandler() {
        // Returns null until onCreate has built the controller, and again after onDestroy releases
        // it.
        return mPlayerFragmentController == null ? null :
                mPlayerFragmentController.getPlayAnywhereConnectionHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Config.logVersionName();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishing here leaves every helper field null, which is why later callbacks and getters
        // check for null.
        if (isInvalidIntent(intent)) {
            showToast(R.string.video_playback_error_generic_failure_txt);
            finish();
        } else {
            mPermissionManager = new PermissionManager(this);
            // Passing savedInstanceState lets the transition manager restore its state when the
            // activity is recreated.
            mPlayerTransitionManager = new PlayerTransitionManager(R.id.main_content,
                    savedInstanceState);
            mPlayerFragmentController = new PlayerFragmentController(this,
                    getFragmentManager(), mPlayerTransitionManager);
            mPlayerFragmentController.initPlayback(intent);

            setContentView(R.layout.video_activity);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            View rootView = findViewById(R.id.main_content);
            SystemUiVisibilitySetter.set(this, rootView, false);

            // A PlayerFragment restored by the FragmentManager after recreation is reused; only
            // when none exists is a new one started, with the intent flagged to check remote
            // playback and not to be added to the back stack.
            if (getPlayerFragment() == null) {
                mPlayerFragmentController.getIntent().putExtra(
                        "key_check_remote_playback", true);
                mPlayerFragmentController.getIntent().putExtra(
                        "key_add_to_back_stack", false);
                mPlayerTransitionManager.start(this, mPlayerFragmentController.getIntent());
            }

            mBitmapManagerAccessor = new BitmapManagerAccessor(this);
            mBitmapManagerAccessor.init();

            mOptionMenuInfoHolder = new OptionMenuInfoHolder(this);
            mOptionMenuInfoHolder.setType(OptionMenuInfoHolder.Type.Player);

            // connect service
            mTriggerPermissionDialog = true;
            mConnectionHandler = new VideoPlayerServiceConnectionHandler(this);
            // Permission status is pushed to the handler before connect(), with the dialog
            // suppressed here; only the call from onStart may show the request dialog.
            checkPermissionStatus(false);
            mConnectionHandler.connect();

            mVUServiceClient = new VUServiceClient(this);
            mVUServiceClient.init();

            mShutdownBroadcastReceiver = new ShutdownBroadcastReceiver(this);

            mActionBarWrapper = new ActionBarWrapper(this, R.id.main_content);

            // Status and navigation bar colours are only set on Lollipop or later, where the
            // platform supports changing them.
            if (DeviceProperty.isLollipopOrLater()) {
                SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(this,
                        Color.BLACK,
                        Color.BLACK);
            }
        }
    }

    /**
     * A null intent is invalid. Otherwise the intent is valid if its MIME type is DTCP-IP content,
     * if it carries a data URI, or if its action is START_DOWNLOAD. For example, a launch with no
     * data and any other action is rejected.
     */
    private boolean isInvalidIntent(Intent intent) {
        boolean isInvalid = true;
        if (intent != null) {
            String mimeType = intent.getType();
            if (VideoTypeChecker.isDtcpIpContent(mimeType)) {
                isInvalid = false;
            } else if (intent.getData() != null
                    || "com.sonyericsson.video.action.START_DOWNLOAD".equals(intent.getAction())) {
                isInvalid = false;
            }
        }

        return isInvalid;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onSaveInstanceState(outState);
        }
        // Once state is saved, committing fragment transactions throws IllegalStateException, so
        // the shutdown receiver and transition manager are told to hold off until onResume
        // re-enables them.
        if (mShutdownBroadcastReceiver != null) {
            mShutdownBroadcastReceiver.setFragmentTransactionAllowed(false);
        }
        if (mPlayerTransitionManager != null) {
            mPlayerTransitionManager.setIsSavedInstanceStateCalled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-allows the fragment transactions that onSaveInstanceState or onStop blocked.
        if (mShutdownBroadcastReceiver != null) {
            mShutdownBroadcastReceiver.setFragmentTransactionAllowed(true);
        }
        if (mPlayerTransitionManager != null) {
            mPlayerTransitionManager.setIsSavedInstanceStateCalled(false);
        }
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onResume();
        }

        // The bitmap manager is opened in onResume and closed in onPause, so it stays open only
        // while the activity is in the foreground.
        if (mBitmapManagerAccessor != null) {
            mBitmapManagerAccessor.open();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onPause();
        }
        if (mBitmapManagerAccessor != null) {
            mBitmapManagerAccessor.close();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start re-checks storage permission and, unlike the call in onCreate, may show the
        // request dialog if mTriggerPermissionDialog is still set.
        checkPermissionStatus(true);
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onStart();
        }
        if (mShutdownBroadcastReceiver != null) {
            mShutdownBroadcastReceiver.register();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPlayerFragmentController != null) {
            mPlayerFragmentController.onStop();
        }
        if (mShutdownBroadcastReceiver != null) {
            mShutdownBroadcastReceiver.setFragmentTransactionAllowed(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag keeps any later permission check from opening the request dialog.
        mTriggerPermissionDialog = false;
        if (mPlayerFragmentController != null) {
            // References are nulled after release, so the getters and the null checks in other
            // callbacks treat the activity as torn down.
            mPlayerFragmentController.finishPlayback();
            mPlayerFragmentController = null;
        }
        if (mBitmapManagerAccessor != null) {
            mBitmapManagerAccessor.destroy();
            mBitmapManagerAccessor = null;
        }
        mOptionMenuInfoHolder = null;
        if (null != mConnectionHandler) {
            mConnectionHandler.disconnect();
            mConnectionHandler = null;
        }
        if (mVUServiceClient != null) {
            mVUServiceClient.destroy();
        }
        if (mShutdownBroadcastReceiver != null) {
            mShutdownBroadcastReceiver.unregister();
            mShutdownBroadcastReceiver = null;
        }

        mActionBarWrapper = null;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mActionBarWrapper != null) {
            mActionBarWrapper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegate to super after delegating to fragment.
        return mPlayerFragmentController == null ? super.onKeyDown(keyCode, event) :
            ( mPlayerFragmentController.onKeyDown(keyCode, event)
                    || super.onKeyDown(keyCode, event) );
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same delegation order as onKeyDown.
        return mPlayerFragmentController == null ? super.onKeyUp(keyCode, event) :
            ( mPlayerFragmentController.onKeyUp(keyCode, event)
                    || super.onKeyUp(keyCode, event) );
    }


    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (108 == featureId) {
            // Do not open the options menu for the support action bar feature.
            return false;
        } else {
            return super.onMenuOpened(featureId, menu);
        }
    }

    @Override
    public OptionMenuInfoHolder getOptionMenuInfoHolder() {
        return mOptionMenuInfoHolder;
    }

    @Override
    public MediaRouteManagerWrapper getMediaRouteManagerWrapper() {
        return mPlayerFragmentController == null ? null :
                mPlayerFragmentController.getMediaRouteManagerWrapper();
    }

    @Override
    public VideoPlayerServiceConnectionHandler getServiceConnectionHandler() {
        return mConnectionHandler;
    }

    @Override
    public VUServiceClient getVUServiceClient() {
        return mVUServiceClient;
    }


    private void showToast(int resource) {
        // Built on the application context, so the toast is not tied to this activity, which
        // finishes right after showing it in onCreate.
        Toast.makeText(getApplicationContext(),
                getResources().getString(resource),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Instead of updating the running player, a new intent finishes this instance and starts a
        // fresh one, so onCreate validates and plays it from the start.
        finish();
        startActivity(intent);
    }

    private PlayerFragment getPlayerFragment() {
        // Null means no player fragment has been added or restored under this tag.
        return (PlayerFragment) getFragmentManager().findFragmentByTag(
                "PlayerFragment");
    }

    @Override
    public PlayerTransitionManager getPlayerTransitionManager() {
        return mPlayerTransitionManager;
    }

    @Override
    public ActionBarWrapper getActionBarWrapper() {
        return mActionBarWrapper;
    }

    /**
     * Does nothing when StoragePermissionChecker says the intent needs no storage permission.
     * Otherwise it reports the grant state to the service connection handler. When permission is
     * missing, it requests it only if isShowDialog is true and the dialog has not been triggered
     * yet. For example, onCreate passes false and only records the denial, while the first onStart
     * shows the dialog and clears the flag.
     */
    private void checkPermissionStatus(boolean isShowDialog) {
        // If permissions are already granted, notify the service it can proceed.
        // If permissions are not granted, request them.
        if (StoragePermissionChecker.isRequired(getIntent())) {
            PermissionManager.ResultList resultList = mPermissionManager.checkPermissions(3);
            if (!resultList.isAllGranted()) {
                mConnectionHandler.setPermissionStatus(false);
                if (mTriggerPermissionDialog && isShowDialog) {
                    mPermissionManager.requestPermissions(3, mStoragePermissionListener);
                    mTriggerPermissionDialog = false;
                }
            } else {
                mConnectionHandler.setPermissionStatus(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  {
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty permission or result arrays mean the request was interrupted, so the flag is
        // re-armed and the next onStart may ask again.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            mTriggerPermissionDialog = true;
        }
    }

    /**
     * Receives the outcome of the request made in checkPermissionStatus and reports it to the
     * service connection handler; on any denial it shows the required-permission dialog.
     */
    private class StoragePermissionListener implements IPermissionListener {
        StoragePermissionListener() {
        }
        @Override
        public void onPermissionResult(PermissionManager.ResultList resultList) {
            // set permission status to service
            mConnectionHandler.setPermissionStatus(resultList.isAllGranted());

            // show denied dialog when permission denied
            if (!resultList.isAllGranted()) {
                mPermissionManager.showDenyRequiredDialog(3, true);
            }
        }
    }
}
