/*
 * Sends a SKU id to "changeSubscr.action". The reply is not decoded, only dumped as hex to the
 * client log, which drops it when no log is set.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class ChangeSubscription extends APIBase {
	
	public ChangeSubscription(NativeClient client) {
		super(client, "changeSubscr.action");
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
