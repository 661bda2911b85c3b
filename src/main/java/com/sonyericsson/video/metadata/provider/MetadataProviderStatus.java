/*
 * Process-wide singleton that records whether a metadata database migration is needed or running,
 * and forwards start and finish events to one registered listener. Events are posted as messages
 * to a Handler on the looper given at registration, so the listener runs on that looper's thread
 * rather than on the migrating one. mNotifyHolder serves as the lock for the handler, the listener
 * and the started flag. A listener registered while a migration is running is told at once that it
 * started.
 */
package com.sonyericsson.video.metadata.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MetadataProviderStatus
 */
public final class MetadataProviderStatus {

    private static final MetadataProviderStatus INSTANCE = new MetadataProviderStatus();
    /**
     * Holds the single handler and listener; registering again replaces both.
     */
    private NotifyHolder mNotifyHolder = new NotifyHolder();

    private static final int START_MIGRATION = 0;
    private static final int FINISH_MIGRATION = 1;

    /**
     * Set by setMigrationFlag and only reported back by isNeedMigration; it is read and written
     * without the lock.
     */
    private boolean mIsNeedMigrate;

    /**
     * True between startMigration and finishMigration; it is read and written under the
     * mNotifyHolder lock.
     */
    private boolean mIsStartedMigration;


    private MetadataProviderStatus() {
    };

    /**
     * Get single instance {@link MetadataProviderStatus}.
     * @return {@link MetadataProviderStatus}.
     */
    public static MetadataProviderStatus getInstance() {
        return INSTANCE;
    }

    /**
     * Register database migration listener.
     * @param listener {@link DatabaseMigrationListener}.
     * @param looper {@link Looper}.
     */
    public void registerDatabaseMigrationListener(DatabaseMigrationListener listener,
            Looper looper) {
        if (listener == null || looper == null) {
            throw new IllegalArgumentException("listener or looper should not be nell.");
        }
        synchronized (mNotifyHolder) {
            mNotifyHolder.handler = new MigrationNotifyHandler(looper);
            mNotifyHolder.listener = listener;
            // Replays the start event, so a listener that registers late still learns of a
            // migration already under way.
            if (mIsStartedMigration) {
                mNotifyHolder.handler.sendEmptyMessage(START_MIGRATION);
            }
        }
    }

    /**
     * unregister database migration listener.
     */
    public void unregisterDatabaseMigrationListener() {
        synchronized (mNotifyHolder) {
            // During a migration this does nothing, so the listener stays attached until a call
            // made after finishMigration.
            if (mNotifyHolder.handler != null && !mIsStartedMigration) {
                mNotifyHolder.handler.onFinish();
                mNotifyHolder.handler = null;
            }
        }
    }

    /**
     * Get migration flag.
     * @return {@link boolean}.
     */
    public boolean isNeedMigration() {
        return mIsNeedMigrate;
    }

    /**
     * Set migration flag.
     * @param needMigrate result
     */
    public void setMigrationFlag(boolean needMigrate) {
        mIsNeedMigrate = needMigrate;
    }

    /**
     * Start migration.
     */
    public void startMigration() {
        synchronized (mNotifyHolder) {
            if (mNotifyHolder.handler != null) {
                mNotifyHolder.handler.sendEmptyMessage(START_MIGRATION);
            }
            // The started flag is set even when no handler exists, so a listener registered
            // later still learns of the running migration.
            mIsStartedMigration = true;
        }
    }

    /**
     * Finish migration.
     */
    public void finishMigration() {
        synchronized (mNotifyHolder) {
            if (mNotifyHolder.handler != null) {
                mNotifyHolder.handler.sendEmptyMessage(FINISH_MIGRATION);
            }
            mIsStartedMigration = false;
        }
    }

    private static class NotifyHolder {

        MigrationNotifyHandler handler;

        DatabaseMigrationListener listener;
    }

    private class MigrationNotifyHandler extends Handler {

        MigrationNotifyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            DatabaseMigrationListener listener;
            // The listener is read under the lock but called outside it, so the lock is not held
            // while listener code runs.
            synchronized (mNotifyHolder) {
                listener = mNotifyHolder.listener;
            }
            switch (what) {
                case START_MIGRATION:
                    // Null after unregister; any messages still queued at that point are dropped.
                    if (listener != null) {
                        listener.onMigrateStarted();
                    }
                    break;
                case FINISH_MIGRATION:
                    if (listener != null) {
                        listener.onMigrateFinished();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * Called under the lock from unregister; detaching the listener turns messages already
         * posted into no-ops.
         */
        public void onFinish() {
            mNotifyHolder.listener = null;
        }
    }
}
