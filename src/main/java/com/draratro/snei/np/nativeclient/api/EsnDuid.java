package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

/**
 * Native Client API EsnDuid
 */
public class EsnDuid extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public EsnDuid(NativeClient nativeClient) {
        super(nativeClient, "esnDuid.action");
    }

    /**
     * Sets the params.
     * 
     * @param esn
     */
    public void setParams(String esn) {
        params.put("esn", esn);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // Only the raw response is dumped here; nothing is parsed.
        printDebug(BinaryUtil.toHexStringForDebug(response));
    }
    
    /**
     * Prints the api result.
     */
    public void printResult(PrintWriter _console) throws NativeClientException {
        // Unlike printResult(), this writes the hex dump straight to the given writer instead of
        // going through printDebug.
        _console.println(BinaryUtil.toHexStringForDebug(response));
    }

}
