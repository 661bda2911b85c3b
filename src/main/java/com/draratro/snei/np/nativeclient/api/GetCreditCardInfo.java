package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CreditCardInfo;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetCreditCardInfo
 */
public class GetCreditCardInfo extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetCreditCardInfo(NativeClient nativeClient) {
        super(nativeClient, "getCC.action");
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // Defers to printDebug(); the card info is only parsed by printResult(PrintStream).
        printDebug();
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        // Unlike the other console printers, nothing here is caught, so a parse failure propagates
        // to the caller.
        console.println(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // Dereferenced without a null check.
        CreditCardInfo tlv = (CreditCardInfo) parser.getInstance(Tag.CREDIT_CARD_INFO);
        console.println(tlv.toTlvString(0));
    }

}
