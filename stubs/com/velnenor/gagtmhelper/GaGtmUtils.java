// Stand-in for the vendor analytics helper library (over Google Tag Manager): loads the bundled
// container through the tag manager stand-in and pushes views, events and values to its data layer.
package com.velnenor.gagtmhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GaGtmUtils {

    public interface OnContainerLoadedListener {
        void onContainerLoaded(boolean success);
    }

    private static final GaGtmUtils sInstance = new GaGtmUtils();

    private volatile ContainerHolder mHolder;
    private volatile DataLayer mDataLayer;

    public static GaGtmUtils getInstance() {
        return sInstance;
    }

    /** Loads the container; the listener hears the result on the main thread. */
    public void init(Context context, String containerId, int defaultContainerRes,
            boolean preferNonDefault, long timeoutMillis, final OnContainerLoadedListener listener) {
        TagManager tagManager = TagManager.getInstance(context);
        mDataLayer = tagManager.getDataLayer();
        mHolder = tagManager.loadContainerPreferNonDefault(containerId, defaultContainerRes)
                .await(timeoutMillis, TimeUnit.MILLISECONDS);
        final boolean success = mHolder != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onContainerLoaded(success);
            }
        });
    }

    public ContainerHolder getContainerHolder() {
        return mHolder;
    }

    public void pushAppView(String screenName) {
        mDataLayer.push(DataLayer.mapOf("event", "openScreen", "screenName", screenName));
    }

    public void pushEvent(String category, String action, String label, long value) {
        mDataLayer.push(DataLayer.mapOf("event", "event", "eventCategory", category,
                "eventAction", action, "eventLabel", label, "eventValue", value));
    }

    public void pushToDataLayer(Map<String, Object> values) {
        mDataLayer.push(values);
    }
}
