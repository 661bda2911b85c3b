package com.sonyericsson.video.vuplugin.coreservice.np;

/**
 * Interface for geofilter check.
 */
public interface GeoFilterInterface {

    /**
     * Country is allowed.
     */
    int GEOFILTER_OK = 1;

    /**
     * Country is not allowed.
     */
    int GEOFILTER_NG = GEOFILTER_OK - 1;

    /**
     * Other unacceptable response from the server.
     */
    int GEOFILTER_ERR_RESPONSE = -1;

    /**
     * Syntax error. Check format is something wrong.
     */
    int GEOFILTER_ERR_SYNTAX = -2;

    /**
     * Protocol error.
     */
    int GEOFILTER_ERR_PROTOCOL = -3;

    /**
     * IO error.
     */
    int GEOFILTER_ERR_IO = -4;

    /**
     * Return GEOFILTER_OK(1), GEOFILTER_NG(0), negative value specified above.
     *
     * @param geoFilterResult geoFilter check result.
     */
    public void geoFilterResult(int geoFilterResult);

}
