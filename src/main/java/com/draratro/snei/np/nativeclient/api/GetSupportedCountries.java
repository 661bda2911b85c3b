package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves a list of country codes for the countries that allow the associated PlayStation Network ID to be created.
 */
public class GetSupportedCountries extends APIBase {
	
	/**
	 * Creates an instance, which retrieves a list of country codes for the countries that allow the associated PlayStation Network ID to be created.
	 * @param client instance of NativeClient
	 */
	public GetSupportedCountries(NativeClient client) {
		// Endpoint for this request; version is the only parameter any overload sets.
		super(client, "getCountries.action");
	}
	
	/**
	 * Sets the empty input parameters.
	 * This method should be called before the execution. 
	 */
	public void setParams() {
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution.
	 * @param version protocol version 
	 */
	public void setParams(String version) {
		// Replaces any version set earlier, including the default from
		// setParamsWithDefaultProtocolVersion.
		params.put("version", version);
	}
	
	/**
	 * Sets the version parameter to the latest protocol version. 
	 * This method should be called before the execution.
	 */
	public void setParamsWithDefaultProtocolVersion() {
		// Stores the value of ProtocolConstants.LATEST_PROTOCOL_VERSION; a later setParams(String)
		// call replaces it.
		params.put("version", ProtocolConstants.LATEST_PROTOCOL_VERSION);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed before parsing, so the raw bytes appear even when the list
		// lookup fails.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
		printDebug(list.toTlvString(0));
	}
}
