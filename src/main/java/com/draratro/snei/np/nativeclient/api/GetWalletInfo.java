package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.WalletInfoTLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves a PlayStation Network ID's wallet balance.
 */
public class GetWalletInfo extends APIBase {
	
	/**
	 * Creates an instance, which retrieves a PlayStation Network ID's wallet balance.
	 * @param client instance of NativeClient
	 */
	public GetWalletInfo(NativeClient client) {
		// This class declares no setParams of its own, so it adds no request parameters.
		super(client, "getWal.action");
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed first, so the raw bytes appear even when the wallet lookup below
		// throws.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		// The cast requires the parser to return a WalletInfoTLV for this tag.
		WalletInfoTLV walletInfo = (WalletInfoTLV) parser.getInstance(Tag.WALLET_INFO_TLV);
		printDebug(walletInfo.toTlvString(0));
	}

}
