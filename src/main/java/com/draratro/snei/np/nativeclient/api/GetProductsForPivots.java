package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Retrieves all the products belonging to certain pivot or all pivots.
 */
public class GetProductsForPivots extends APIBase {
	
	/**
	 * Creates an instance, which retrieves all the products belonging to certain pivot or all pivots.
	 * @param client instance of NativeClient
	 */
	public GetProductsForPivots(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getProdForPivot.action");
	}

	/**
	 * Sets the input parameters as Strings.
	 * This method should be called before the execution.
	 * @param storeType type of product (content data) specified by the store
	 * @param pageMarker ID of the last content that was retrieved. If this is set to an empty value, the retrieval of content will start with the first item
	 * @param isPageForwarding used only when setting the ID of content, to determine whether pageMarker is included during a search
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 * @param pivotId determines whether it retrieves the product entries for a certain Pivot or for all Pivots 
	 * @param contentSortMethod type of sorting method to determine the order of products stored within PIVOT.
	 */
	public void setParams(String storeType, String pageMarker, boolean isPageForwarding, String maxCountOfResults, String pivotId, String contentSortMethod) {
		// Every key is written on each call, so no value from an earlier call on this instance
		// survives.
		params.put("storeType", storeType);
		params.put("pageMarker", pageMarker);
		// The flag is stored as the text "true" or "false".
		params.put("isPageForwarding", Boolean.toString(isPageForwarding));
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("pivotId", pivotId);
		params.put("contentSortMethod", contentSortMethod);
	}


	/**
	 * Sets the input parameters as Strings.
	 * This method should be called before the execution.
	 * @param storeType type of product (content data) specified by the store
	 * @param pageMarker ID of the last content that was retrieved. If this is set to an empty value, the retrieval of content will start with the first item
	 * @param isPageForwarding used only when setting the ID of content, to determine whether pageMarker is included during a search
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 * @param pivotId determines whether it retrieves the product entries for certain Pivots or for all Pivots 
	 */
	public void setParams(String storeType, String pageMarker, boolean isPageForwarding, String maxCountOfResults, String pivotId) {
		// This overload never writes contentSortMethod, so one set earlier by the six-argument
		// overload on the same instance is kept.
		params.put("storeType", storeType);
		params.put("pageMarker", pageMarker);
		params.put("isPageForwarding", Boolean.toString(isPageForwarding));
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("pivotId", pivotId);
	}


	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed before parsing starts, so the raw bytes still appear when the
		// list lookup fails.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		ListTLV list = (ListTLV) parser.getOptionalInstance(Tag.LIST);
		if (list != null) {
			printDebug(list.toTlvString(0));
		}
	}

	/**
	 * Prints the response and its parsed product list to the given stream.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		// Any exception from parsing, the cast or a null list is caught below and printed rather
		// than thrown.
		try {
			console.println(BinaryUtil.toHexStringForDebug(response));
			TLVParser parser = getParser();
			ListTLV list = (ListTLV) parser.getOptionalInstance(Tag.LIST);
			console.println(list.toTlvString(0));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
