/*
 * Sets up the clearCart.action call, which takes no parameters, and reports the outcome through
 * the no-argument printDebug without parsing any TLV.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Removes every item from the cart.
 */
public class ClearCartItems extends APIBase {

	public ClearCartItems(NativeClient client) {
		super(client, "clearCart.action");
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
