package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Retrieves the transaction history based on the user's account information and date range parameters.
 */
public class GetTransactionHistory extends APIBase {
	
	/**
	 * Creates an instance, which retrieves the transaction history based on the user's account information and date range parameters.
	 * @param client instance of NativeClient
	 */
	public GetTransactionHistory(NativeClient client) {
		// Endpoint for this request; the parameters set below are attached to it.
		super(client, "getTranHist.action");
	}

	/**
	 * Sets the String objects as the input parameters. 
	 * This method should be called before the execution. 
	 * @param loginName login name
	 * @param fromYear year to start transaction search
	 * @param fromMonth month to start transaction search
	 * @param fromDay day to start transaction search
	 * @param toYear year to end transaction search
	 * @param toMonth month to end transaction search 
	 * @param toDay day to end transaction search 
	 * @param timezone time zone at the time of access 
	 * @param transactionFilterCriteria key-value pair 
	 */
	public void setParams(String loginName, String fromYear, String fromMonth, String fromDay, String toYear, String toMonth, String toDay, String timezone, String transactionFilterCriteria) {
		// Search fields go under the "transactionSearchCriteria." prefix; the filter key below has
		// no prefix.
		params.put("transactionSearchCriteria.loginName", loginName);
		params.put("transactionSearchCriteria.fromYear", fromYear);
		params.put("transactionSearchCriteria.fromMonth", fromMonth);
		params.put("transactionSearchCriteria.fromDay", fromDay);
		params.put("transactionSearchCriteria.toYear", toYear);
		params.put("transactionSearchCriteria.toMonth", toMonth);
		params.put("transactionSearchCriteria.toDay", toDay);
		params.put("transactionSearchCriteria.timezone", timezone);
		// Only this overload writes transactionFilterCriteria; the shorter overloads leave any
		// earlier value in place.
		params.put("transactionFilterCriteria", transactionFilterCriteria);
	}

	/**
	 * @deprecated use setParams(String, String, String, String, String, String, String, String, String).
	 */
	@Deprecated
	public void setParams(String loginName, String fromYear, String fromMonth, String fromDay, String toYear, String toMonth, String toDay) {
		// Sets neither timezone nor the filter, so both keep whatever an earlier call on this
		// instance stored.
		params.put("transactionSearchCriteria.loginName", loginName);
		params.put("transactionSearchCriteria.fromYear", fromYear);
		params.put("transactionSearchCriteria.fromMonth", fromMonth);
		params.put("transactionSearchCriteria.fromDay", fromDay);
		params.put("transactionSearchCriteria.toYear", toYear);
		params.put("transactionSearchCriteria.toMonth", toMonth);
		params.put("transactionSearchCriteria.toDay", toDay);
	}

	/**
	 * Sets the String objects as the input parameters. 
	 * This method should be called before the execution. 
	 * @param loginName login name
	 * @param fromYear year to start transaction search
	 * @param fromMonth month to start transaction search
	 * @param fromDay day to start transaction search
	 * @param toYear year to end transaction search
	 * @param toMonth month to end transaction search 
	 * @param toDay day to end transaction search 
	 * @param timezone time zone at the time of access 
	 */
	public void setParams(String loginName, String fromYear, String fromMonth, String fromDay, String toYear, String toMonth, String toDay, String timezone) {
		// Writes timezone but not the filter, so a filter from an earlier nine-argument call is
		// still sent.
		params.put("transactionSearchCriteria.loginName", loginName);
		params.put("transactionSearchCriteria.fromYear", fromYear);
		params.put("transactionSearchCriteria.fromMonth", fromMonth);
		params.put("transactionSearchCriteria.fromDay", fromDay);
		params.put("transactionSearchCriteria.toYear", toYear);
		params.put("transactionSearchCriteria.toMonth", toMonth);
		params.put("transactionSearchCriteria.toDay", toDay);
		params.put("transactionSearchCriteria.timezone", timezone);
	}

	/**
	 * {@inheritDoc}
	 * This method prints the debug information to console.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void printResult() throws NativeClientException {
		// The hex dump is printed before parsing, so the raw bytes appear even when the list
		// lookup fails.
		printDebug(BinaryUtil.toHexStringForDebug(response));
		
		TLVParser parser = getParser();
		ListTLV list = (ListTLV) parser.getInstance(Tag.LIST);
		printDebug(list.toTlvString(0));
	}
}
