package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieve the list of questions that can be used to determine an account owner.
 */
public class GetSecurityQuestions extends APIBase {
	
	/**
	 * Creates an instance, which retrieve the list of questions that can be used to determine an account owner.
	 * @param client instance of NativeClient
	 */
	public GetSecurityQuestions(NativeClient client) {
		// Endpoint for this request; setParams below adds no parameters.
		super(client, "getSecQ.action");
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
		// The hex dump is printed first, so the raw bytes appear even when the list lookup below
		// throws.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		// The cast requires the parser to return a ListTLV for Tag.LIST.
		ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
		printDebug(list.toTlvString(0));
	}

}
