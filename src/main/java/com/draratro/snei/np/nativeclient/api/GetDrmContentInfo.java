package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Native Client API GetDrmContentInfo
 */
public class GetDrmContentInfo extends APIBase {

    /**
     * Constructor
     * 
     * @param nativeClient
     */
    public GetDrmContentInfo(NativeClient nativeClient) {
        super(nativeClient, "getDrm.action");
    }

    /**
     * Sets the params.
     * 
     * @param skuIds
     * @param titleId
     * @param serviceId
     * @param startPosition
     * @param maxCountOfResults
     * @param drmContentType
     * @param rewardIds
     * @param autoDownloadFlag
     * @param sortType
     * @param drmFilterCriteria
     */
    public void setParams(String skuIds, String titleId, String serviceId,
            String startPosition, String maxCountOfResults,
            String drmContentType, String rewardIds, String autoDownloadFlag,
            String sortType, String drmFilterCriteria) {
        // The full form puts all ten keys, each as given, so nulls become entries too.
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
        params.put("autoDownloadFlag", autoDownloadFlag);
        params.put("sortType", sortType);
        params.put("drmFilterCriteria", drmFilterCriteria);
    }

    /**
     * Sets the params.
     * 
     * @param skuIds
     * @param titleId
     * @param startPosition
     * @param maxCountOfResults
     * @param drmContentType
     * @param rewardIds
     */
    public void setParams(String skuIds, String titleId, String startPosition,
            String maxCountOfResults, String drmContentType, String rewardIds) {
        // This form never sets serviceId, autoDownloadFlag, sortType or drmFilterCriteria, and it
        // does not remove keys an earlier call on the same object set.
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
    }

    /**
     * Sets the params.
     * 
     * @param skuIds
     * @param titleId
     * @param startPosition
     * @param maxCountOfResults
     * @param drmContentType
     * @param rewardIds
     */
    public void setParams(String skuIds, String titleId, String startPosition,
            String maxCountOfResults, DrmContentType drmContentType,
            String rewardIds) {
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        // A null enum falls back to DrmContentType.ALL, so drmContentType is always present in
        // this overload.
        if (drmContentType != null) {
            params.put("drmContentType", drmContentType.getId());
        } else {
            params.put("drmContentType", DrmContentType.ALL.getId());
        }
        params.put("rewardIds", rewardIds);
    }

    /**
     * Sets the params.
     * 
     * @param skuIds
     * @param titleId
     * @param serviceId
     * @param startPosition
     * @param maxCountOfResults
     * @param drmContentType
     * @param rewardIds
     */
    public void setParams(String skuIds, String titleId, String serviceId,
            String startPosition, String maxCountOfResults,
            String drmContentType, String rewardIds) {
        // Like the ten-argument form minus autoDownloadFlag, sortType and drmFilterCriteria; the
        // string drmContentType is sent as given, with no ALL default.
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        params.put("drmContentType", drmContentType);
        params.put("rewardIds", rewardIds);
    }

    /**
     * Sets the params.
     * 
     * @param skuIds
     * @param titleId
     * @param serviceId
     * @param startPosition
     * @param maxCountOfResults
     * @param drmContentType
     * @param rewardIds
     */
    public void setParams(String skuIds, String titleId, String serviceId,
            String startPosition, String maxCountOfResults, DrmContentType drmContentType,
            String rewardIds) {
        params.put("skuIds", skuIds);
        params.put("titleId", titleId);
        params.put("serviceId", serviceId);
        params.put("startPosition", startPosition);
        params.put("maxCountOfResults", maxCountOfResults);
        // Same ALL fallback as the six-argument enum overload.
        if (drmContentType != null) {
            params.put("drmContentType", drmContentType.getId());
        } else {
            params.put("drmContentType", DrmContentType.ALL.getId());
        }
        params.put("rewardIds", rewardIds);
    }

    /**
     * Prints the api result.
     */
    @Override
    public void printResult() throws NativeClientException {
        // The hex dump is printed before parsing, so it appears even when the range lookup below
        // fails.
        printDebug(BinaryUtil.toHexStringForDebug(response));
        TLVParser parser = super.getParser();
        // rangeTLV is used without a null check, so the range is treated as required.
        RangeTLV rangeTLV = (RangeTLV) parser
                .getInstance(Tag.RANGE);
        printDebug(rangeTLV.toTlvString(0));
    }

}
