// Stand-in for the vendor image cache library (picnic): picks the file cache's folder.
package com.velnenor.picnic;

import java.io.File;
import java.io.IOException;

public interface CacheDirectorySelector {
    File get() throws IOException;
}
