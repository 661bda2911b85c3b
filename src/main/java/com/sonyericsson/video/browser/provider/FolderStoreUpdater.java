package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.SparseArray;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.PlatformApi;

/**
 * This class updates the folder store in the provider. It doesn't update the databases but instead prepares the
 * folder values and fills them into the provider. Also creates a folder value creator which can be used by the
 * {@link InternalMemoryCursor}.
 */
class FolderStoreUpdater {

    /**
     * Keyed by folder type integers from resources. The type column of a folder row picks the
     * folder in queryContents.
     */
    private final SparseArray<Folder> mFolders;
    private final SparseArray<InternalMemoryCursor.FolderValueCreator> mFolderValueCreators;
    private final BrowserProvider mProvider;

    /**
     * Creates a new instance of the {@code FolderStoreUpdater}.
     *
     * @param provider the {@code BrowserProvider} to use.
     * @param updateHandler the handler passed to the local folder.
     */
    FolderStoreUpdater(final BrowserProvider provider, final Handler updateHandler) {
        if (provider == null) {
            throw new IllegalArgumentException("BrowserProvider not allowed to be null.");
        }
        mProvider = provider;
        final Resources resources = provider.getContext().getResources();
        // Prepare the folders
        mFolders = new SparseArray<Folder>(3);
        // The local folder and the camera folder are always present.
        mFolders.put(resources.getInteger(R.integer.browser_folder_type_local_folder),
                new LocalFolder(provider.getContext(), updateHandler));
        mFolders.put(resources.getInteger(R.integer.browser_folder_type_camera), new CameraFolder());
        // The TV transfer folder exists only when the DTCPIP_STORE platform API is available. Rows
        // of that type otherwise find no folder.
        if (PlatformApi.DTCPIP_STORE.isAvailable()) {
            mFolders.put(resources.getInteger(R.integer.browser_folder_type_tv_transfer), new TvTransferFolder());
        }
        // Built once from mFolders with the same keys. Must run after every folder is added.
        mFolderValueCreators = createFolderValueCreators();
    }

    private SparseArray<InternalMemoryCursor.FolderValueCreator> createFolderValueCreators() {
        SparseArray<InternalMemoryCursor.FolderValueCreator> folderValueCreators =
                new SparseArray<InternalMemoryCursor.FolderValueCreator>(mFolders.size());
        for (int i = 0, size = mFolders.size(); i < size; i++) {
            final int key = mFolders.keyAt(i);
            final InternalMemoryCursor.FolderValueCreator value = mFolders.valueAt(i).getFolderValueCreator();
            folderValueCreators.put(key, value);
        }
        return folderValueCreators;
    }

    /**
     * Update the folder store. It will remove the old items and insert the values of the folders into the
     * folder store.
     */
    void update() {
        // Remove the old items
        mProvider.delete(FolderStore.getFolderStoreUri(), null, null);
        // Ids start at 1 and each folder's rows follow the previous folder's. SparseArray iterates
        // in ascending key order, e.g. a first folder inserting 3 rows takes ids 1 to 3 and the
        // next starts at 4.
        long id = 1;
        for (int i = 0, size = mFolders.size(); i < size; i++) {
            id += mFolders.valueAt(i).insert(mProvider, id);
        }
    }

    /**
     * Creates a cursor which contains values from the folders and the internal memory itself.
     *
     * @param context the context to use.
     * @param folderCursor the cursor of the folder store.
     * @param observer the observer proxy.
     * @return the created cursor.
     */
    Cursor createInternalMemoryCursor(Context context, Cursor folderCursor, ObserverProxy observer) {
        return new InternalMemoryCursor(context, folderCursor, mFolderValueCreators, observer);
    }

    /**
     * Queries the contents of a folder. The 'type' in {@code sourceCursor} is used to select the folder.
     *
     * @param sourceCursor the cursor for the folder.
     * @param sortOrder the sort order of the query.
     * @param cancellationSignal used to cancel the query.
     * @return the queried folder contents in a cursor or null if the type of the folder is not found.
     */
    Cursor queryContents(Cursor sourceCursor, String sortOrder, CancellationSignal cancellationSignal) {
        // Reads the type from the current row, so sourceCursor must already be positioned on a
        // folder row.
        final int type = sourceCursor.getInt(sourceCursor.getColumnIndex(FolderStore.Folder.TYPE));
        final Folder folder = mFolders.get(type);
        // A type with no registered folder yields null rather than an empty cursor.
        return folder == null ? null
                : folder.queryContents(mProvider.getContext(), sourceCursor, sortOrder, cancellationSignal);
    }

    /**
     * Interface for the internal memory folders.
     *
     */
    interface Folder {

        /**
         * Inserts the values from this folder to the provider.
         *
         * @param provider the provider to insert this folders content to.
         * @param id the id of the first inserted row.
         * @return the number of rows inserted.
         */
        int insert(BrowserProvider provider, long id);

        /**
         * Queries the contents of this folder.
         *
         * @param context the context to use.
         * @param folderCursor the cursor for the folder.
         * @param sortOrder the sort order.
         * @param cancellationSignal used to cancel the query.
         * @return the cursor.
         */
        Cursor queryContents(Context context, Cursor folderCursor, String sortOrder, CancellationSignal cancellationSignal);

        /**
         * Provides a folder value creator which can be used in for example {@link InternalMemoryCursor} based
         * cursors.
         *
         * @return a folder value creator.
         */
        InternalMemoryCursor.FolderValueCreator getFolderValueCreator();
    }
}
