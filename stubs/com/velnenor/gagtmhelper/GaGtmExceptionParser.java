// Stand-in for the vendor analytics helper library: no crash reporter exists here, so there is
// nothing to hand a parser to.
package com.velnenor.gagtmhelper;

import android.content.Context;

public final class GaGtmExceptionParser {

    private GaGtmExceptionParser() {
    }

    public static void enableExceptionParsing(Context context) {
    }
}
