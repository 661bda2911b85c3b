package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetProductIds
 */
public class GetProductIds extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetProductIds(NativeClient nativeClient) {
        super(nativeClient, "getProdIds.action");
    }

    /**
     * Sets the params.
     * 
     * @param contentId
     * @param fileId
     */
    public void setParams(String contentId, String fileId) {
        params.put("contentId", contentId);
        params.put("fileId", fileId);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // Defers to printDebug(); the product id list is only parsed by printResult(PrintStream).
        printDebug();
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        try {
            printDebug("=]");
            console.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            // The list is required here, unlike GetPivotsForProduct, which uses
            // getOptionalInstance; any failure is caught below and only its stack trace is
            // printed.
            ListTLV listTLV = (ListTLV) parser.getInstance(Tag.LIST);
            console.println(listTLV.toTlvString(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
