package com.sonyericsson.video.metadata.gracenote;

/**
 * Constants that are used throughout the Xml classes of this package.
 */
public interface XmlConstants {
    /**
     * Encoding name passed to XmlSerializer.startDocument when query documents are built.
     */
    String UTF_8 = "UTF-8";

    String DEFAULT_NAMESPACE = "";

    String STATUS = "STATUS";

    String RESPONSE_ERROR = "ERROR";

    String RESPONSE_OK = "OK";

    String CLIENT = "CLIENT";

    String RESPONSE = "RESPONSE";

    String RESPONSES = "RESPONSES";

}
