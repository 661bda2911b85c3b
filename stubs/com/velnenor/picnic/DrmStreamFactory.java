// Stand-in for the vendor image cache library (picnic): the source of protected image streams.
package com.velnenor.picnic;

import java.io.IOException;
import java.io.InputStream;

public interface DrmStreamFactory {
    String getMimeType(String path);

    boolean isDrm(String path);

    InputStream acquireStream(String path) throws IOException;
}
