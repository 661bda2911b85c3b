package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ProductInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetProductInfo
 */
public class GetProductInfo extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetProductInfo(NativeClient nativeClient) {
        super(nativeClient, "getProd.action");
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     */
    public void setParams(String productId, String storeType) {
        // The string forms store productId and storeType as given, even when null.
        params.put("productId", productId);
        params.put("storeType", storeType);
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     */
    public void setParams(String productId, StoreType storeType) {
        params.put("productId", productId);
        // The enum forms leave storeType out when null and otherwise send its id.
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     * @param rewardId
     */
    public void setParams(String productId, String storeType, String rewardId) {
        params.put("productId", productId);
        params.put("storeType", storeType);
        // A null rewardId leaves the key out of the request.
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     * @param rewardId
     */
    public void setParams(String productId, StoreType storeType, String rewardId) {
        params.put("productId", productId);
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     * @param rewardId
     * @param categoryId
     */
    public void setParams(String productId, String storeType, String rewardId,
            String categoryId) {
        params.put("productId", productId);
        params.put("storeType", storeType);
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
        // A null categoryId is likewise left out.
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
    }

    /**
     * Sets the params.
     * 
     * @param productId
     * @param storeType
     * @param rewardId
     * @param categoryId
     */
    public void setParams(String productId, StoreType storeType, String rewardId,
            String categoryId) {
        params.put("productId", productId);
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
        if (rewardId != null) {
            params.put("rewardId", rewardId);
        }
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // Unlike most printResult() overrides here, this one parses the product info and catches
        // every Exception, printing its stack trace, so no Exception reaches the caller.
        try {
            printDebug(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            ProductInfoTLV tlv = (ProductInfoTLV)parser.getInstance(Tag.PRODUCT_INFO_TLV);
            printDebug(tlv.toTlvString(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        // Same as printResult() but written to the given stream, with the same catch-and-print
        // handling.
        try {
            console.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            
            ProductInfoTLV tlv = (ProductInfoTLV)parser.getInstance(Tag.PRODUCT_INFO_TLV);
            console.println(tlv.toTlvString(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
