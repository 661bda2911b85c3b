/*
 * Watches the MediaStore external video table and the VU collection URI, and turns their changes
 * into start intents for MetadataService. A MediaStore change requests a bulk metadata sync. A VU
 * change requests a VU contents sync, but only when network usage is accepted. The observers are
 * registered in the constructor and stay active until destroy(). startSync sends an immediate full
 * sync the first time it is called on an instance and a bulk sync after that, plus a VU sync each
 * time.
 */
package com.sonyericsson.video.metadata;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.contentplugin.PluginProvider;

/**
 * Controls synchronization start timings of metadata.
 */
public final class MetadataSyncController {

    /**
     * Set only by startSync, on its first call.
     */
    private boolean mIsInitialized;
    private final Context mContext;
    private final ContentObserver mMediaStoreObserver;
    private final ContentObserver mVUAvailableObserver;
    private final String mVUAuthority;

    /**
     * Constructs a new {@code MetadataSyncController} instance.
     *
     * @param context An application context. The controller maintains the
     *                context as long as there is an observer.
     * @param vuAuthority The authority of the VU content provider.
     * @throws IllegalArgumentException if {@code context} or {@code vuAuthority}
     *                is {@code null}.
     */
    public MetadataSyncController(final Context context, final String vuAuthority) {
        if (context == null || vuAuthority == null) {
            throw new IllegalArgumentException("parameters should not be null");
        }
        mContext = context;
        mVUAuthority = vuAuthority;
        // new Handler() binds the observer callbacks to the constructing thread's Looper, so the
        // constructor must run on a thread that has one.
        mMediaStoreObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(final boolean selfChange) {
                startMetadataSync();
            }
        };
        mVUAvailableObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(final boolean selfChange) {
                startVuAllSync();
            }
        };
        registerContentObserver();
    }

    private void registerContentObserver() {
        final ContentResolver cr = mContext.getContentResolver();
        // With notifyForDescendants false, only changes notified on these exact URIs trigger the
        // observers.
        cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                false, mMediaStoreObserver);
        cr.registerContentObserver(PluginProvider.getCollectionUri(mVUAuthority),
                false, mVUAvailableObserver);
    }

    private void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mMediaStoreObserver);
        mContext.getContentResolver().unregisterContentObserver(mVUAvailableObserver);
    }

    /**
     * Start metadata sync.
     */
    private void startMetadataSync() {
        final Intent startIntent = new Intent(mContext, MetadataService.class);
        startIntent.setAction(MetadataService.DOWNLOAD_METADATA_ALL);
        mContext.startService(startIntent);
    }

    /**
     * Start metadata force sync.
     */
    private void startMetadataForceSync() {
        final Intent startIntent = new Intent(mContext, MetadataService.class);
        startIntent.setAction(MetadataService.DOWNLOAD_METADATA_ALL_IMMEDIATELY);
        mContext.startService(startIntent);
    }

    private void startVuAllSync() {
        // Without accepted network usage, the VU request is skipped, both from the observer and
        // from startSync.
        if (UserSetting.getInstance(mContext).isNetworkUsageAccepted()) {
            final Intent startIntent = new Intent(mContext, MetadataService.class);
            startIntent.setAction(MetadataService.SYNC_VU_CONTENTS);
            mContext.startService(startIntent);
        }
    }

    /**
     * Starts synchronizing metadata contents.
     */
    public void startSync() {
        // Only the first call on an instance uses the immediate variant, which goes straight to
        // the handler without the bulk updater.
        if (!mIsInitialized) {
            startMetadataForceSync();
            mIsInitialized = true;
        } else {
            startMetadataSync();
        }
        startVuAllSync();
    }

    /**
     * Destroy this object.
     */
    public void destroy() {
        // Nothing re-registers the observers, so after this the instance no longer reacts to
        // content changes.
        unregisterContentObserver();
    }
}
