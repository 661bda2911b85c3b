package com.sonyericsson.video.vu;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.snei.vu.vuplugin.IVUService;
import com.draratro.snei.vu.vuplugin.downloadmanager.IDLMgr;

/**
 * Holds IVUService, IDLMgr bridge instances and provides access to those bridge.
 */
public class VUServiceHolder {

    private final IVUService mService;
    private final IDLMgr mDLMgr;

    /**
     * Create VUServiceHolder instance.
     *
     * @param context Context.
     * @param name ComponentName.
     * @param service IBinder not null.
     */
    public VUServiceHolder(Context context, ComponentName name, IBinder service) {
        // Same package rule as the connection handler: own package uses VUServiceBridge, other
        // packages use the AIDL stub.
        mService = fromBinder(context, name, service);
        IDLMgr dlMgr = null;
        if (mService != null) {
            try {
                IBinder b = mService.getDLMgrInterface();
                dlMgr = IDLMgr.Stub.asInterface(b);
            } catch (RemoteException e) {
                // Do nothing.
            }
        }
        mDLMgr = dlMgr;
    }

    /**
     * Returns IVUService Proxy object.
     * @return IVUService.
     */
    public IVUService getVUService() {
        return mService;
    }

    /**
     * Returns IDLMgr Proxy object.
     *
     * @return IDLMgr.
     */
    public IDLMgr getDLMgr() {
        return mDLMgr;
    }

    private IVUService fromBinder(Context context, ComponentName name, IBinder service) {
        return context.getPackageName().equals(name.getPackageName())
                ? VUServiceBridge.create(service)
                : IVUService.Stub.asInterface(service);
    }
}
