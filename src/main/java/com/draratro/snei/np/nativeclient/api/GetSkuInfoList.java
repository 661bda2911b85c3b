package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves all the SKUs belonging to a video package.
 */
public class GetSkuInfoList extends APIBase {
	
	/**
	 * Creates an instance, which retrieves all the SKUs belonging to a video package.
	 * @param client instance of NativeClient
	 */
	public GetSkuInfoList(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getSkuList.action");
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution.
	 * @param contentId video package ID 
	 */
	public void setParams(String contentId) {
		params.put("contentId", contentId);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The parser is obtained before the hex dump, so nothing is printed when getParser throws.
		TLVParser parser = getParser();
		
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		// The cast requires the parser to return a ListTLV for Tag.LIST.
		ListTLV skuInfoList = (ListTLV) parser.getInstance(Tag.LIST);
		printDebug(skuInfoList.toTlvString(0));
	}
}
