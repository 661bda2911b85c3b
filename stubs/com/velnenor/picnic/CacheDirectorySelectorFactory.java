// Stand-in for the vendor image cache library (picnic): makes CacheDirectorySelectors.
package com.velnenor.picnic;

import android.content.Context;

import java.io.File;

public interface CacheDirectorySelectorFactory {
    CacheDirectorySelector createDirectorySelector(Context context, File baseDirectory,
            String dbName, String cacheName);
}
