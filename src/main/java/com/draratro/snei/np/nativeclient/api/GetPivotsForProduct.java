package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetPivotsForProduct
 */
public class GetPivotsForProduct extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetPivotsForProduct(NativeClient nativeClient) {
        super(nativeClient, "getPivotsForProduct.action");
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param isFullRank
     */
    public void setParams(String productId, boolean isFullRank) {
        params.put("productId", productId);
        // isFullRank is sent as the string "true" or "false".
        params.put("isFullRank", Boolean.toString(isFullRank));
    }

    /**
     * Sets the params.
     * 
     * @param storeType
     * @param productId
     * @param isFullRank
     */
    public void setParams(String storeType, String productId, boolean isFullRank) {
        // This overload also sends storeType as a raw string; the two-argument form leaves that
        // key unset.
        params.put("storeType", storeType);
        params.put("productId", productId);
        params.put("isFullRank", Boolean.toString(isFullRank));
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        ListTLV listTLV = (ListTLV) parser.getOptionalInstance(Tag.LIST);
        // The list is optional in the response
        if (listTLV != null) {
            printDebug(listTLV.toTlvString(0));
        }
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        // Same output as printResult() but to the given stream, with any Exception caught and its
        // stack trace printed rather than thrown.
        try {
            console.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            ListTLV listTLV = (ListTLV) parser.getOptionalInstance(Tag.LIST);
            if (listTLV != null) {
                console.println(listTLV.toTlvString(0));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
