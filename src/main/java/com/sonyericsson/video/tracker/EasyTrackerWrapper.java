/*
 * Routes Google Analytics and Tag Manager tracking through one process-wide instance that buffers
 * calls until the tag container has loaded. init either opts out and shuts things down, or keeps
 * the application context, starts loading the container through GaGtmUtils and creates a
 * single-thread executor. Page views, events and custom dimensions sent before the load callback
 * sets mInitialized are held in three queues, which the callback flushes; later calls go straight
 * to the executor. Every push runs on that executor and is logged and dropped if no container is
 * available, and the tracking methods do nothing while no context is held.
 */
package com.sonyericsson.video.tracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmSubscriber;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;
import com.velnenor.gagtmhelper.GaGtmUtils;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utility class for Google Analytics
 */
public final class EasyTrackerWrapper {
    private static final int MY_WANTED_TIMEOUT = 2;

    private static final EasyTrackerWrapper sInstance = new EasyTrackerWrapper();

    /**
     * Guards mExecutor only; the three queues are guarded by the instance monitor instead.
     */
    private final Object mLock = new Object();
    /**
     * Set to true only in the container-loaded callback, never in init itself; until then tracking
     * calls are queued. disable resets it to false.
     */
    private volatile boolean mInitialized = false;

    private Context mContext;
    private ExecutorService mExecutor;
    /**
     * Started minus stopped activity sessions, clamped at zero; the setting subscription is active
     * while the count is above zero.
     */
    private int mActivitySessionCount;
    private GaGtmSubscriber mSubscriber;

    /**
     * Items recorded before the container loaded, flushed in the order they were added.
     */
    private ArrayDeque<String> mPageViewQueue = new ArrayDeque<String>();

    private ArrayDeque<GaEvent> mEventQueue = new ArrayDeque<GaEvent>();

    private ArrayDeque<GaCustomDimension> mCustomQueue = new ArrayDeque<GaCustomDimension>();

    private static class GaEvent {

        public String mCategory;
        public String mAction;
        public String mLabel;
        public long mValue;

