/*
 * Sends the subscription SKU id to "cancelSubscr.action" and logs the reply only as a hex dump
 * through the client log, which drops it when the client has no log.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class CancelSubscription extends APIBase {
	
	public CancelSubscription(NativeClient client) {
		super(client, "cancelSubscr.action");
	}
	
	public void setParams(
					String skuId) {
		

		params.put("skuId", skuId);
	}
	
	
	@Override
	public void printResult() throws NativeClientException {
		printDebug( BinaryUtil.toHexStringForDebug( getResponse() ) );
		
	}
}
