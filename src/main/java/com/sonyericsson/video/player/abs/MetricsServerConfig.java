package com.sonyericsson.video.player.abs;

/**
 * This class handle server setting value for send metrics data to server
 */
public class MetricsServerConfig {

    private static final String SERVER_BASEURL_E1 = "https://webstore.staging.example";
    private static final String SERVER_BASEURL_NP = "https://store.playstation.com";

    private static final String KAMAJI_SERVER_STREAM_EVENT_API_PATH = "/event/video/stream";

    /**
     * Get destination server URL.
     *
     * @param line type of line that selects the destination server
     * @return String URL.
     */
    public static String getKamajiUrl(MetricsRequest.Line line) {
        String url = null;

        // E1, D1 and E2 all use the same base URL; only NP uses the other one. A null line throws
        // NullPointerException. A Line value not listed here returns null, which the sender treats
        // as a failed send.
        if (line.equals(MetricsRequest.Line.E1) || line.equals(MetricsRequest.Line.D1)
                || line.equals(MetricsRequest.Line.E2)) {
            url = SERVER_BASEURL_E1 + KAMAJI_SERVER_STREAM_EVENT_API_PATH;
        } else if (line.equals(MetricsRequest.Line.NP)) {
            url = SERVER_BASEURL_NP + KAMAJI_SERVER_STREAM_EVENT_API_PATH;
        }

        return url;
    }

}