        public GaEvent(String category, String action, String label, long value) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
        }
    }

    private static class GaCustomDimension {

        public String mKey;
        public String mValue;

        public GaCustomDimension(String key, String value) {
            mKey = key;
            mValue = value;
        }
    }

    private EasyTrackerWrapper() {
    }

    public static EasyTrackerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Initialize EasyTrackerWrapper
     */
    public void init(final Context context, boolean isNetworkUsageAccepted) {
        // Because mInitialized only becomes true once a container loads, a repeat init before that
        // point runs again, reusing the existing subscriber and any live executor.
        if (mInitialized) {
            Logger.e("EasyTrackerWrapper has already initialized.");
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null.");
        }

        // Declining network usage turns init into disable, which leaves mContext null so every
        // later tracking call is ignored.
        if (!isNetworkUsageAccepted) {
            disable(context);
        } else {
            mActivitySessionCount = 0;
            // Only the application context is kept, so this singleton does not hold on to a passed
            // activity.
            mContext = context.getApplicationContext();
            setupGtm(mContext);

            if (mSubscriber == null) {
                mSubscriber = new GaGtmSubscriber(mContext);
            }

            synchronized (mLock) {
                // Recreated if disable has shut the previous executor down.
                if (mExecutor == null || mExecutor.isShutdown()) {
                    mExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    /**
     * Disable EasyTrackerWrapper
     */
    public void disable(final Context context) {
        mInitialized = false;
        GoogleAnalytics.getInstance(context.getApplicationContext()).setAppOptOut(true);

        if (null != mContext) {
            mContext = null;
        }

        // The executor is taken and nulled under mLock, then shut down outside the lock. From then
        // on executeOnExecutor sees null and drops work, while tasks already submitted still run.
        ExecutorService executor;
        synchronized (mLock) {
            executor = mExecutor;
            mExecutor = null;
        }

        if (null != executor) {
            executor.shutdown();
        }
    }

    public void startActivitySession() {
        if (mContext != null) {
            // Subscribes only when the count goes from 0 to 1: two starts and then two stops
            // subscribe once and unsubscribe once.
            if (mActivitySessionCount == 0 && mSubscriber != null) {
                mSubscriber.subscribeGaSettingChanges();
            }
            mActivitySessionCount++;
        }
    }

    public void stopActivitySession() {
        if (mContext != null) {
            mActivitySessionCount--;
            // An unmatched stop clamps the count back to zero without unsubscribing again.
            if (mActivitySessionCount < 0) {
                mActivitySessionCount = 0;
            } else if (mActivitySessionCount == 0 && mSubscriber != null) {
                mSubscriber.unsubscribeGaSettingChanges();
            }
        }
    }

    public void setCustomDimension(final int index, final String value) {
        if (mContext != null) {
            if (TextUtils.isEmpty(value)) {
                Logger.e("setCustomDimension is not sent.");
                return;
            }

            // The key is resolved before the lock; an unknown index yields null, and then the
            // value is neither queued nor pushed.
            String key = CustomDimension.convertDimensionIndexToKey(mContext, index);

            // Checked under the same monitor the load callback holds while flushing, so an item is
            // either queued before the flush or pushed after it, and none is left stranded in a
            // queue.
            synchronized (this) {
                if (!mInitialized) {
                    if (!TextUtils.isEmpty(key)) {
                        mCustomQueue.add(new GaCustomDimension(key, value));
                    }
                    return;
                }
            }

            if (!TextUtils.isEmpty(key)) {
                pushToDataLayer(mContext, DataLayer.mapOf(key, value));
            }
        }
    }

    /**
     * Track application screen
     */
    public void trackPageView(final String appScreen) {
        if (mContext != null) {
            if (TextUtils.isEmpty(appScreen)) {
                Logger.e("trackPageView is not sent.");
                return;
            }

            synchronized (this) {
                if (!mInitialized) {
                    mPageViewQueue.add(appScreen);
                    return;
                }
            }
            pushAppView(mContext, appScreen);
        }
    }

    /**
     * Uses the page name stored under bundle_key_track_screen; a missing or empty value sends
     * nothing.
     */
    public void trackScreen(Bundle bundle) {
        if (bundle != null) {
            String eventScreen = bundle.getString("bundle_key_track_screen");
            if (!TextUtils.isEmpty(eventScreen)) {
                trackPageView(eventScreen);
            }
        }
    }

    /**
     * A missing value reads as 0. A missing label reaches the four-argument overload as null and
     * is dropped there with a log.
     */
    public void trackEvent(Bundle bundle) {
        if (bundle != null) {
            String eventType = bundle.getString("bundle_key_track_event_type");
            String eventAction = bundle.getString("bundle_key_track_event_action");
            String eventLabel = bundle.getString("bundle_key_track_event_label");
            long eventValue = bundle.getLong("bundle_key_track_event_value");
            if (!TextUtils.isEmpty(eventType) && !TextUtils.isEmpty(eventAction)) {
                trackEvent(eventType, eventAction, eventLabel, eventValue);
            }
        }
    }

    /**
     * Track application event
     */
    public void trackEvent(final String category, final String action, final String label, final long value) {
        if (mContext != null) {
            // An empty label is accepted and only null is rejected; category and action must both
            // be non-empty.
            if ((TextUtils.isEmpty(category) || TextUtils.isEmpty(action) || label == null)) {
                Logger.e("trackEvent is not sent.");
                return;
            }

            synchronized (this) {
                if (!mInitialized) {
                    mEventQueue.add(new GaEvent(category, action, label, value));
                    return;
                }
            }
            pushEvent(mContext, category, action, label, value);
        }
    }

    /**
     * The listener captures the context passed in, and a successful load flushes the queues under
     * the instance monitor in this order: page views, events, custom dimensions.
     */
    private void setupGtm(final Context context) {
        if (context == null) {
            return;
        }

        GaGtmSystemSetting.readAndSetSomcGa(context);
        GaGtmExceptionParser.enableExceptionParsing(context);

        String container_id = context.getResources().getString(R.string.ga_container_id);
        GaGtmUtils.getInstance().init(mContext, container_id, R.raw.gtm_default_container, true, MY_WANTED_TIMEOUT,
                new GaGtmUtils.OnContainerLoadedListener() {
                    @Override
                    public void onContainerLoaded(boolean success) {
                        // After a failed load mInitialized stays false, so tracking calls keep
                        // filling the queues.
                        if (!success) {
                            Logger.e("container load failed");
                        } else {
                            // This runs while mInitialized is still false, so the model and build
                            // ID go into mCustomQueue and are pushed after every queued page view
                            // and event.
                            CustomDimension.setCustomDimensions(EasyTrackerWrapper.this, context);

                            synchronized (EasyTrackerWrapper.this) {
                                mInitialized = true;

                                // remove() would throw NoSuchElementException on an empty deque;
                                // the size check guards the loop, and the finally clear leaves
                                // each queue empty either way.
                                try {
                                    while (mPageViewQueue.size() > 0) {
                                        pushAppView(context, mPageViewQueue.remove());
                                    }
                                } catch (NoSuchElementException e) {
                                    Logger.e("Page view data was not in the queue.");
                                } finally {
                                    mPageViewQueue.clear();
                                }

                                try {
                                    while (mEventQueue.size() > 0) {
                                        GaEvent event = mEventQueue.remove();
                                        pushEvent(context, event);
                                    }
                                } catch (NoSuchElementException e) {
                                    Logger.e("event data was not in the queue.");
                                } finally {
                                    mEventQueue.clear();
                                }

                                try {
                                    while (mCustomQueue.size() > 0) {
                                        GaCustomDimension dimension = mCustomQueue.remove();
                                        pushToDataLayer(context, dimension);
                                    }
                                } catch (NoSuchElementException e) {
                                    Logger.e("custom dimension data was not in the queue.");
                                } finally {
                                    mCustomQueue.clear();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Null until GaGtmUtils has a container holder.
     */
    private Container getContainer() {
        ContainerHolder holder = GaGtmUtils.getInstance().getContainerHolder();
        return (holder == null) ? null : holder.getContainer();
    }

    /**
     * Every push goes through the single executor thread, so pushes reach GaGtmUtils in the order
     * they were submitted.
     */
    private void pushAppView(final Context context, final String appScreen) {
        executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                pushAppViewImpl(context, appScreen);
            }
        });
    }

    private void pushAppViewImpl(final Context context, final String appScreen) {
        // The container is checked on the executor thread at push time, so an item submitted while
        // it is missing is logged and lost.
        if (getContainer() != null) {
            GaGtmUtils.getInstance().pushAppView(appScreen);
        } else {
            Logger.e("trackPageView is not sent.");
        }
    }

    private void pushEvent(final Context context, final String category, final String action, final String label,
            final long value) {
        executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                pushEventImpl(context, category, action, label, value);
            }
        });
    }

    private void pushEvent(final Context context, final GaEvent event) {
        executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                pushEventImpl(context, event.mCategory, event.mAction, event.mLabel, event.mValue);
            }
        });
    }

    private void pushEventImpl(final Context context, final String category, final String action, final String label,
            final long value) {
        if (getContainer() != null) {
            GaGtmUtils.getInstance().pushEvent(category, action, label, value);
        } else {
            Logger.e("trackEvent is not sent.");
        }
    }

    private void pushToDataLayer(final Context context, final GaCustomDimension dimension) {
        executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                pusToDataLayerImpl(context, DataLayer.mapOf(dimension.mKey, dimension.mValue));
            }
        });
    }

    private void pushToDataLayer(final Context context, final Map<String, Object> map) {
        executeOnExecutor(new Runnable() {
            @Override
            public void run() {
                pusToDataLayerImpl(context, map);
            }
        });
    }

    /**
     * Same container check as the other push methods; the map carries one key and value built by
     * DataLayer.mapOf.
     */
    private void pusToDataLayerImpl(final Context context, final Map<String, Object> map) {
        if (getContainer() != null) {
            GaGtmUtils.getInstance().pushToDataLayer(map);
        } else {
            Logger.e("setCustomDimension is not sent.");
        }
    }

    /**
     * Submission happens under mLock so it cannot interleave with disable taking the executor;
     * with no running executor, the task is dropped without a log.
     */
    private void executeOnExecutor(final Runnable runnable) {
        if (runnable == null) {
            return;
        }

        synchronized (mLock) {
            if (mExecutor != null && !mExecutor.isShutdown()) {
                mExecutor.execute(runnable);
            }
        }
    }
}
