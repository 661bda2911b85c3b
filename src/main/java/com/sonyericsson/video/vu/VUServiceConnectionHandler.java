/*
 * Binds to a plugin service, preferring an installed service that resolves for the plugin action
 * and passes the version check, and otherwise falling back to the app's own VUService class. When
 * the base class reports a connection, a VUServiceHolder is built on a background thread and
 * handed to every listener on the main thread; disconnections are forwarded to all listeners.
 * mTask holds that pending build so disconnect can cancel it before the base class unbinds.
 */
package com.sonyericsson.video.vu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.sonyericsson.video.common.PlayerServiceConnectionHandler;
import com.sonyericsson.video.common.VersionChecker;
import com.sonyericsson.video.vuplugin.VUService;

import java.util.ArrayList;
import java.util.List;

class VUServiceConnectionHandler extends PlayerServiceConnectionHandler {

    interface Listener {
        void onServiceConnected(VUServiceHolder holder);
        void onServiceDisconnected();
    }

    /**
     * Filled once from the constructor argument, so later changes to the caller's list are not
     * seen here.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();
    private AsyncTask<Void, Void, VUServiceHolder> mTask;

    VUServiceConnectionHandler(Context context, List<Listener> listeners) {
        super(context);
        mListeners.addAll(listeners);
    }

    @Override
    protected boolean isAvailable(ComponentName name, IBinder service) {
        // A binder counts as usable when fromBinder can wrap it as an IVUService.
        return fromBinder(getContext(), name, service) != null;
    }

    @Override
    protected void onConnected(final ComponentName name, final IBinder service) {
        mTask = new AsyncTask<Void, Void, VUServiceHolder>() {
            @Override
            protected VUServiceHolder doInBackground(Void... params) {
                // A null binder gives a null result, and listeners are still called with that null
                // holder.
                return (service != null)
                        ? new VUServiceHolder(getContext(), name, service) : null;
            }

            @Override
            protected void onPostExecute(VUServiceHolder result) {
                super.onPostExecute(result);
                for (Listener l : mListeners) {
                    l.onServiceConnected(result);
                }
                // Cleared once the task has finished, so a later disconnect has nothing to cancel.
                mTask = null;
            }
        }.execute();
    }

    @Override
    public void disconnect() {
        // Read and cleared before cancelling; a cancelled AsyncTask skips onPostExecute, so
        // listeners are not told of a connection that arrives after disconnect.
        AsyncTask<Void, Void, VUServiceHolder> task = mTask;
        mTask = null;
        if (task != null) {
            task.cancel(true);
        }
        super.disconnect();
    }

    @Override
    protected void onDisconnected(ComponentName name) {
        for (Listener l : mListeners) {
            l.onServiceDisconnected();
        }
    }

    @Override
    protected Intent getStartIntent() {
        return createIntent();
    }

    @Override
    protected Intent getBindIntent() {
        return createIntent();
    }

    protected Intent createIntent() {
        Intent intent = new Intent("com.draratro.snei.vu.vuplugin.action.VU_SERVICE");
        ResolveInfo info = getContext().getPackageManager()
                                       .resolveService(intent, 1);

        Intent ret = null;
        if (info != null) {
            int consistency = VersionChecker.checkVUServiceVersionConsistency(getContext());
            // The external service is used only when the package resolves and the consistency
            // check returns 0; any other value falls through to the bundled service.
            if (consistency == 0) {
                ret = new Intent("com.draratro.snei.vu.vuplugin.action.VU_SERVICE");
                ret.setPackage(info.serviceInfo.packageName);
            }
        }

        // Fallback: an explicit intent to the bundled VUService, carrying its own action string.
        if (ret == null) {
            ret = new Intent(getContext(), VUService.class);
            ret.setAction("com.sonyericsson.video.vuplugin.action.VU_SERVICE");
        }
        return ret;
    }

    /**
     * A binder from this app's own package is wrapped by VUServiceBridge; a binder from another
     * package gets an AIDL proxy.
     */
    private IVUService fromBinder(Context context, ComponentName name, IBinder service) {
        return context.getPackageName().equals(name.getPackageName())
                ? VUServiceBridge.create(service)
                : IVUService.Stub.asInterface(service);
    }
}
