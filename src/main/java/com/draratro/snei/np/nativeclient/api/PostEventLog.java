package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintStream;

/**
 * Registers the access log or purchase log (completed transaction) for product information in the service.
 */
public class PostEventLog extends APIBase {
	
	/**
	 * Creates an instance, which registers the access log or purchase log (completed transaction) for product information in the service.
	 * @param client instance of NativeClient
	 */
	public PostEventLog(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "eventLog.action");
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution.
	 * @param eventType type of content data
	 * @param id content ID 
	 * @param url url of the content data
	 * @param storeType store type number in decimal format
	 */
	public void setParams(String eventType, String id, String url, String storeType) {
		params.put("eventType", eventType);
		params.put("id", id);
		// storeType is always written here, even when null, unlike the StoreType overload.
		params.put("storeType", storeType);
		// url is stored only when non-null, so one from an earlier call stays otherwise.
		if (url != null) {
			params.put("url", url);
		}
	}

	/**
	 * Sets the input parameters with the initialized StoreType.
	 * This method should be called before the execution.
	 * @param eventType type of content data
	 * @param id content ID 
	 * @param url url of the content data
	 * @param storeType store type
	 */
	public void setParams(String eventType, String id, String url, StoreType storeType) {
		params.put("eventType", eventType);
		params.put("id", id);
		// A null StoreType leaves any earlier storeType in place; eventType and id are always
		// overwritten.
		if (storeType != null) {
			params.put("storeType", storeType.getId());
		}
		if (url != null) {
			params.put("url", url);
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
	 * Prints the response to the given stream and parses it.
	 * @param console output stream
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintStream console) throws NativeClientException {
		// Nothing is caught here; the parser is created only after the dump is printed, and its
		// result is not used.
		console.println(BinaryUtil.toHexStringForDebug(response));
		getParser();
	}
}
