package com.draratro.snei.np.nativeclient.api;

/**
 * Defines the protocol version and related constants.
 */
public class ProtocolConstants {
	/**
	 * Stored as the version parameter by setParamsWithDefaultProtocolVersion.
	 */
	public static final String LATEST_PROTOCOL_VERSION = "16";  // Protocol 16
}
