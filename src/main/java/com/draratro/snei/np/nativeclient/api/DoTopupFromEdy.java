package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API DoTopupFromEdy
 */
public class DoTopupFromEdy extends APIBase {

    /**
     * Constructor
     * 
     * @param client
     */
    public DoTopupFromEdy(NativeClient client) {
        super(client, "topEdy.action");
    }

    /**
     * Sets the params.
     * 
     * @param topupAmount
     */
    public void setParams(int topupAmount) {
        // The amount is sent as its decimal string, e.g. 500 becomes "500"; negative values pass
        // through unchanged.
        params.put("topupAmount", Integer.toString(topupAmount));
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }

}
