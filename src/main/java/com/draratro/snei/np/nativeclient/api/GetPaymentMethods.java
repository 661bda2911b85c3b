package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetPaymentMethods
 */
public class GetPaymentMethods extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetPaymentMethods(NativeClient nativeClient) {
        super(nativeClient, "getPay.action");
    }

    /**
     * Sets the params.
     * 
     * @param paymentType
     */
    public void setParams(String paymentType) {
        // paymentType is stored as given, with no null check.
        params.put("paymentType", paymentType);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // getInstance yields one LIST; GetMasterBillingInfo uses getInstances to print every list.
        TLVParser parser = super.getParser(); 
        printDebug(BinaryUtil.toHexStringForDebug(response));
        ListTLV tlv = (ListTLV) parser.getInstance(Tag.LIST);
        printDebug(tlv.toTlvString(0));
    }

}
