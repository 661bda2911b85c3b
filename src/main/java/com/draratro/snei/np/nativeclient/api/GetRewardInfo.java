package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.RangeTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Retrieves reward information.
 */
public class GetRewardInfo extends APIBase {
	
	/**
	 * Creates an instance, which retrieves reward information.
	 * @param client instance of NativeClient
	 */
	public GetRewardInfo(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getReward.action");
	}

	/**
	 * Sets the input parameters from the Strings objects.
	 * This method should be called before the execution.
	 * @param rewardId reward ID
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved
	 */
	public void setParams(String rewardId, String startPosition, String maxCountOfResults) {
		params.put("rewardId", rewardId);
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
	}


	/**
	 * Sets the input parameters from the Strings objects.
	 * This method should be called before the execution.
	 * @param startPosition start position of retrieval
	 * @param maxCountOfResults maximum number of content entries to be retrieved
	 */
	public void setParams(String startPosition, String maxCountOfResults) {
		// rewardId is not written here, so one set by the three-argument overload on the same
		// instance stays in the request.
		params.put("startPosition", startPosition);
		params.put("maxCountOfResults", maxCountOfResults);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed before parsing, so the raw bytes appear even when the range
		// lookup fails.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		RangeTLV range = (RangeTLV) parser.getOptionalInstance(Tag.RANGE);
		if (range != null) {
			printDebug(range.toTlvString(0));
		}
	}

	/**
	 * Prints the response and its parsed range to the given stream.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		// Nothing is caught here, unlike the console overloads of the list APIs, so any parsing
		// exception reaches the caller.
		console.println(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		RangeTLV range = (RangeTLV) parser.getOptionalInstance(Tag.RANGE);
		if (range != null) {
			console.println(range.toTlvString(0));
		}
	}
}
