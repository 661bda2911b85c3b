/*
 * Answers whether the category and channel services are supported by reading boolean flags from a
 * Google Tag Manager container. The container is loaded only after user settings have loaded and
 * network usage is accepted. The constructor starts the load at once or defers it to the first
 * settings load, and the preference listener starts it again when a relevant setting changes.
 * setupTagManager stores a pending load and clears the holder. The next isSupported call then
 * waits up to TIMEOUT for that load, refreshes the container and sends one analytics event.
 */
package com.velnenor.video.aggregation.config;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Country;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;

import java.util.concurrent.TimeUnit;

/**
 * The ServiceConfiguration class handles the configuration from Google Tag
 * Manager.
 */
public class ServiceConfiguration {

    private static final String CONTAINER_ID = "GTM-PLACEHOLDER";

    private static final String CONTAINER_ID_DEV = "GTM-PLACEHOLDER-DEV";

    /**
     * Longest wait, in milliseconds, for the first container in isSupported; callers can block
     * this long.
     */
    private static final long TIMEOUT = 5000;

    /**
     * Data layer key under which the device country code is pushed each time a flag is read.
     */
    private static final String GTM_COUNTRY = "v1_device_country";

    private static final String GTM_IS_CATEGORY_SUPPORTED = "v1_service_supported";

    private static final String GTM_IS_CHANNEL_SUPPORTED = "v1_channel_service_supported";

    /**
     * Reloads the container when the dev-container or network-usage preference changes, but only
     * if settings are loaded and usage is accepted. Otherwise the current holder stays, and
     * isSupported still answers false while usage is not accepted.
     */
    private final UserSetting.UserSettingListener mUserSettingListener = new UserSetting.
            UserSettingListener() {

        @Override
        public void onSharedPreferenceChanged(String key) {
            if ("debug_gtm_dev_container_prefs".equals(key)
                    || "is_network_usage_accepted_prefs".equals(key)) {
                if (mUserSetting.isLoaded() && mUserSetting.isNetworkUsageAccepted()) {
                    setupTagManager(isDevContainer(), mContext);
                }
            }
        }
    };

    /**
     * Context used for the user settings, Tag Manager and resource strings.
     *
     * @see #setupTagManager(boolean, Context)
     */
    private final Context mContext;

    private final UserSetting mUserSetting;

    private final String mCountry;

    private final String mGaEventCategory;

    private final String mGaSupportedEvent;

    private final String mGaNotSupportedEvent;

    /**
     * Null until isSupported first gets a container from mPendingResult, and reset by each setup
     * so the next lookup waits for the new load. Guarded by the instance lock together with
     * mPendingResult.
     */
    private ContainerHolder mContainerHolder;

    private DataLayer mDataLayer;

    private PendingResult<ContainerHolder> mPendingResult;

    /**
     * Constructor
     *
     * @param context The current context
     */
    public ServiceConfiguration(Context context) {
        if (context == null) {
            Logger.e("Args cannot be null.");
            throw new IllegalArgumentException();
        }

        mContext = context;
        mUserSetting = UserSetting.getInstance(context);
        // Registered before the first setup, so a setting change after construction also reloads
        // the container.
        mUserSetting.addListener(mUserSettingListener);
        if (mUserSetting.isLoaded() && mUserSetting.isNetworkUsageAccepted()) {
            setupTagManager(isDevContainer(), mContext);
        } else {
            // The first-load listener removes itself after running, so the deferred setup happens
            // at most once.
            mUserSetting.addFirstLoadListener(new UserSetting.OnFirstLoadedListener() {

                @Override
                public void onFirstLoaded(UserSetting setting) {
                    if (mUserSetting.isNetworkUsageAccepted()) {
                        setupTagManager(isDevContainer(), mContext);
                    }
                    mUserSetting.removeFirstLoadListener(this);
                }
            });
        }
        // The country and analytics strings are read once here, so later changes are not seen.
        mCountry = Country.getISO2Code(context);

        mGaEventCategory = context.getString(R.string.category_movies_server);
        mGaSupportedEvent = context.getString(R.string.movies_server_supported);
        mGaNotSupportedEvent = context.getString(R.string.movies_server_not_supported);
    }

    /**
     * Only the preference listener is removed; a pending container load is left as it is.
     */
    public void destroy() {
        mUserSetting.removeListener(mUserSettingListener);
    }

    /**
     * Return true if the current country is supported by Google Tag Manager
     * Service.
     *
     * @return true if the current country is supported by Google Tag Manager
     * Service
     */
    public boolean isCategorySupported() {
        return isSupported(GTM_IS_CATEGORY_SUPPORTED);
    }

    public boolean isChannelSupported() {
        return isSupported(GTM_IS_CHANNEL_SUPPORTED);
    }

    /**
     * Returns false when network usage is not accepted, when no load was started, or when waiting
     * yields no holder. Otherwise it returns the container's flag for supportStr.
     */
    private boolean isSupported(String supportStr) {
        boolean isSupported = false;
        if (mUserSetting.isNetworkUsageAccepted()) {
            Container container;
            boolean needTrack = false;
            // Concurrent first calls wait here in turn, so only one of them obtains the holder and
            // sends the analytics event.
            synchronized (this) {
                if (mContainerHolder == null) {
                    // wait the initial container loaded
                    if (mPendingResult != null) {
                        mContainerHolder = mPendingResult.await(TIMEOUT, TimeUnit.MILLISECONDS);
                        // A null result leaves the holder null, so the next call waits on the same
                        // pending result again.
                        if (mContainerHolder != null) {
                            // refresh the container
                            mContainerHolder.refresh();
                            needTrack = true;
                        } else {
                            return isSupported;
                        }
                    } else {
                        // No PendingResult
                        return isSupported;
                    }
                }
                container = mContainerHolder.getContainer();
            }
            mDataLayer.push(GTM_COUNTRY, mCountry);

            if (container != null) {
                isSupported = container.getBoolean(supportStr);
                // needTrack is set only by the call that first got this holder, so one supported
                // or not-supported event is sent per container load.
                if (needTrack) {
                    String eventAction = isSupported ? mGaSupportedEvent : mGaNotSupportedEvent;
                    EasyTrackerWrapper.getInstance().trackEvent(mGaEventCategory,
                            eventAction, "", 0L);
                }
            }
        }
        return isSupported;
    }

    /**
     * Picks the dev or normal container id with its matching raw default container and replaces
     * the pending load. Clearing the holder makes isSupported wait for this load instead of using
     * the old container.
     */
    private void setupTagManager(boolean isDevContainer, Context context) {
        TagManager tm = TagManager.getInstance(context);

        mDataLayer = tm.getDataLayer();
        String containerId = CONTAINER_ID;
        int defaultContainerResource = R.raw.gtm_customization_v1;
        if (isDevContainer) {
            containerId = CONTAINER_ID_DEV;
            defaultContainerResource = R.raw.gtm_customization_v1_dev;
        }
        // load the initial container
        synchronized (this) {
            mContainerHolder = null;
            mPendingResult = tm.loadContainerPreferNonDefault(containerId,
                    defaultContainerResource);
        }
    }

    /**
     * The dev container is used only on non-user builds with the debug option on.
     */
    private boolean isDevContainer() {
        return !DeviceProperty.isUserBuild() && mUserSetting.getDebugSetting().isGTMDevContainer();
    }

    public void refreshContainer() {
        synchronized (this) {
            if (mContainerHolder != null) {
                mContainerHolder.refresh();
            }
        }
    }
}
