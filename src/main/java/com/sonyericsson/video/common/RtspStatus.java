package com.sonyericsson.video.common;

/**
 * Class containing Rtsp status code.
 *
 */
public class RtspStatus {

    /**
     * Each RTSP code N becomes N - 4000, so 400 maps to -3600 and 551 to -3449; all values are
     * negative.
     */
    private static final int BASE = -4000;

    /** 400 Bad Request*/
    public static final int SC_BAD_REQUEST = BASE + 400;

    /** 401 Unauthorized*/
    public static final int SC_UNAUTHORIZED = BASE + 401;

    /** 402 Payment Required*/
    public static final int SC_PAYMENT_REQUIRED = BASE + 402;

    /** 403 Forbidden*/
    public static final int SC_FORBIDDEN = BASE + 403;

    /** 404 Not Found*/
    public static final int SC_NOT_FOUND = BASE + 404;

    /** 405 Method Not Allowed*/
    public static final int SC_METHOD_NOT_ALLOWED = BASE + 405;

    /** 406 Not Acceptable*/
    public static final int SC_NOT_ACCEPTABLE = BASE + 406;

    /** 407 Proxy Authentication Required*/
    public static final int SC_PROXY_AUTHENTICATION_REQUIRED = BASE + 407;

    /** 408 Request Timeout*/
    public static final int SC_REQUEST_TIMEOUT = BASE + 408;

    /** 410 Gone*/
    public static final int SC_GONE = BASE + 410;

    /** 411 Length Required*/
    public static final int SC_LENGTH_REQUIRED = BASE + 411;

    /** 412 Precondition Failed*/
    public static final int SC_PRECONDITION_FAILED = BASE + 412;

    /** 413 Request Entity Too Large*/
    public static final int SC_REQUEST_TOO_LONG = BASE + 413;

    /** 414 Request-URI Too Long*/
    public static final int SC_REQUEST_URI_TOO_LONG = BASE + 414;

    /** 415 Unsupported Media Type*/
    public static final int SC_UNSUPPORTED_MEDIA_TYPE = BASE + 415;

    /** 451 Parameter Not Understood*/
    public static final int SC_PARAMETER_NOT_UNDERSTOOD = BASE + 451;

    /** 452 Conference Not Found*/
    public static final int SC_CONFERENCE_NOT_FOUND = BASE + 452;

    /** 453 Not Enough Bandwidth*/
    public static final int SC_NOT_ENOUGH_BANDWIDTH = BASE + 453;

    /** 454 Session Not Found*/
    public static final int SC_SESSION_NOT_FOUND = BASE + 454;

    /** 455 Method Not Valid in This State*/
    public static final int SC_METHOD_NOT_VALID_IN_THIS_STATE = BASE + 455;

    /** 456 Header Field Not Valid for Resource*/
    public static final int SC_HEADER_FIELD_NOT_VALID_FOR_RESOURCE = BASE + 456;

    /** 457 Invalid Range*/
    public static final int SC_INVALID_RANGE = BASE + 457;

    /** 458 Parameter Is Read-Only*/
    public static final int SC_PARAMETER_IS_READ_ONLY = BASE + 458;

    /** 459 Aggregate operation not allowed*/
    public static final int SC_AGGREGATE_OPERATION_NOT_ALLOWED = BASE + 459;

    /** 460 Only Aggregate operation allowed*/
    public static final int SC_ONLY_AGGREGATE_OPERATION_ALLOWED = BASE + 460;

    /** 461 Unsupported transport*/
    public static final int SC_UNSUPPORTED_TRANSPORT = BASE + 461;

    /** 462 Destination unreachable*/
    public static final int SC_DESTINATION_UNREACHABLE = BASE + 462;

    /** 500 Internal Server Error*/
    public static final int SC_INTERNAL_SERVER_ERROR = BASE + 500;

    /** 501 Not Implemented*/
    public static final int SC_NOT_IMPLEMENTED = BASE + 501;

    /** 502 Bad Gateway*/
    public static final int SC_BAD_GATEWAY = BASE + 502;

    /** 503 Service Unavailable*/
    public static final int SC_SERVICE_UNAVAILABLE = BASE + 503;

    /** 504 Gateway Timeout*/
    public static final int SC_GATEWAY_TIMEOUT = BASE + 504;

    /** 505 RTSP Version Not Supported*/
    public static final int SC_HTTP_VERSION_NOT_SUPPORTED = BASE + 505;

    /** 551 Option not supported*/
    public static final int SC_OPTION_NOT_SUPPORTED = BASE + 551;

    /**
     * Constants only; never instantiated.
     */
    private RtspStatus() {
    }
}
