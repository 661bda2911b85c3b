package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.tlv.TransactionDetailInfoTLV;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the transaction detail information from the Transaction History.
 */
public class GetTransactionDetail extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the transaction detail information from the Transaction History.
	 * @param client instance of NativeClient
	 */
	public GetTransactionDetail(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getTranDetail.action");
	}

	/**
	 * Sets the input parameters from the String objects.
	 * This method should be called before the execution. 
	 * @param transactionId transaction ID 
	 */
	public void setParams(String transactionId) {
		params.put("transactionId", transactionId);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed first, so the raw bytes appear even when the detail lookup below
		// throws.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		// The cast requires the parser to return a TransactionDetailInfoTLV for this tag.
		TransactionDetailInfoTLV transactionDetailInfo = (TransactionDetailInfoTLV) parser.getInstance(Tag.TRANSACTION_DETAIL_INFO_TLV);
		printDebug(transactionDetailInfo.toTlvString(0));
	}
}
