package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

/**
 * Native Client API GetAccountEntitlementState
 */
public class GetAccountEntitlementState extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetAccountEntitlementState(NativeClient nativeClient) {
        super(nativeClient, "getEntState.action");
    }

    /**
     * Sets the params.
     * 
     * @param startPosition
     * @param maxCountOfResults
     */
    public void setParams(String startPosition, String maxCountOfResults) {
        // Both paging values are kept as strings and stored without validation or null checks.
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
    
    /**
     * Writes only the hex dump to the given writer; the response is not parsed here.
     */
    public void printResult(java.io.PrintWriter console) throws NativeClientException {
        console.println(BinaryUtil.toHexStringForDebug(response));
    }


}
