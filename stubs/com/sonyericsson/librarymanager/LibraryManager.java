// Stand-in for the vendor library manager: a library is found when the device lists it among its
// system shared libraries; public API gives no version for those, so a found one reports 0.
package com.sonyericsson.librarymanager;

import android.content.Context;

public class LibraryManager {

    private final Context mContext;

    private LibraryManager(Context context) {
        mContext = context;
    }

    public static LibraryManager getLibraryManager(Context context) {
        return new LibraryManager(context);
    }

    /** @return the named library, or null if the device has none of that name */
    public LibraryInfo getLibrary(String name) {
        String[] names = mContext.getPackageManager().getSystemSharedLibraryNames();
        if (names != null) {
            for (String library : names) {
                if (library.equals(name)) {
                    return new LibraryInfo();
                }
            }
        }
        return null;
    }

    public static class LibraryInfo {
        public int getLatestVersion() {
            return 0;
        }
    }
}
