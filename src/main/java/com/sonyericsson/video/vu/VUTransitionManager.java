/*
 * Routes an incoming intent by its action to one handler, which opens the store client, redeem or
 * detail screens, runs the purchase flow, or starts or cancels a download. Actions that match none
 * of the branches go to IntentHelper.checkAndInvokeVUC with a launch category. The purchase flow
 * runs in steps: an optional Wi-Fi-only dialog, then a rental-term dialog for RENT sales, then
 * IntentHelper.startVUStorePurchase. The download handlers get a VUServiceClient from the
 * activity, which must implement VUServiceClientAccessible. The class keeps no state, and each
 * call reads everything from the activity and the intent extras.
 */
package com.sonyericsson.video.vu;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Customization;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.velnenor.video.contentplugin.Sku;

/**
 * Manages handling VU intent. <br>
 * <br>
 * e.g. VU Store Client should be started or the Market application should be
 * started.
 */
public class VUTransitionManager {

    /**
     * Prefix shared by three of the action constants. The purchase action uses a different
     * namespace, and the start and cancel download actions are matched as literal strings in
     * start.
     */
    private static final String ACTION_BASE = "com.sonyericsson.video.action";

    /**
     * Action to show up VU Store Client.
     */
    public static final String ACTION_START_VU_STORE_CLIENT = ACTION_BASE + ".START_VU_STORE_CLIENT";

    /**
     * Action to redeem cupon code
     */
    public static final String ACTION_REDEEM_PREPAID_CARD = ACTION_BASE + ".REDEEM_PREPAID_CARD";

    /**
     * Action to show up VU purchase
     */
    public static final String ACTION_SHOW_VU_PURCHASE = "com.draratro.snei.vu.action.PURCHASE";

    /**
     * Action to show up VU detail
     */
    public static final String ACTION_START_VU_DETAIL = ACTION_BASE + ".START_VU_DETAIL";

    /**
     * Starts the specified intent.
     * @param activity the activity.
     * @param intent the intent.
     */
    public void start(Activity activity, Intent intent) {
        // Null arguments throw rather than being ignored, so callers must pass both.
        if ((activity == null) || (intent == null)) {
            throw new IllegalArgumentException("Parameters not allowed to be null.");
        }

        String action = intent.getAction();
        // A null or empty action only logs and returns, and nothing is started.
        if (TextUtils.isEmpty(action)) {
            Logger.e("Action is empty!");
            return;
        }

        // Actions are compared in order with equals. Any other string, even one with the same
        // prefix, falls through to the final branch.
        if (ACTION_START_VU_STORE_CLIENT.equals(action)) {
            handleStartVUApp(activity);
        } else if (ACTION_REDEEM_PREPAID_CARD.equals(action)) {
            handleStartVURedeem(activity);
        } else if (ACTION_SHOW_VU_PURCHASE.equals(action)) {
            handleStartVUPurchaseWithWiFiDialog(activity, intent);
        } else if ("com.sonyericsson.video.action.START_DOWNLOAD".equals(action)) {
            handleStartDownload(activity, intent);
        } else if ("com.sonyericsson.video.action.CANCEL_DOWNLOAD".equals(action)) {
            handleCancelDownload(activity, intent);
        } else if (ACTION_START_VU_DETAIL.equals(action)) {
            handleStartVUDetail(activity, intent);
        } else {
            // Fallback hands the unchanged intent on, together with the launch category string
            // resource.
            IntentHelper.checkAndInvokeVUC(activity, intent, activity
                    .getString(R.string.category_vu_launch));
        }
    }

    private void handleStartVUApp(Activity activity) {
        IntentHelper.startVUStoreClientOrMarketApp(activity);
    }

    private void handleStartVURedeem(Activity activity) {
        IntentHelper.startVUStoreRedeem(activity);
    }

    private void handleStartVUDetail(Activity activity, Intent intent) {
        // The product id is null when the extra is absent, and it is passed on as is.
        String productId = intent.getStringExtra("com.sonyericsson.video.extra.PRODUCT_ID");
        IntentHelper.startVUStoreShowDetail(activity, productId);
    }

