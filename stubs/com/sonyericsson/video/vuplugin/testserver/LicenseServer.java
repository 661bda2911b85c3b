// Stand-in for the licence (action token) server: it refuses every registration and licence
// request, with the refusal status header ("NG; reason=N") the plugin reads.
package com.sonyericsson.video.vuplugin.testserver;

import java.net.URI;
import java.util.Map;

public class LicenseServer implements StandInServer.Handler {

    /** The reason sent with every refusal. */
    public static final int REASON_REFUSED = 1;

    @Override
    public StandInServer.Response answer(String method, URI uri, Map<String, String> headers,
            byte[] body) {
        if (!"POST".equals(method) || !uri.getPath().endsWith("ActionToken")) {
            return null;
        }
        return new StandInServer.Response(200, new byte[0])
                .header("X-Mln-ATAcq-Status", "NG; reason=" + REASON_REFUSED);
    }
}
