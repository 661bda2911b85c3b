/*
 * Starts the contents monitor service after the device finishes booting or when media is mounted,
 * but only if VUSupportLevel reports full support. onReceive checks support first, then maps the
 * broadcast action to a yes or no decision. Only on yes does it call startService, which sends an
 * explicit intent with a start action to ContentsMonitorService.
 * ContentsMonitorNotificationReceiver enables or disables this component when user account added
 * or removed broadcasts arrive, so these triggers work only while it is enabled.
 */
package com.sonyericsson.video.vu.contentsmonitor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.vu.VUSupportLevel;
import com.sonyericsson.video.vu.contentsmonitor.ContentsMonitorService;
import com.sonyericsson.video.vu.contentsmonitor.utilities.ContentsMonitorCommonUtil;

/**
 * Boot completion and media mount receiver of contents monitor service.
 */

public class ContentsMonitorBootupReceiver extends BroadcastReceiver {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The support check runs before the action is read, so on devices without full support no
        // broadcast reaches the service.
        if (!VUSupportLevel.isFullSupport(context)) {
            ContentsMonitorCommonUtil.logDebug("ContentsMonitor is not supported");
            return;
        }

        boolean startService = false;
        String intentAction = intent.getAction();
        ContentsMonitorCommonUtil.logDebug("Intent receive!!  " + intentAction + ".");

        // Boot completion and media mount lead to the same start request; any other action is only
        // logged.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            startService = true;

        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intentAction)) {
            startService = true;

        } else {
            ContentsMonitorCommonUtil.logDebug(" : No matched intent. Intent Action is " + intentAction + ".");
        }
        if (startService == true) {
            startService(context);
        }
    }

    private void startService(final Context context) {
        // Explicit component intent: it goes to ContentsMonitorService whatever the action string
        // is, and that string is the only data it carries.
        final Intent intent = new Intent(context, ContentsMonitorService.class);
        final String action = "com.sonyericsson.video.vu.contentsmonitor.service.action.START_CMONITOR_SERVICE";
        intent.setAction(action);

        context.startService(intent);
    }

}
