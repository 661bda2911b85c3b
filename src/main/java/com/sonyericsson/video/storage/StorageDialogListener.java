/*
 * Callback through which the storage dialogs report the chosen storage, together with the dialog's
 * arguments.
 */
package com.sonyericsson.video.storage;

import android.os.Bundle;

public interface StorageDialogListener {
    int STORAGE_INTERNAL = 0;
    int STORAGE_EXTERNAL = 1;

    void onSelected(Bundle arguments, int storage, boolean isUserSelected, boolean neverShowAgain);
}
