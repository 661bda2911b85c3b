// Stand-in for the store's content server: serves the bytes of the files it is given at their
// paths, whole (200) or from the start of a "Range: bytes=N-" request (206), so downloads resume.
package com.sonyericsson.video.vuplugin.testserver;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentServer implements StandInServer.Handler {

    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();

    public void putFile(String path, byte[] data) {
        mFiles.put(path, data);
    }

    @Override
    public StandInServer.Response answer(String method, URI uri, Map<String, String> headers,
            byte[] body) {
        byte[] data = mFiles.get(uri.getPath());
        if (data == null || !"GET".equals(method)) {
            return null;
        }
        String range = headers.get("range");
        if (range == null) {
            return new StandInServer.Response(200, data);
        }
        int start = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (start >= data.length) {
            return new StandInServer.Response(416, new byte[0]);
        }
        return new StandInServer.Response(206, Arrays.copyOfRange(data, start, data.length))
                .header("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/"
                        + data.length);
    }
}
