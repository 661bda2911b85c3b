package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletOptionTLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the options for using the current PlayStation Network ID’s wallet as a payment method.
 */
public class GetWalletOptions extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the options for using the current PlayStation Network ID’s wallet as a payment method.
	 * @param client instance of NativeClient
	 */
	public GetWalletOptions(NativeClient client) {
		// Endpoint for this request; setParams below adds no parameters.
		super(client, "getWalOpt.action");
	}
	
	/**
	 * Sets the empty input parameters.
	 * This method should be called before the execution. 
	 */
	public void setParams() {
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed first, so the raw bytes appear even when the option lookup below
		// throws.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		// The cast requires the parser to return a WalletOptionTLV for this tag.
		WalletOptionTLV walletOption = (WalletOptionTLV) parser.getInstance(Tag.WALLET_OPTION_TLV);
		printDebug(walletOption.toTlvString(0));
	}

}
