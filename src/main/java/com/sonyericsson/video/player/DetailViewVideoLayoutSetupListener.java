/*
 * Reacts to the video surface being laid out in the detail view. It fits the player views to the
 * video size, shows the controls with a delayed hide when the caller asks for it, and lays out the
 * loading view from the video height. Each collaborator may be null; a null one is skipped, and
 * the other steps still run.
 */
package com.sonyericsson.video.player;

/**
 * Listener to listen setup surface view complete for Detail View.
 *
 */

class DetailViewVideoLayoutSetupListener implements OnVideoLayoutSetupListener {

    private final PlayerViewsController mPlayerViewsController;

    private final ShowHideController mShowHideController;

    private final LoadingViewController mLoadingViewController;

    DetailViewVideoLayoutSetupListener(PlayerViewsController playerViewsController,
            ShowHideController showHideController,
            LoadingViewController loadingViewController) {
        mPlayerViewsController = playerViewsController;
        mShowHideController = showHideController;
        mLoadingViewController = loadingViewController;
    }

    @Override
    public void onVideoLayoutSetup(int videoWidth, int videoHeight, boolean showController) {
        if (mPlayerViewsController != null) {
            mPlayerViewsController.fitScreenToDetailView(videoWidth, videoHeight);
        }
        if (showController && mShowHideController != null) {
            mShowHideController.showAndDelayedHide();
        }

        if (mLoadingViewController != null) {
            mLoadingViewController.setLayout(videoHeight);
        }
    }

}
