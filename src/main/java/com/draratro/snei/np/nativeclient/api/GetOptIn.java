package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.OptInTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetOptIn
 */
public class GetOptIn extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetOptIn(NativeClient nativeClient) {
        // Requests go to the "getOptIn.action" endpoint.
        super(nativeClient, "getOptIn.action");
    }

    /**
     * Sets the params.
     */
    public void setParams() {
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // Cast and printed without a null check, so the opt-in TLV is treated as required.
        OptInTLV optInTLV = (OptInTLV)parser.getInstance(Tag.OPT_IN_TLV);
        printDebug(optInTLV.toTlvString(0));
    }
}
