package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API DeregisterDevice
 */
public class DeregisterDevice extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public DeregisterDevice(NativeClient nativeClient) {
        // Requests go to the "deregConsole.action" endpoint; the endpoint name is handed to
        // APIBase.
        super(nativeClient, "deregConsole.action");
    }

    /**
     * Sets the params.
     * 
     * @param version
     * @param username
     * @param password
     * @param consoleId
     * @param domain
     */
    public void setParams(String version, String username, String password,
            String consoleId, String domain) {
        // All five values are stored as given, with no null check, so a null argument still
        // becomes an entry.
        params.put("version", version);
        params.put("username", username);
        params.put("password", password);
        params.put("consoleId", consoleId);
        params.put("domain", domain);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // The null check means a response without the status list prints only the hex dump.
        ListTLV tlv = (ListTLV)parser.getInstance(Tag.LIST, Tag.CONSOLE_ACTIVATION_STATUS);
        if (tlv != null) {
            printDebug(tlv.toTlvString(0));
        }
    }

}
