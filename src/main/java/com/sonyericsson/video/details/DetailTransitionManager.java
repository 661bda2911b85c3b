/*
 * Routes an intent to detail-screen work by its action string. Detail actions build a
 * DetailsFragment and hand it to the host through the FragmentTransactionCallback, and playback
 * actions go to the callback's startPlayback. Purchase, VU-detail and VU download actions go to a
 * VUTransitionManager, while DLNA download actions go to a starter or canceler created for that
 * call. Image dialog actions replace or dismiss an ImageDialogFragment found by tag. Any other
 * non-empty action is passed unchanged to Activity.startActivity.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.dlna.DlnaDownloadCanceler;
import com.sonyericsson.video.dlna.DlnaDownloadStarter;
import com.sonyericsson.video.player.PlayerIntentFactory;
import com.sonyericsson.video.settings.NetworkUsageDeniedDialogFragment;
import com.sonyericsson.video.vu.VUTransitionManager;

import java.util.ArrayList;

/**
 * Manager that is responsible for handling detail related transitions.
 */
public class DetailTransitionManager {

    /**
     * Supplied by the host and checked non-null in the constructor, so every handler below can use
     * it without a null check.
     */
    private final FragmentTransactionCallback mFragmentTransactionCallback;
    /**
     * One instance per manager, shared by the purchase, VU-detail, start-download and
     * cancel-download branches.
     */
    private final VUTransitionManager mVUTransitionManager = new VUTransitionManager();

    /**
     * Create a {@link DetailTransitionManager} instance.
     * @param fragmentTransactionCallback for fragment transaction.
     */
    public DetailTransitionManager(final FragmentTransactionCallback fragmentTransactionCallback) {
        if (fragmentTransactionCallback == null) {
            throw new IllegalArgumentException("Parameter is not allowed to be null.");
        }
        mFragmentTransactionCallback = fragmentTransactionCallback;
    }

