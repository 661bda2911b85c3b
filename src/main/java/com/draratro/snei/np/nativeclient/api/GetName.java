package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.NameInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetName
 */
public class GetName extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetName(NativeClient nativeClient) {
        super(nativeClient, "getName.action");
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
        // Defers to printDebug(); the name info is only parsed by printResult(PrintStream).
        printDebug();
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        // Any Exception from the dump or the parse is caught and its stack trace printed, so none
        // reaches the caller.
        try {
            console.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            NameInfoTLV tlv = (NameInfoTLV)parser.getInstance(Tag.NAME_INFO_TLV);
            console.println(tlv.toTlvString(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
