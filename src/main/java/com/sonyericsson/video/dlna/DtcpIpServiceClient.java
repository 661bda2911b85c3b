/*
 * Static helpers that send one command at a time to the DTCP-IP control service over AIDL. Each
 * call wraps its work in a ServiceCommand, binds to the service with BIND_AUTO_CREATE, runs the
 * command once connected and unbinds right away, so no connection is held between calls. Delete
 * and cancel call the bound service directly. Restart first broadcasts locally and then, once
 * bound, starts a separate download service with the content details instead of using the binder.
 */
package com.sonyericsson.video.dlna;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.sonyericsson.dlna.DtcpDownloadIntents;
import com.sonyericsson.dtcpctrl.DtcpIpIntent;
import com.sonyericsson.dtcpctrl.IDtcpIpServiceInterface;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;

/**
 * Service client to communicate with the DTCP-IP service.
 */
public class DtcpIpServiceClient {
    /**
     * Local broadcast that restartDownload sends, with the BDR URI in the extra "uri".
     */
    public static final String ACTION_DTCP_IP_RESTART_DOWNLOAD =
            "com.sonyericsson.video.dlna.action.DTCP_IP_RESTART_DOWNLOAD";

    private DtcpIpServiceClient() {
        // hidden constructor
    }

    /**
     * Deletes a downloaded content.
     * @param context A context
     * @param uri The content URI
     */
    public static void deleteContent(final Context context, final Uri uri) {
        executeOnService(context, new DeleteCommand(uri));
    }

    /**
     * Restarts downloading a content.
     * @param context A context
     * @param info Download information
     */
    static void restartDownload(final Context context, final DtcpIpDownloadContentInfo info) {
        // Notify local receivers before asking the service to restart the download
        Intent intent = new Intent(ACTION_DTCP_IP_RESTART_DOWNLOAD);
        intent.putExtra("uri", info.getBdrContentUri());
        // The broadcast is sent before the bind is requested.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        executeOnService(context, new RestartDownloadCommand(context, info));
    }

    /**
     * Cancels downloading a content.
     * @param activity Which activity cancel, and if applicable finish the fragment, is invoked from
     * @param bdrContentUri The content URI
     * @param finishFragment Whether the fragment should be finished or not
     */
    static void cancelDownload(Activity activity, String bdrContentUri, boolean finishFragment) {
        // The activity is kept so the command can show a toast and leave the player after the
        // service answers.
        executeOnService(activity, new CancelDownloadCommand(activity, bdrContentUri,
                finishFragment));
    }

    private static void executeOnService(final Context context, final ServiceCommand command) {
        Intent intent = createBindIntent();
        // Binding is asynchronous, so the command runs later on the main thread in
        // onServiceConnected, and callers return before it has run; if the bind does not succeed,
        // the command never runs.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                IDtcpIpServiceInterface service = IDtcpIpServiceInterface.Stub.asInterface(iBinder);

                // A null interface skips the command, but the connection is still unbound below.
                if (service != null) {
                    try {
                        command.execute(service);
                    } catch (RemoteException e) {
                        // A RemoteException from any command is logged and swallowed, so callers
                        // get no failure signal.
                        Logger.e("Unable to delete the content.");
                    }
                }

                // Unbinding inside the callback ends this one-shot connection;
                // onServiceDisconnected does nothing because no state outlives it.
                context.unbindService(this);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private static Intent createBindIntent() {
        // On Lollipop and later the intent comes from DtcpIpIntent.createServiceIntent; older
        // releases bind with a plain action intent.
        if (DeviceProperty.isLollipopOrLater()) {
            return new IntentCreator().create();
        } else {
            return new Intent("com.sonyericsson.dtcpctrl.IDtcpIpServiceInterface");
        }
    }

    /**
     * One operation on the bound service; implementations may throw RemoteException, which
     * executeOnService catches.
     */
    interface ServiceCommand {
        void execute(IDtcpIpServiceInterface service) throws RemoteException;
    }

    private static class DeleteCommand implements ServiceCommand {
        private final Uri mUri;

        private DeleteCommand(Uri uri) {
            mUri = uri;
        }

        @Override
        public void execute(IDtcpIpServiceInterface service) throws RemoteException {
            service.deleteContent(mUri);
        }
    }

    private static class CancelDownloadCommand implements ServiceCommand {

        private final Activity mActivity;
        private final String mBdrContentUri;
        private final boolean mFinishFragment;

        private CancelDownloadCommand(Activity activity, String bdrContentUri,
                                      boolean finishFragment) {
            mActivity = activity;
            mBdrContentUri = bdrContentUri;
            mFinishFragment = finishFragment;
        }

        @Override
        public void execute(IDtcpIpServiceInterface service) throws RemoteException {
            int result = service.cancelDownload(mBdrContentUri);
            // Only a result of 0 shows the cancelled toast and, when requested, leaves the player;
            // any other value is ignored without notice. Showing a toast here works because the
            // connection callback runs on the main thread.
            if (result == 0) {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.mv_tv_transfer_failed_download_canceled_txt),
                        Toast.LENGTH_LONG).show();
                if (mFinishFragment) {
                    finishFragment();
                }
            }
        }

