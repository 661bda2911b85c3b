package com.sonyericsson.video.vuplugin.coreservice.np;

import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TvInfoTLV;
import com.sonyericsson.video.vuplugin.coreservice.TVInfo;

/**
 * Maps the store's TV info to {@link TVInfo}.
 */
final class TVInfoParser {

    private TVInfoParser() {
    }

    /**
     * @return the TV info, or null for a product without one.
     */
    static TVInfo parse(TvInfoTLV tlv) {
        if (tlv == null) {
            return null;
        }
        return new TVInfo(valueOf(tlv.getTvNetworkTLV()), valueOf(tlv.getTvSeriesNameTLV()),
                valueOf(tlv.getTvSeasonNameTLV()), tlv.getEpisodeNumber(), tlv.getSeasonOrder());
    }

    private static String valueOf(StringTLV tlv) {
        return tlv == null ? null : tlv.getValue();
    }
}
