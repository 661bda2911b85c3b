package com.sonyericsson.video.metadata.provider;

/**
 * A listener for the progress of a database migration.
 */
public interface DatabaseMigrationListener {

    /**
     * Called when the migration is starting.
     */
    void onMigrateStarted();

    /**
     * Called when the migration is finished.
     */
    void onMigrateFinished();

}
