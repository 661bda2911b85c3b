package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.io.PrintWriter;

/** 
 * Retrieves all the PlayStation Network IDs associated with a Console ID.
 */
public class GetUsersFromConsoleID extends APIBase {

	/**
	 * Creates an instance, which retrieves all the PlayStation Network IDs associated with a Console ID.
	 * @param client instance of NativeClient
	 */
	public GetUsersFromConsoleID(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getUsersFromCID.action");
	}

	/**
	 * Sets the String objects as the input parameters. 
	 * This method should be called before the execution. 
	 * @param version protocol version 
	 * @param esn ESN (Electronic Serial Number) for Products
	 * @param consoleId ID for each console
	 * @param consoleType console type 
	 * @param activationType activation type 
	 */
	public void setParams(String version, String esn, String consoleId, ConsoleType consoleType, ActivationType activationType) {
		// version, esn and consoleId are written on every call, replacing earlier values.
		params.put("version", version);
		params.put("esn", esn);
		params.put("consoleId", consoleId);
		// Each enum is stored as its getType() text and only when non-null, so a null keeps the
		// value from an earlier call.
		if (consoleType != null) {
			params.put("consoleType", consoleType.getType());
		}
		if (activationType != null) {
			params.put("activationType", activationType.getType());
		}
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
		printDebug(list.toTlvString(0));
	}

	/**
	 * Prints the response and its parsed user list to the given writer.
	 * @param console output writer
	 */
	@SuppressWarnings("deprecation")
	public void printResult(PrintWriter console) throws NativeClientException  {
		// Nothing is caught here, so a failed list lookup reaches the caller after the hex dump is
		// printed.
		console.println(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
		console.println(list.toTlvString(0));
	}

}
