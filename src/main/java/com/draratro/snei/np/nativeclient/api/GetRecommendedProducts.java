package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.StringTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Retrieves the recommended product(s) based on a single product ID entered as a parameter or based on a list of product IDs.
 */
public class GetRecommendedProducts extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the recommended product(s) based on a single product ID entered as a parameter or based on a list of product IDs.
	 * @param client instance of NativeClient
	 */
	public GetRecommendedProducts(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "recomProds.action");
	}

	/**
	 * Sets the input parameters from the Strings objects.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType type of product (content data) specified by the store
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 */
	public void setParams(String productIds, String storeType, String startPosition, String maxCountOfResults) {
		// Defaults the recommendation type to C2CCF, so both four-argument overloads always store
		// that type.
		setParams(productIds, storeType, startPosition, maxCountOfResults, RecommendationType.C2CCF.getType());
	}

	/**
	 * Sets the input parameters with the initialized StoreType.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType store type
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 */
	public void setParams(String productIds, StoreType storeType, String startPosition, String maxCountOfResults) {
		// Same C2CCF default; the five-argument overload turns the StoreType into its ID.
		setParams(productIds, storeType, startPosition, maxCountOfResults, RecommendationType.C2CCF.getType());
	}

	/**
	 * Sets the input parameters from the Strings objects.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas
	 * @param storeType type of product (content data) specified by the store 
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 * @param recommendationType recommendation type 
	 */
	public void setParams(String productIds, String storeType, String startPosition, String maxCountOfResults, String recommendationType) {
		// All five keys are written on each call, replacing any earlier values on this instance.
		params.put("productIds", productIds);
		params.put("storeType", storeType);
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("recommendationType", recommendationType);
	}

	/**
	 * Sets the input parameters from the Strings objects with the initialized StoreType.
	 * This method should be called before the execution.
	 * @param productIds list of product IDs separated by commas 
	 * @param storeType store type 
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved 
	 * @param recommendationType recommendation type
	 */
	public void setParams(String productIds, StoreType storeType, String startPosition, String maxCountOfResults, String recommendationType) {
		params.put("productIds", productIds);
		// A null StoreType leaves storeType from an earlier call untouched, while the other four
		// keys are always overwritten.
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
		params.put("recommendationType", recommendationType);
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
	 * Prints the response and its parsed data to the given stream.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		// Any exception is caught below and printed, so a failed description lookup also skips the
		// range lookup that follows.
		try {
			console.println(BinaryUtil.toHexStringForDebug(response));
			TLVParser parser = getParser();
			// The field description is read before the range, and both casts must match what the
			// parser returns.
			StringTLV recommendedDataFieldDescription = (StringTLV) parser.getInstance(Tag.RECOMMENDED_FIELD_DESC_TLV);
			console.println(recommendedDataFieldDescription.toTlvString(0));
			RangeTLV range = (RangeTLV) parser.getInstance(Tag.RANGE);
			console.println(range.toTlvString(0));
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
