/*
 * Turns broadcasts and notification taps into requests for ContentsMonitorService, after the same
 * full-support check the boot receiver uses. onReceive picks one branch per action. Tray play and
 * delete taps read a numeric record id from the data URI, while the expire alarm and playback
 * start become status and expiration requests. Store client start and download completion both set
 * a flag that triggers one database refresh, and account added or removed broadcasts enable or
 * disable the boot receiver. Each request is an explicit intent with an action string and at most
 * one extra, handed to context.startService.
 */
package com.sonyericsson.video.vu.contentsmonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorService;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Intent receiver of contents monitor service.
 */

public class ContentsMonitorNotificationReceiver extends BroadcastReceiver {

    /**
     * Sent when rental playback starts; the path of its data URI becomes the expiration update
     * path.
     */
    private static final String PLAYER_INTENT_ACTION_START_PLAYING = "com.sonyericsson.video.action.STARTED_RENTAL_CONTENT_PLAYBACK";
    private static final String ACTION_DOWNLOAD_COMPLETION =
            "com.draratro.snei.vu.vuplugin.action.DOWNLOAD_COMPLETION";

    /**
     * Specific constants for VU Store Client.
     */
    private static final class StoreClientConstants {
        /** StoreClient launched. */
        public static final String ACTION_VU_STORECLIENT_STARTED =
                "com.draratro.snei.vu.storeclient.ACTION_SOLS_STORECLIENT_STARTED";
    }

    /**
     * Specific constants for VU SettingManager.
     */
    private static final class SettingsAccountManagerReceiver {
        /** Account is added. */
        public static final String VU_ACTION_USER_ACCOUNT_ADDED =
                "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_ADDED";

        /** Account is removed. */
        public static final String VU_ACTION_USER_ACCOUNT_REMOVED =
                "com.draratro.snei.vu.common.settingmanager.ACTION_USER_ACCOUNT_REMOVED";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // Without full support the intent is dropped before its action is even logged.
        if (!VUSupportLevel.isFullSupport(context)) {
            ContentsMonitorCommonUtil.logDebug("ContentsMonitor is not supported");
            return;
        }

        // Set by either store client start or download completion, and acted on once after the
        // branch chain.
        boolean updateDbFlag = false;
        String intentAction = intent.getAction();
        ContentsMonitorCommonUtil.logDebug("onReceive : " + intentAction);

        // The tapped notification's data URI ends in the local database id, so a last segment of
        // 42 reaches the service as the long 42. A non-numeric segment makes parseLong throw
        // NumberFormatException, which this method does not catch; a null URI skips the request.
        if ("com.sonyericsson.video.vu.contentsmonitor.service.action.TAPPED_TRAY_PLAY".equals(intentAction)) {
            Uri uri = intent.getData();
            if (uri != null) {
                long srcId = Long.parseLong(uri.getLastPathSegment());
                playContent(context, srcId);
            }

        } else if ("com.sonyericsson.video.vu.contentsmonitor.service.action.TAPPED_TRAY_DELETE".equals(intentAction)) {
            // Same id extraction as the play tap, but the service is asked to confirm deletion
            // instead of playing.
            Uri uri = intent.getData();
            if (uri != null) {
                long srcId = Long.parseLong(uri.getLastPathSegment());
                askIfDeleteContent(context, srcId);
            }

        } else if ("com.sonyericsson.video.vu.contentsmonitor.service.action.EXPIRE_ALARM"
                .equals(intentAction)) {
            // Only a status check request with no extras is sent on from the alarm.
            addExpirationTile(context, intent);

        } else if (PLAYER_INTENT_ACTION_START_PLAYING
                .equals(intentAction)) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Unlike the tray taps, the whole URI path is passed, not just its last segment.
                updateExpiration(context, uri.getPath());
            }
        } else if (StoreClientConstants.ACTION_VU_STORECLIENT_STARTED.equals(intentAction)
                || ACTION_DOWNLOAD_COMPLETION.equals(intentAction)) {
            updateDbFlag = true;

        } else if (SettingsAccountManagerReceiver.VU_ACTION_USER_ACCOUNT_ADDED
                .equals(intentAction)) {
            // Enabling ContentsMonitorBootupReceiver lets boot and media mount broadcasts start
            // the service again.
            switchReceiver(context, true);

        } else if (SettingsAccountManagerReceiver.VU_ACTION_USER_ACCOUNT_REMOVED
                .equals(intentAction)) {
            // Disabling it stops those broadcasts from starting the service until an account is
            // added again.
            switchReceiver(context, false);

        } else {
            ContentsMonitorCommonUtil.logDebug(getClass()
                    .getSimpleName()
                    +
                    " : No matched intent. Intent Action is " + intentAction + ".");
        }

        if (updateDbFlag) {
            refreshDatabase(context);
        }
    }

    /**
     * Changes the persistent enabled state of the boot receiver component; DONT_KILL_APP keeps the
     * app process alive while the change is applied.
     */
    private void switchReceiver(final Context context, final boolean enabled) {
        final PackageManager pm = context.getPackageManager();
        final int newState = (enabled == true) ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        pm.setComponentEnabledSetting(
                new ComponentName(context, ContentsMonitorBootupReceiver.class),
                newState, PackageManager.DONT_KILL_APP);
    }

    private void playContent(final Context context, final long id) {
        Intent intent = new Intent(context, ContentsMonitorService.class);
        final String action = "com.sonyericsson.video.vu.contentsmonitor.service.action.PLAY_CONTENT";
        intent.setAction(action);
        // Both tap handlers use this same LOCAL_DB_ID extra key with the parsed long.
        intent.putExtra("com.sonyericsson.video.vu.contentsmonitor.service.extra.LOCAL_DB_ID", id);

        context.startService(intent);
    }

    private void askIfDeleteContent(final Context context, final long id) {
        Intent intent = new Intent(context, ContentsMonitorService.class);
        final String action = "com.sonyericsson.video.vu.contentsmonitor.service.action.ASK_IF_DELETE_EXPIRED_CONTENTS";
        intent.setAction(action);
        intent.putExtra("com.sonyericsson.video.vu.contentsmonitor.service.extra.LOCAL_DB_ID", id);

        context.startService(intent);
    }

    private void addExpirationTile(final Context context, final Intent orgIntent) {
        Intent intent = new Intent(context, ContentsMonitorService.class);
        final String action = "com.sonyericsson.video.vu.contentsmonitor.service.action.CHECK_AND_CHANGE_STATUS";
        intent.setAction(action);

        context.startService(intent);
    }

    private void updateExpiration(final Context context, final String startExtraPath) {
        Intent intent = new Intent(context, ContentsMonitorService.class);
        intent.setAction("com.sonyericsson.video.vu.contentsmonitor.service.action.UPDATE_EXPIRATION");
        // Carries the raw path string from the playback start intent; it is null when the URI has
        // no path.
        intent.putExtra("com.sonyericsson.video.vu.contentsmonitor.service.extra.START_EXTRA_PATH",
                startExtraPath);

        context.startService(intent);
    }

    private void refreshDatabase(final Context context) {
        Intent intent = new Intent(context, ContentsMonitorService.class);
        // No extras: the refresh request is the same whether it came from store client start or
        // download completion.
        final String action = "com.sonyericsson.video.vu.contentsmonitor.service.action.REFRESH_DB";
        intent.setAction(action);
        context.startService(intent);
    }

}
