package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetRatingScore: the users' rating score of a product.
 */
public class GetRatingScore extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetRatingScore(NativeClient nativeClient) {
        super(nativeClient, "getRating.action");
    }

    /**
     * Sets the params.
     * 
     * @param productId
     */
    public void setParams(String productId) {
        params.put("productId", productId);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        printDebug(((StringTLV)getParser().getInstance(Tag.RATING_SCORE_TLV)).toTlvString(0));
    }

}
