/*
 * Sets up the getConsoleActStatus.action call and prints the reply as a hex dump followed by the
 * LIST TLV, looked up together with CONSOLE_ACTIVATION_STATUS, when the reply holds it.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the activation status of the devices of the account.
 */
public class GetConsoleActivationStatus extends APIBase {

	public GetConsoleActivationStatus(NativeClient client) {
		super(client, "getConsoleActStatus.action");
	}

	/**
	 * Sets the empty input parameters.
	 */
	public void setParams() {
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// The lookup is optional, so a reply without the list prints only the hex dump; setParams
		// puts nothing, so the request carries no parameters of its own.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.CONSOLE_ACTIVATION_STATUS);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
