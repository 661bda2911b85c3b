/*
 * Reads the browser's preset type ids and preset ids from integer resources once and keeps them in
 * one process-wide instance. getInstance builds that instance under a lock on its first call,
 * using the Context it is given, and every later call returns the same object. The getters only
 * hand back values fixed at that time.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;

import com.sonyericsson.video.R;

/**
 * Holder of the preset type and id.
 */
class PresetIdHolder {

    /**
     * Created lazily by getInstance and never cleared, so the resource values are read once for
     * the life of the process.
     */
    private static PresetIdHolder sInstance;

    /**
     * Guards the check-and-create of sInstance so that two threads calling getInstance at once
     * cannot build two instances.
     */
    private static Object sLock = new Object();

    /**
     * All type ids and preset ids are final and set once in the constructor, so the holder cannot
     * change after creation.
     */
    private final long mTypeDefault;
    private final long mTypeChannel;
    private final long mTypeService;
    private final long mPresetIdTopItems;
    private final long mPresetIdTopVUMyVideos;
    private final long mPresetIdVUNewRelease;
    private final long mPresetIdVUMyVideos;
    private final long mPresetIdInternalMemory;
    private final long mPresetIdCameraVideo;
    private final long mPresetIdVUTvShow;
    private final long mPresetIdOdekakeVideo;
    private final long mPresetIdDlna;
    private final long mPresetIdHistory;
    private final long mPresetIdTopHeader;
    private final long mPresetIdTopMyStream;

    /**
     * Each field is read with Resources.getInteger, whose int result widens to long. An id with no
     * matching resource makes getInteger throw, so construction fails rather than leaving a field
     * unset.
     */
    private PresetIdHolder(Context context) {
        Resources res = context.getResources();
        mTypeDefault = res.getInteger(R.integer.browser_preset_type_id_default);
        mTypeChannel = res.getInteger(R.integer.browser_preset_type_id_channel);
        mTypeService = res.getInteger(R.integer.browser_preset_type_id_service);
        mPresetIdTopItems = res.getInteger(R.integer.browser_preset_id_top_items);
        mPresetIdTopVUMyVideos = res.getInteger(R.integer.browser_preset_id_top_vu_my_videos);
        mPresetIdVUNewRelease = res.getInteger(R.integer.browser_preset_id_vu_new_release);
        mPresetIdVUMyVideos = res.getInteger(R.integer.browser_preset_id_vu_my_videos);
        mPresetIdInternalMemory = res.getInteger(R.integer.browser_preset_id_internal_memory);
        mPresetIdCameraVideo = res.getInteger(R.integer.browser_preset_id_camera_video);
        mPresetIdVUTvShow = res.getInteger(R.integer.browser_preset_id_vu_tv_show);
        mPresetIdOdekakeVideo = res.getInteger(R.integer.browser_preset_id_odekake_video);
        mPresetIdDlna = res.getInteger(R.integer.browser_preset_id_dlna);
        mPresetIdHistory = res.getInteger(R.integer.browser_preset_id_histroy);
        mPresetIdTopHeader = res.getInteger(R.integer.browser_preset_id_top_header);
        mPresetIdTopMyStream = res.getInteger(R.integer.browser_preset_id_top_my_stream);
    }

    /**
     * Rejects a null Context before taking the lock. Only the Context of the first successful call
     * is used to read resources; Contexts passed later are ignored.
     */
    static PresetIdHolder getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new PresetIdHolder(context);
            }
            return sInstance;
        }
    }

    /**
     * Like every getter here, returns the value read at construction without touching resources
     * again.
     */
    long getTypeDefault() {
        return mTypeDefault;
    }

    long getTypeChannel() {
        return mTypeChannel;
    }

    long getTypeService() {
        return mTypeService;
    }

    long getTopItems() {
        return mPresetIdTopItems;
    }

    long getTopVUMyVideos() {
        return mPresetIdTopVUMyVideos;
    }

    long getVUNewRelease() {
        return mPresetIdVUNewRelease;
    }

    long getVUMyVideos() {
        return mPresetIdVUMyVideos;
    }

    long getInternalMemory() {
        return mPresetIdInternalMemory;
    }

    long getCameraVideo() {
        return mPresetIdCameraVideo;
    }

    long getVUTvShow() {
        return mPresetIdVUTvShow;
    }

    long getOdekakeVideo() {
        return mPresetIdOdekakeVideo;
    }

    long getDlna() {
        return mPresetIdDlna;
    }

    long getHistory() {
        return mPresetIdHistory;
    }

    long getTopHeader() {
        return mPresetIdTopHeader;
    }

    long getTopMyStream() {
        return mPresetIdTopMyStream;
    }
}