    private void handleStartVUPurchaseWithWiFiDialog(final Activity activity,
            final Intent intent) {
        // The Wi-Fi dialog is skipped when the customization does not restrict to Wi-Fi or the
        // user earlier ticked the never-show-again box; the flow then goes straight to the rental
        // step.
        if (!Customization.vuDownloadStreamingRestrictedToWifi(activity)
                || UserSetting.getInstance(activity).isWifiDialogForPurchaseNotShowAgain()) {
            handleStartVUPurchaseWithRentalDialog(activity, intent);
            return;
        }

        int titleId;
        int messageId;
        // With ABS support the wording covers both streaming and download; otherwise it mentions
        // download only.
        if (VUPlatformCapability.getInstance().isAbsSupport()) {
            titleId = R.string.mv_dialog_title_abs_cannot_stream_txt;
            messageId = R.string.mv_detailview_dialog_body_only_wifi_streaming_download_txt;

        } else {
            titleId = R.string.mv_detailview_dialog_title_only_wifi_download_txt;
            messageId = R.string.mv_detailview_dialog_body_only_wifi_download_txt;
        }
        // The checkbox is created here and passed to the fragment, so the click listener can read
        // its state when the button is pressed.
        final CheckBox chkBox = new CheckBox(activity);
        chkBox.setText(R.string.mvp_never_show_again_txt);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference is written asynchronously, so the click does not wait for
                // storage. The purchase continues to the rental step whether or not the box is
                // ticked.
                if (chkBox.isChecked()) {
                    UserSetting userSetting = UserSetting.getInstance(activity);
                    userSetting.writeAsync("wifi_for_purchase_dialog_not_show_again_prefs",
                            true);
                }
                handleStartVUPurchaseWithRentalDialog(activity, intent);
            }
        };

        // The dialog is shown with the class name as its fragment tag.
        VUDetailWifiRentalDialogFragment fragment = VUDetailWifiRentalDialogFragment
                .newInstance(-1, titleId, messageId, chkBox, listener);
        fragment.show(activity.getFragmentManager(), VUDetailWifiRentalDialogFragment.class
                .getName());

    }

    /**
     * Show up the rental dialog.
     * @param activity The activity
     * @param intent The intent
     */
    private void handleStartVUPurchaseWithRentalDialog(final Activity activity, final Intent intent) {
        // Both expiration values default to 0 when the extras are missing, and they are formatted
        // into the rental message unchanged.
        long timeUntilExpiration = intent.getLongExtra("KEY_VU_TIME_UNTIL_EXPIRATION", 0L);
        long firstPlayExpiration = intent.getLongExtra("KEY_VU_FIRST_PLAY_EXPIRATION", 0L);
        String salesTypeString = intent.getStringExtra("KEY_VU_SALES_TYPE");
        // Enum valueOf throws when the extra is null or is not a constant name, so callers must
        // always supply KEY_VU_SALES_TYPE.
        Sku.SalesType salesType = Sku.SalesType.valueOf(salesTypeString);
        // Only RENT shows the term dialog, and its button starts the purchase. Every other sales
        // type starts the purchase directly.
        if (salesType == Sku.SalesType.RENT) {
            String message = activity.getResources().getString(
                    R.string.mv_detailview_dialog_body_rental_period_txt,
                    timeUntilExpiration, firstPlayExpiration);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentHelper.startVUStorePurchase(activity, intent);
                }
            };

            // This dialog gets a null checkbox, so it appears on every rental purchase.
            VUDetailWifiRentalDialogFragment fragment = VUDetailWifiRentalDialogFragment
                    .newInstance(-1, R.string.rent_term_dialog_title_txt, message,
                            null, listener);
            fragment.show(activity.getFragmentManager(), VUDetailWifiRentalDialogFragment.class
                    .getName());

        } else {
            // Show up VUClient
            IntentHelper.startVUStorePurchase(activity, intent);
        }
    }

    private void handleStartDownload(Activity activity, Intent intent) {
        // The playable check shows its own network dialog; on any result other than PlaybackOK the
        // download is abandoned here.
        if (!isVUPlayableCheck(activity, VUPlayableChecker.Type.DOWNLOAD)) {
            return;
        }

        // Start download action normally
        VUServiceClient vuServiceClient = getVUServiceClient(activity);
        // Null means the activity does not implement the accessor interface, or it returned no
        // client.
        if (null == vuServiceClient) {
            Logger.e("Can not download");
            return;
        }

        String contentId = intent.getStringExtra("com.sonyericsson.video.extra.CONTENT_ID");
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        // The id and title are checked only after a client was found, so a missing value throws
        // only in that case.
        if ((contentId == null) || (title == null)) {
            throw new IllegalArgumentException("contentId, title should not be null.");
        }

        FragmentManager fragMgr = activity.getFragmentManager();

        boolean isStreamingAvailable = intent.getBooleanExtra(
                "com.sonyericsson.video.extra.STREAMING_AVAILABLE", false);
        long expiration = intent.getLongExtra("com.sonyericsson.video.extra.EXPIRATION", 0);
        // Streaming must be available and the expiration positive for the note dialog to appear.
        // For example, streaming true with expiration 0 takes the else branch and downloads
        // directly.
        if (isStreamingAvailable && (expiration > 0)) {
            // Show alert dialog
            String url = intent.getStringExtra("com.sonyericsson.video.extra.CONTENT_URL");
            String fileId = intent.getStringExtra("com.sonyericsson.video.extra.FILE_ID");
            // The size defaults to 0 when absent and is boxed to Long for the dialog factory.
            Long size = intent.getLongExtra("com.sonyericsson.video.extra.SIZE", 0);
            VUAbsDownloadNoteDialog fragment = VUAbsDownloadNoteDialog.newInstance(contentId,
                    title, url, fileId, size);
            fragment.show(fragMgr, "VUAbsDownloadNoteDialog");
        } else {
            // Start download as before.
            if (vuServiceClient.isInitialized()) {
                // Reached only when the client reports it is initialized; otherwise the action
                // does nothing and logs nothing.
                vuServiceClient.prepareDownload(contentId, title,
                        new DownloadOnPreparedListener(
                        activity, vuServiceClient, activity.getFragmentManager()));
            }
        }
    }

    /**
     * Check method
     * 
     * @param activity - Activity
     * @param type - Type of the playable check
     * @return true : PlaybackOK, false : otherwise
     */
    private boolean isVUPlayableCheck(Activity activity,
            VUPlayableChecker.Type type) {
        FragmentManager fragMgr = activity.getFragmentManager();

        // Network check!
        VUPlayableChecker.Result result = VUNetworkPlayableChecker
                .checkVUNetworkPlayable(activity, type);

        // Display Dialog
        VUNetworkPlayableChecker.showNetworkWiFiDialog(result, fragMgr, null, false, type, null);

        // The dialog helper runs whatever the result is, but only PlaybackOK lets the caller go
        // on.
        return result.equals(VUPlayableChecker.Result.PlaybackOK);
    }

    private VUServiceClient getVUServiceClient(Activity activity) {
        VUServiceClient vuServiceClient = null;
        try {
            // A ClassCastException here means the activity lacks the interface; it is caught,
            // logged, and null is returned.
            VUServiceClientAccessible vuSvcAccessible = (VUServiceClientAccessible) activity;
            vuServiceClient = vuSvcAccessible.getVUServiceClient();
        } catch (ClassCastException e) {
            Logger.e("Can not access VUServiceClient.");
        }

        return vuServiceClient;
    }

    private void handleCancelDownload(Activity activity, Intent intent) {
        // Show cancel dialog

        VUServiceClient vuServiceClient = getVUServiceClient(activity);
        if (null == vuServiceClient) {
            Logger.e("Can not cancel download");
            return;
        }

        String contentId = intent.getStringExtra("com.sonyericsson.video.extra.CONTENT_ID");

        // A missing content id shows no dialog and logs nothing.
        if (contentId != null) {
            // The temporary file path may be null if the extra is absent; it is passed to the
            // dialog as is.
            String tempfilePath = intent.getStringExtra("key_temporary_file_path");
            FragmentManager fm = activity.getFragmentManager();
            DialogFragment item = VUCancelDialog.newInstance(contentId, tempfilePath);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(item, "VUCancelDialogFragment");
            // Committing with state loss allows the dialog to be added even after the activity
            // saved its state, but then the dialog is not restored with that state.
            ft.commitAllowingStateLoss();
        }
    }
}
