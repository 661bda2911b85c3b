package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * Adds a SKU to the cart.
 */
public class AddCartItem extends APIBase {

	public AddCartItem(NativeClient client) {
		super(client, "addCartItem.action");
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String skuId, String rewardIds) {
		params.put("skuId", skuId);
		params.put("rewardIds", rewardIds);
	}

	/**
	 * Sets the input parameters. Call before execute().
	 */
	public void setParams(String contentId, String storeTypeId, String rewardIds) {
		params.put("contentId", contentId);
		params.put("storeType", storeTypeId);
		params.put("rewardIds", rewardIds);
	}

	@Override
	public void printResult() throws NativeClientException {
		printDebug();
	}
}
