package com.draratro.snei.vu.vuplugin.coreservice.np;

public interface GeoFilterInterface {
    /**
     * Non-negative values are verdicts and negative values are errors. checkGeoFilterSynchronous
     * only returns NG, OK or ERR_RESPONSE.
     */
    static final int GEOFILTER_NG = 0;
    static final int GEOFILTER_OK = 1;
    static final int GEOFILTER_ERR_RESPONSE = -1;
    static final int GEOFILTER_ERR_SYNTAX = -2;
    static final int GEOFILTER_ERR_PROTOCOL = -3;
    static final int GEOFILTER_ERR_IO = -4;

    /**
     * This method gives result about the geo filter check
     *
     * @param result
     *      one of the GEOFILTER_ constants.
     */
    public void geoFilterResult(int result);

}
