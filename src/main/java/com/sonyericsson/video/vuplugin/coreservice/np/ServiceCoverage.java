/*
 * Asks the store server of one environment for the countries it serves and appends their codes to
 * the caller's list, turning any failure into a VUError.
 */
package com.sonyericsson.video.vuplugin.coreservice.np;

import android.content.Context;

import com.draratro.snei.np.nativeclient.api.GetSupportedCountries;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.sonyericsson.video.vuplugin.VUError;

import java.util.List;

/**
 * The countries where the store serves.
 */
public class ServiceCoverage {

    /**
     * Adds the country codes the store of the environment serves to target.
     */
    public VUError getSupportedCountries(Context context, List<String> target, String npEnv) {
        try {
            GetSupportedCountries api = new GetSupportedCountries(NPSession.createClient(npEnv));
            api.setParamsWithDefaultProtocolVersion();
            api.execute();
            // The reply is read as one list whose entries are string TLVs; each value is appended
            // in the order the reply gives.
            ListTLV list = (ListTLV)api.getParser().getInstance(Tag.LIST);
            for (TLV tlv : list.getTlvList()) {
                target.add(((StringTLV)tlv).getValue());
            }
            return VUError.SUCCESS;
        } catch (Exception e) {
            // Any exception, a failed cast included, is mapped by NPSession.toVUError; codes
            // appended before the failure stay in target.
            return NPSession.toVUError(e);
        }
    }
}