    /**
     * Start the transition.
     * @param activity the activity.
     * @param intent the intent.
     * @return if the transition is started or not.
     */
    public boolean start(final Activity activity, final Intent intent) {
        if (activity == null || intent == null) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }
        // A missing action is reported through the return value rather than an exception; only
        // null arguments throw.
        String action = intent.getAction();
        // Stays true unless the action is empty or a DLNA download start reports failure. Every
        // other branch counts as started even when its handler does nothing, for example a
        // contributor intent without a data Uri.
        boolean result = true;
        if (TextUtils.isEmpty(action)) {
            Logger.e("Action is empty!");
            result = false;
        } else if ("com.sonyericsson.video.action.SHOW_VIDEO_DETAIL".equals(action)) {
            handleShowVideoDetail(activity, intent);
        } else if ("com.sonyericsson.video.action.SHOW_CONTRIBUTOR_DETAIL".equals(action)) {
            handleShowContributorDetail(activity, intent);
        } else if ("com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL".equals(action)
                || "com.sonyericsson.video.action.SHOW_VU_DETAIL_ABS".equals(action)
                || "com.sonyericsson.video.action.PROGRESSIVE_PLAYBACK_WITH_DETAIL"
                        .equals(action)) {
            handleStartVideoWithDetail(activity, intent);
        } else if ("com.sonyericsson.video.action.START_VU_PREVIEW_PLAYBACK_WITH_DETAIL"
                .equals(action)) {
            // A preview that carries a product id gets the detail screen with playback. Without
            // one, only playback starts, because showDetail is passed as false.
            if (hasProductId(intent)) {
                handleStartVideoWithDetail(activity, intent);
            } else {
                mFragmentTransactionCallback.startPlayback(activity, intent, false);
            }
        } else if ("com.sonyericsson.video.action.SWITCH_PLAYER_TO_DETAIL_ONLY".equals(action)) {
            handleSwitchPlayerToDetailOnly(activity, intent);
        } else if ("com.sonyericsson.video.action.SHOW_VU_DETAIL_WITHOUT_PREVIEW".equals(action)
                || "com.sonyericsson.video.action.SHOW_VU_DETAIL_AVAILABLE".equals(action)) {
            handleShowVUDetailWithoutPreviewIntent(activity, intent);
        } else if ("com.draratro.snei.vu.action.PURCHASE".equals(action)
                || "com.sonyericsson.video.action.START_VU_DETAIL".equals(action)) {
            mVUTransitionManager.start(activity, intent);
        } else if ("com.sonyericsson.video.action.START_DOWNLOAD".equals(action)) {
            handleStartDownloadIntent(activity, intent);
        } else if ("com.sonyericsson.video.action.CANCEL_DOWNLOAD".equals(action)) {
            // Cancel-download goes straight to the VU manager, unlike START_DOWNLOAD, which may
            // first put a VU detail screen in place.
            mVUTransitionManager.start(activity, intent);
        } else if ("com.sonyericsson.video.action.LOOKUP".equals(action)) {
            handleLookupIntent(activity, intent);
        } else if ("com.sonyericsson.video.action.SHOW_IMAGE_DIALOG".equals(action)) {
            handleShowImageDialogIntent(activity, intent);
        } else if ("com.sonyericsson.video.action.DLNA_START_DOWNLOAD".equals(action)) {
            // The only branch whose outcome can make start return false.
            result = handleDlnaStartDownload(activity, intent);
        } else if ("com.sonyericsson.video.action.DLNA_CANCEL_DOWNLOAD".equals(action)) {
            handleDlnaCancelDownload(activity, intent);
        } else if ("com.sonyericsson.video.action.DISMISS_IMAGE_DIALOG".equals(action)) {
            handleDismissImageDialogIntent(activity);
        } else {
            // Unrecognised actions are not treated as errors; the activity starts them as ordinary
            // intents and the result stays true.
            activity.startActivity(intent);
        }
        return result;
    }

    /**
     * When network usage has not been accepted, only the denial dialog is shown. Otherwise the
     * intent's data Uri is required. Extras are not passed on, so the fragment arguments hold only
     * the Uri and the type.
     */
    private void handleShowContributorDetail(final Activity activity, final Intent intent) {
        if (!UserSetting.getInstance(activity).isNetworkUsageAccepted()) {
            NetworkUsageDeniedDialogFragment.show(activity, null);
        } else {
            Uri uri = intent.getData();
            if (uri == null) {
                Logger.e("Invalid intent. Input contributor extra in the intent.");
                return;
            }
            Fragment fragment = DetailsFragment.newInstance(uri, null,
                    DetailsFragment.DetailType.CONTRIBUTOR);
            mFragmentTransactionCallback.replaceFragment(activity, fragment,
                    DetailsFragment.FRAGMENT_TAG, true, true);
        }
    }

    /**
     * The data Uri is not checked here. A VIDEO fragment with a null Uri builds no controller in
     * DetailsFragment.initDetailView, so its screen stays empty.
     */
    private void handleShowVideoDetail(final Activity activity, final Intent intent) {
        // The intent's extras Bundle becomes the fragment arguments, and newInstance writes the
        // Uri and type keys into that same Bundle.
        Fragment fragment = DetailsFragment
                .newInstance(intent.getData(), intent.getExtras(), DetailsFragment.DetailType.VIDEO);
        mFragmentTransactionCallback.replaceFragment(activity, fragment,
                DetailsFragment.FRAGMENT_TAG, true, false);
    }

    private void handleSwitchPlayerToDetailOnly(final Activity activity, final Intent intent) {
        // Pops the back stack and removes the player fragment before the detail is shown, so the
        // new VU detail replaces the player instead of stacking on it.
        mFragmentTransactionCallback.popAndRemoveFragment(activity, "PlayerFragment");
        String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        // A fresh intent is built from only the product id and title; any other extras on the
        // incoming intent are not carried to the detail screen.
        Intent detailIntent =
                PlayerIntentFactory.createVUDetailIntentWithoutPreview(activity, title, productId);
        handleShowVUDetailWithoutPreviewIntent(activity, detailIntent);
    }

    private void handleShowVUDetailWithoutPreviewIntent(final Activity activity,
            final Intent intent) {
        Fragment fragment =
                DetailsFragment.newInstance(intent.getData(), intent.getExtras(),
                        DetailsFragment.DetailType.VU);
        // Callers can suppress the back-stack entry with this extra; when it is absent the default
        // is true.
        boolean addToBackStack = intent.getBooleanExtra("key_add_to_back_stack", true);
        mFragmentTransactionCallback.replaceFragment(activity, fragment,
                DetailsFragment.FRAGMENT_TAG, addToBackStack, false);
    }

    /**
     * Makes sure a VU detail for the downloaded content is on screen, then hands the same intent
     * to VUTransitionManager. The detail fragment is replaced only when the visible one is not
     * already for this content id.
     */
    private void handleStartDownloadIntent(final Activity activity, final Intent intent) {
        String contentId = intent.getStringExtra("com.sonyericsson.video.extra.CONTENT_ID");
        if (TextUtils.isEmpty(contentId)) {
            // A missing or empty content id throws before any fragment is touched.
            throw new IllegalArgumentException("contentId should not be null.");
        }
        String visibleDetailContentId = null;
        DetailsFragment detailsFragment =
                (DetailsFragment) mFragmentTransactionCallback.findFragmentByTag(activity,
                        DetailsFragment.FRAGMENT_TAG);
        if (detailsFragment != null) {
            // DOWNLOAD_EXTRA comes from the intent extras that became the fragment arguments in
            // newInstance. A missing content id key yields "", which is handled the same as null.
            Bundle dlExtra = detailsFragment.getArguments().getBundle("DOWNLOAD_EXTRA");
            if (dlExtra != null) {
                visibleDetailContentId =
                        dlExtra.getString("com.sonyericsson.video.extra.CONTENT_ID", "");
            }
        }
        // Example: incoming id "A" with a visible detail for "A" keeps the current fragment. A
        // visible detail for "B", or no detail at all, gets a new VU detail built from this
        // intent.
        if (TextUtils.isEmpty(visibleDetailContentId) || !contentId.equals(visibleDetailContentId)) {
            handleShowVUDetailWithoutPreviewIntent(activity, intent);
        }
        // Runs in both cases, after any fragment replacement.
        mVUTransitionManager.start(activity, intent);
    }

    private void handleStartVideoWithDetail(final Activity activity, final Intent intent) {
        mFragmentTransactionCallback.startPlayback(activity, intent, true);
    }

    private boolean hasProductId(final Intent intent) {
        String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
        // A null and an empty product id both count as missing.
        return !TextUtils.isEmpty(productId);
    }

    private void handleLookupIntent(
            final Activity activity, final Intent intent) {
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // Setting the class loader lets the Bundle unmarshal the LookupStartInfo Parcelable.
            // An intent without extras is ignored, and extras without the key pass a null info to
            // LookupStarter.
            extra.setClassLoader(LookupStartInfo.class.getClassLoader());
            LookupStartInfo info = extra.getParcelable("lookup_start_info");
            LookupStarter.start(activity, info, mFragmentTransactionCallback);
        }
    }

    private void handleShowImageDialogIntent(final Activity activity, final Intent intent) {
        ImageDialogFragment dialogFragment =
                (ImageDialogFragment) mFragmentTransactionCallback.findFragmentByTag(activity,
                        "ImageDialogFragment");
        if (dialogFragment != null) {
            // Any dialog already under this tag is dismissed first, so a new one never stacks on
            // an old one. dismissAllowingStateLoss lets this run after the activity state is
            // saved.
            dialogFragment.dismissAllowingStateLoss();
        }
        ArrayList<String> imageUris = intent.getStringArrayListExtra("key_image_uris");
        // A null or empty list still dismisses the old dialog but shows nothing new.
        if (imageUris != null && !imageUris.isEmpty()) {
            dialogFragment = ImageDialogFragment.newInstance(imageUris);
            mFragmentTransactionCallback.showDialog(activity, dialogFragment,
                    "ImageDialogFragment");
        }
    }

    private boolean handleDlnaStartDownload(final Activity activity, final Intent intent) {
        // A new starter is made for each call; its boolean becomes the return value of start.
        DlnaDownloadStarter downloadStarter = new DlnaDownloadStarter(activity);
        return downloadStarter.startDownload(intent);
    }

    private void handleDlnaCancelDownload(final Activity activity, final Intent intent) {
        DlnaDownloadCanceler canceler = new DlnaDownloadCanceler(activity);
        canceler.cancelDownload(intent, true);
    }

    private void handleDismissImageDialogIntent(final Activity activity) {
        ImageDialogFragment dialogFragment =
                (ImageDialogFragment) mFragmentTransactionCallback.findFragmentByTag(activity,
                        "ImageDialogFragment");
        // Does nothing when no dialog is registered under the tag.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }
}