        private void finishFragment() {
            PlayerTransitionManager transitionManager =
                    PlayerTransitionManagerAccessible.Accessor.get(mActivity);
            // If the accessor returns no transition manager, nothing happens and the fragment
            // stays open.
            if (transitionManager != null) {
                Intent intent = new Intent("com.sonyericsson.video.action.ON_BACK_PRESSED");
                transitionManager.start(mActivity, intent);
            }
        }
    }

    private static class RestartDownloadCommand implements ServiceCommand {
        private static String sPackageName;

        private final Context mContext;
        private final DtcpIpDownloadContentInfo mInfo;

        private RestartDownloadCommand(Context context, DtcpIpDownloadContentInfo info) {
            mContext = context;
            mInfo = info;
        }

        @Override
        public void execute(IDtcpIpServiceInterface service) throws RemoteException {
            // The bound service is not used; the restart goes through a started service whose
            // package getPackageName resolves.
            restartDownload(mInfo);
        }

        private void restartDownload(DtcpIpDownloadContentInfo info) {
            String pkgName = getPackageName(mContext);
            // If no package handles the download action, the restart is dropped without notice.
            if (pkgName != null) {
                Intent downloadIntent = DtcpDownloadIntents.createServiceIntent();
                downloadIntent.setPackage(pkgName);
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_UDN",
                        info.getUdn());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_ITEM_ID",
                        info.getItemId());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_CONTENT_URI",
                        info.getBdrContentUri());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_DURATION",
                        info.getDuration());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_FILE_SIZE",
                        info.getFileSize());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_TITLE",
                        info.getTitle());
                downloadIntent.putExtra("com.sonyericsson.dlna.intent.extra.DTCPIP_DEVICE_NAME",
                        info.getDeviceName());
                downloadIntent.putExtra("show_toast", false);
                mContext.startService(downloadIntent);
            }
        }

        /**
         * Resolves the package once and caches it in a static field; synchronized keeps concurrent
         * callers from racing on the cache. A failed lookup leaves the cache null, so the next
         * call tries again.
         */
        private synchronized static String getPackageName(Context context) {
            if (sPackageName != null) {
                return sPackageName;
            }

            final PackageManager pm = context.getPackageManager();
            ResolveInfo info = pm.resolveService(
                    new Intent("com.sonyericsson.dlna.intent.action.DTCP_IP_DOWNLOAD"),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                sPackageName = info.serviceInfo.packageName;
            }
            return sPackageName;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class IntentCreator {
        private Intent create() {
            return DtcpIpIntent.createServiceIntent(
                    "com.sonyericsson.dtcpctrl.IDtcpIpServiceInterface");
        }
    }
}
