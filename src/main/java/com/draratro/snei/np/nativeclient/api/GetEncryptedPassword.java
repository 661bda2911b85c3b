package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetEncryptedPassword
 */
public class GetEncryptedPassword extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetEncryptedPassword(NativeClient nativeClient) {
        // setParams() below adds no entries, so this request sends no parameters of its own.
        super(nativeClient, "getEpw.action");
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
        // Fetched with getInstance and used without a null check, so the encrypted password is
        // treated as required.
        StringTLV epw = (StringTLV)parser
                .getInstance(Tag.ENCRYPED_PASSWORD_TLV);
        String encryptedPassword = epw.getValue();
        printDebug(epw.toTlvString(0));
    }

}
