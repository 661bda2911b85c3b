/*
 * Checks whether a country may use the video service by sending a blocking HTTP GET to an address
 * built from the country code and reading the status. A 200 maps to GEOFILTER_OK, a 403 to
 * GEOFILTER_NG, and any other status or no result at all to GEOFILTER_ERR_RESPONSE.
 */
package com.draratro.snei.vu.vuplugin.coreservice.np;

import android.content.Context;

import com.draratro.snei.vu.vuplugin.Logger;
import com.sonyericsson.video.vuplugin.coreservice.HttpHelper;

class GeoFilterHandler {
    private static final String GEOFILTER_PREFIX = "http://video.dl.playstation.net/cdn/video/";
    private static final String GEOFILTER_APPENDIX = "/g";

    public int checkGeoFilterSynchronous(final String countryCode, final Context context) {
        Logger.d("do check geo filter country code " + countryCode);
        // The country code goes into the path as given, with no encoding or validation.
        final String geoFilterAddress = GEOFILTER_PREFIX + countryCode + GEOFILTER_APPENDIX;
        final HttpHelper httpHelper = new HttpHelper();
        final HttpHelper.Result result = httpHelper.httpRequestGet(context, geoFilterAddress, null);
        // Starts as the error result, so only the two recognised statuses can replace it.
        int isFilterValid = GeoFilterInterface.GEOFILTER_ERR_RESPONSE;
        if (result != null) {
            final int responseCode = result.getResponseCode();
            Logger.d("http Response code " + responseCode);
            if (responseCode == 200) {
                isFilterValid = GeoFilterInterface.GEOFILTER_OK;
            } else if (responseCode == 403) {
                isFilterValid = GeoFilterInterface.GEOFILTER_NG;
            }
        }
        return isFilterValid;
    }

}
