package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;
import java.util.List;

/**
 * Retrieves the product information for the products specified in the input parameter.
 */
public class GetProductInfoList extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the product information for the products specified in the input parameter.
	 * @param client instance of NativeClient
	 */
	public GetProductInfoList(NativeClient client) {
		// Each API class binds one fixed endpoint name here; the setParams overloads below only
		// fill in its request parameters.
		super(client, "getProdList.action");
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType type of product (content data) specified by the store
	 */
	public void setParams(String productIds, String storeType) {
		// Both keys are written on every call, so values from an earlier call are always replaced,
		// even by null.
		params.put("productIds", productIds);
		params.put("storeType", storeType);
	}

	/**
	 * Sets the input parameters with the initialized StoreType.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType store type
	 */
	public void setParams(String productIds, StoreType storeType) {
		params.put("productIds", productIds);
		// A null StoreType leaves any storeType from an earlier call in place, unlike the String
		// overload, which overwrites it.
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
	}

	/**
	 * Sets the input parameters from the list of Strings.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs 
	 * @param storeType type of product (content data) specified by the store  
	 */
	public void setParams(List<String> productIds, String storeType) {
		// Joins the IDs with commas, e.g. ["A", "B", "C"] becomes "A,B,C".
		StringBuilder productIdList = new StringBuilder();
		for (String productId : productIds) {
			productIdList.append(productId).append(",");
		}
		// Removes the comma added after the last ID; an empty list leaves an empty string, which
		// is still stored as productIds.
		if (productIdList.length() > 0) {
			productIdList.deleteCharAt(productIdList.length() - 1);
		}
		this.setParams(productIdList.toString(), storeType);
	}

	/**
	 * Sets the input parameters from the list of Strings.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs 
	 * @param storeType store type
	 */
	public void setParams(List<String> productIds, StoreType storeType) {
		// Same joining as the String overload above; only the storeType handling differs.
		StringBuilder productIdList = new StringBuilder();
		for (String productId : productIds) {
			productIdList.append(productId).append(",");
		}
		if (productIdList.length() > 0) {
			productIdList.deleteCharAt(productIdList.length() - 1);
		}
		this.setParams(productIdList.toString(), storeType);
	}

	/**
	 * Sets the input parameters from the Strings objects.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType type of product (content data) specified by the store
	 * @param categoryId category ID 
	 */
	public void setParams(String productIds, String storeType, String categoryId) {
		params.put("productIds", productIds);
		params.put("storeType", storeType);
		// categoryId is stored only when non-null, so one set by an earlier call stays otherwise.
		if (categoryId != null) {
			params.put("categoryId", categoryId);
		}
	}

	/**
	 * Sets the input parameters with the initialized StoreType.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType store type
	 * @param categoryId category ID 
	 */
	public void setParams(String productIds, StoreType storeType, String categoryId) {
		params.put("productIds", productIds);
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
		if (categoryId != null) {
			params.put("categoryId", categoryId);
		}
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}

	/**
	 * Prints the response and its parsed product list to the given stream.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		try {
			console.println(BinaryUtil.toHexStringForDebug(response));
			TLVParser parser = getParser();
			// Any exception from parsing or from the cast is caught below and printed, so this
			// overload never passes it to the caller.
			ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
			console.println(list.toTlvString(0));
			for (TLV productInfo : list.getTlvList()) {
				productInfo.toTlvString(0);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
