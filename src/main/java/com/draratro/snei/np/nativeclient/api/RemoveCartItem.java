package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Removes an item from the cart.
 */
public class RemoveCartItem extends APIBase {

	public RemoveCartItem(NativeClient client) {
		super(client, "removeCartItem.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String contentId) {
		params.put("contentId", contentId);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
