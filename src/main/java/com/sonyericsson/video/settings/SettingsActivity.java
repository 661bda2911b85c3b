/*
 * Hosts settings fragments under a toolbar action bar and exposes its helpers (transition manager,
 * VU service client, action bar wrapper and permission manager) through accessor interfaces.
 * onCreate sets up the toolbar, which creates the ActionBarWrapper, then builds a
 * SettingsTransitionManager over the fragment container and starts it with the launching intent.
 * The system back key and the toolbar home button both go through popBackStack, which lets the top
 * back-stack fragment consume the event first. onDestroy clears the helpers, so accessors called
 * afterwards return null, except the permission manager, which lives as long as the activity
 * object.
 */
package com.sonyericsson.video.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.Backable;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.FragmentController;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.security.PermissionManager;
import com.sonyericsson.video.security.PermissionManagerAccessable;
import com.sonyericsson.video.vu.VUServiceClient;
import com.sonyericsson.video.vu.VUServiceClientAccessible;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

/**
 * Show setting fragments.
 */
public class SettingsActivity extends AppCompatActivity
        implements SettingsTransitionManagerAccessible, VUServiceClientAccessible,
        ActionBarWrapper.IActionBarWrapperAccessible, PermissionManagerAccessable {

    /**
     * Created when the activity object is constructed, so it exists before onCreate;
     * onRequestPermissionsResult forwards every permission result to it.
     */
    private final PermissionManager mPermissionManager = new PermissionManager(this);

    private SettingsTransitionManager mTransitionManager;
    private VUServiceClient mVUServiceClient;
    private ActionBarWrapper mActionBarWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setupToolBar();
        Intent intent = getIntent();
        // The service client is created and initialized before the transition manager starts, so
        // it is ready when the first fragment is brought up.
        mTransitionManager = new SettingsTransitionManager(R.id.fragment_container);
        mVUServiceClient = new VUServiceClient(this);
        mVUServiceClient.init();
        mTransitionManager.start(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTransitionManager = null;
        // The client is destroyed once and then nulled, so getVUServiceClient afterwards returns
        // null rather than a destroyed client.
        if (mVUServiceClient != null) {
            mVUServiceClient.destroy();
            mVUServiceClient = null;
        }
        mActionBarWrapper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home is always reported as handled, even when popBackStack ends up finishing the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public SettingsTransitionManager getSettingsTransitionManager() {
        return mTransitionManager;
    }

    @Override
    public VUServiceClient getVUServiceClient() {
        return mVUServiceClient;
    }

    @Override
    public void onBackPressed() {
        popBackStack();
    }

    @Override
    public ActionBarWrapper getActionBarWrapper() {
        return mActionBarWrapper;
    }

    /**
     * Setup toolbar.
     */
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final View rootView = findViewById(R.id.fragment_container);
        SystemUiVisibilitySetter.set(this, rootView, false);

        WindowUtils.adjustPaddingEndForNavibar(rootView, this);
        WindowUtils.adjustPaddingBottomForNavibar(rootView, this);

        // Created after setSupportActionBar has installed the toolbar, and before the wrapper's
        // own setup calls that follow.
        mActionBarWrapper = new ActionBarWrapper(this, R.id.main_content,
                R.style.MoviesActionBarTitleText);
        mActionBarWrapper.showBackgroundColorWithoutAnimation(this);
        mActionBarWrapper.setHomeAsUpIndicatorResource(null, null);
        mActionBarWrapper.setDisplayHomeAsUpEnabled(true, null);

        // On Lollipop and later the status bar gets the overlay color and the navigation bar
        // black; older versions set bar visibility instead.
        if (DeviceProperty.isLollipopOrLater()) {
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(this,
                    ResourceUtils.getColor(this, R.color.status_bar_overlay_color), Color.BLACK);
        } else {
            SystemUiVisibilitySetter.setNavibarAndStatusBarVisibility(this, rootView, true, false);
        }
    }
    /**
     * If the top back-stack fragment implements Backable and back() returns true, nothing else
     * happens. Otherwise, with entries on the back stack, only the top entry is popped, because
     * the null name and 0 flags pop a single state; with an empty stack the activity finishes. For
     * example, one entry whose fragment is not Backable is popped, and a second press then
     * finishes the activity.
     */
    private void popBackStack() {
        FragmentManager fm = getFragmentManager();
        Fragment topFragment = FragmentController.getTopFragmentFromBackStack(fm);
        if (topFragment instanceof Backable) {
            boolean ret = ((Backable) topFragment).back();
            if (ret) {
                return;
            }
        }
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack(null, 0);
        } else {
            finish();
        }
    }

    @Override
    public PermissionManager getPermissionManager() {
        return mPermissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
