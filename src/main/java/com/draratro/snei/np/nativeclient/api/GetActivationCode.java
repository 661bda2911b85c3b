package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetActivationCode
 */
public class GetActivationCode extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetActivationCode(NativeClient nativeClient) {
        super(nativeClient, "getActCode.action");
    }

    /**
     * Sets the params.
     * 
     * @param version
     * @param esn
     * @param consoleId
     * @param userToken
     */
    public void setParams(String version, String esn, String consoleId,
            String userToken) {
        params.put("version", version);
        // esn and consoleId are optional: a null leaves the key out of the request, while version
        // and userToken are always put, even when null.
        if (esn != null) {
            params.put("esn", esn);
        }
        if (consoleId != null) {
            params.put("consoleId", consoleId);
        }
        params.put("userToken", userToken);
    }

    /**
     * Sets the params.
     * 
     * @param esn
     * @param consoleId
     * @param userToken
     */
    public void setParams(String esn, String consoleId, String userToken) {
        // Fixed to the version 16
        params.put("version", "16");
        // Same null rules as the four-argument form; only the version differs.
        if (esn != null) {
            params.put("esn", esn);
        }
        if (consoleId != null) {
            params.put("consoleId", consoleId);
        }
        params.put("userToken", userToken);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // Fetched with getInstance and dereferenced without a null check, so the activation code
        // is treated as required.
        StringTLV stringTLV = (StringTLV)parser.getInstance(Tag.ACTIVATION_CODE_TLV);
        String activationCode = stringTLV.getValue();
        printDebug(stringTLV.toTlvString(0));
    }

}
