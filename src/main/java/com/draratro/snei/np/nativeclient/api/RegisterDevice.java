/*
 * Sets up the regConsole.action call with a version, username, password, console ID and domain,
 * and prints the reply as a hex dump followed by the activation status LIST when present.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Registers the device to the account.
 */
public class RegisterDevice extends APIBase {

	public RegisterDevice(NativeClient client) {
		super(client, "regConsole.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String version, String username, String password, String consoleId, String domain) {
		// Each of the five strings is put under its own parameter name without checks; setParams
		// must be called before execute.
		params.put("version", version);
		params.put("username", username);
		params.put("password", password);
		params.put("consoleId", consoleId);
		params.put("domain", domain);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		TLVParser parser = getParser();
		// A missing list gives null and leaves just the hex dump.
		ListTLV tlv = (ListTLV) parser.getOptionalInstance(Tag.LIST, Tag.CONSOLE_ACTIVATION_STATUS);
		if (tlv != null) {
			printDebug(tlv.toTlvString(0));
		}
	}
}
