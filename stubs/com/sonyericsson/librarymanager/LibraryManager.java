// Stand-in for the vendor library manager: answers from the device's shared libraries.
package com.sonyericsson.librarymanager;

import android.content.Context;
import android.content.pm.SharedLibraryInfo;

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
        for (SharedLibraryInfo info : mContext.getPackageManager().getSharedLibraries(0)) {
            if (info.getName().equals(name)) {
                return new LibraryInfo((int) info.getLongVersion());
            }
        }
        return null;
    }

    public static class LibraryInfo {
        private final int mVersion;

        LibraryInfo(int version) {
            mVersion = version;
        }

        public int getLatestVersion() {
            return mVersion;
        }
    }
}
