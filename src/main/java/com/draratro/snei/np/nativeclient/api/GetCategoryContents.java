package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.CategoryInfoTLV;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Native Client API GetCategoryContents
 */
public class GetCategoryContents extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetCategoryContents(NativeClient nativeClient) {
        super(nativeClient, "getCat.action");
    }

    /**
     * Sets the params.
     * 
     * @param categoryId
     * @param startPosition
     * @param maxCountOfResults
     * @param storeType
     * @param rewardId
     */
    public void setParams(String categoryId, String startPosition,
            String maxCountOfResults, String storeType, String rewardId) {
        // The string form stores every value as given, including a null storeType.
        params.put("categoryId", categoryId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("storeType", storeType);
        params.put("rewardId", rewardId);
    }

    /**
     * Sets the params.
     * 
     * @param categoryId
     * @param startPosition
     * @param maxCountOfResults
     * @param storeType
     * @param rewardId
     */
    public void setParams(String categoryId, String startPosition,
            String maxCountOfResults, StoreType storeType, String rewardId) {
        params.put("categoryId", categoryId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        // Here a null StoreType leaves the storeType key out entirely; otherwise its id is sent.
        if (storeType != null) {
            params.put("storeType", storeType.getId());
        }
        params.put("rewardId", rewardId);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // The no-argument form defers to printDebug(); the parsed category and range are only
        // printed by printResult(PrintStream).
        printDebug();
    }

    /**
     * Prints the api result.
     * 
     * @param console
     */
    public void printResult(PrintStream console) throws NativeClientException {
        // Any Exception from the dump or the parse is caught and its stack trace printed, so none
        // reaches the caller despite the throws clause.
        try {
            console.println(BinaryUtil.toHexStringForDebug(response));
            TLVParser parser = super.getParser();
            CategoryInfoTLV categoryInfoTLV = (CategoryInfoTLV) parser
                    .getInstance(Tag.CATEGORY_INFO_TLV);
            console.println(categoryInfoTLV.toTlvString(0));
            // Parsed after the category info, so a failure there skips the range output as well.
            RangeTLV rangeTLV = (RangeTLV) parser
                    .getInstance(Tag.RANGE);
            console.println(rangeTLV.toTlvString(0));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
