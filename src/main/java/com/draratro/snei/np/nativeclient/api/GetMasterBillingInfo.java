package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CreditCardInfo;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetMasterBillingInfo
 */
public class GetMasterBillingInfo extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetMasterBillingInfo(NativeClient nativeClient) {
        super(nativeClient, "getMasterBill.action");
    }

    /**
     * Sets the params.
     * 
     * @param paymentType
     */
    public void setParams(String paymentType) {
        params.put("paymentType", paymentType);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // Every LIST instance is printed, not only the first; a response with none prints nothing
        // here.
        for (TLV tlv : parser.getInstances(Tag.LIST)) {
            ListTLV readyToPayList = (ListTLV) tlv;
            printDebug(readyToPayList.toTlvString(0));
        }
        // The six address parts are fetched with getInstance and printed unchecked, while the
        // credit card info uses getOptionalInstance and may be absent.
        StringTLV value = (StringTLV) parser.getInstance(Tag.STREET_ADDRESS1);
        StringTLV address2TLV = (StringTLV) parser.getInstance(Tag.STREET_ADDRESS2);
        StringTLV address3TLV = (StringTLV) parser.getInstance(Tag.STREET_ADDRESS3);
        StringTLV cityTLV = (StringTLV) parser.getInstance(Tag.CITY);
        StringTLV provinceCodeTLV = (StringTLV) parser.getInstance(Tag.PROVINCE_CODE_TLV);
        StringTLV postalCodeTLV = (StringTLV) parser.getInstance(Tag.POSTAL_CODE);
        CreditCardInfo creditCardInfo = (CreditCardInfo) parser.getOptionalInstance(Tag.CREDIT_CARD_INFO);
        // All lookups run before any part is printed, so a failing lookup prints no address at
        // all.
        printDebug(value.toTlvString(0));
        printDebug(address2TLV.toTlvString(0));
        printDebug(address3TLV.toTlvString(0));
        printDebug(cityTLV.toTlvString(0));
        printDebug(provinceCodeTLV.toTlvString(0));
        printDebug(postalCodeTLV.toTlvString(0));
        if (creditCardInfo != null) {
            printDebug(creditCardInfo.toTlvString(0));
        }
        
    }

}
