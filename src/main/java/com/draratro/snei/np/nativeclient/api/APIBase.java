/*
 * Base for each request type: a subclass fixes an action name and fills params, execute posts them
 * and checks the binary reply, and getParser or printResult then read the TLV body. The
 * constructor builds the request path from the client's API type. Execute copies any "version"
 * parameter into the client, posts, reads the status byte, and either throws an exception matching
 * the status or leaves the reply in response. The client version set there is used later by every
 * TLVParser built here and by isSupportedVersion, so execute must run before getParser.
 */
package com.draratro.snei.np.nativeclient.api;

import com.draratro.snei.np.nativeclient.NativeClient;
import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.InputErrorReason;
import com.draratro.snei.np.nativeclient.exception.InputFieldId;
import com.draratro.snei.np.nativeclient.exception.NativeInputException;
import com.draratro.snei.np.nativeclient.exception.NativeServerException;
import com.draratro.snei.np.nativeclient.exception.NativeServerSpec;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.tlv.InputErrorTLV;
import com.draratro.snei.np.nativeclient.tlv.ListTLV;
import com.draratro.snei.np.nativeclient.tlv.RequiredFieldTLV;
import com.draratro.snei.np.nativeclient.tlv.TLV;
import com.draratro.snei.np.nativeclient.tlv.TLVParser;
import com.draratro.snei.np.nativeclient.tlv.Tag;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class APIBase {
	
	/**
	 * The fixed prefix and the per-type segments are joined in the constructor, so a STORE client
	 * with action "crSess.action" gets "/native/store/crSess.action".
	 */
	private static String baseUrl = "/native";
	
	private static String camUrl = "/cam/";
	
	private static String storeUrl = "/store/";
	
	private static String regUrl = "/reg/";
	
	private static String upgradeUrl = "/upgrade/";
	
	private static String s2sUrl = "/s2s/";
	
	private NativeClient client = null;
	
	/**
	 * Request parameters posted by execute. Subclass setParams methods fill it, and a repeated key
	 * keeps only its last value.
	 */
	protected final Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * Request path, fixed by the constructor; setClient does not recompute it.
	 */
	protected String url = null;
	
	/**
	 * Raw reply from the last execute. It is assigned before any status check, so it stays
	 * readable after execute throws; it is null until the first post.
	 */
	protected byte[] response = null;
	
	
	private String action_name = null;
	
	
	/**
	 * Calls client.getType() at once, so client must not be null. Any type without its own case,
	 * such as STORE_LEGACY, falls to default and gets no segment: action "crSess.action" becomes
	 * "/native/crSess.action".
	 */
	protected APIBase(NativeClient client, String action) {
		this.client = client;
		this.action_name = action;
		
		switch (client.getType()) {
			case STORE:
			{
				this.url = baseUrl + storeUrl + action;
				break;
			}
			case REG:
			{
				this.url = baseUrl + regUrl + action;
				break;
			}
			case CAM:
			{
				this.url = baseUrl + camUrl + action;
				break;
			}
			case UPGRADE:
			{
				this.url = baseUrl + upgradeUrl + action;
				break;
			}
			case S2S:
			{
				this.url = baseUrl + s2sUrl + action;
				break;
			}
			default:
			{
				this.url = baseUrl + "/" + action;
				break;
			}
		}
	}
	
	/**
	 * Returns normally only when the status maps to a known spec that has a body and is neither
	 * BAD_REQUEST nor UPGRADE_REQUIRED; every other path throws.
	 */
	public void execute() throws NativeClientException, UndefinedServerException, 
	                             NativeServerException, NativeInputException,
	                             HttpResponseException {
	
		// Scans the keys for "version" and sets the client version from it before posting, so the
		// parser and isSupportedVersion use the version that was requested. A non-numeric value is
		// swallowed by the empty catch and the client keeps its previous version; with no
		// "version" key the client version is left untouched.
		Iterator i = this.params.keySet().iterator();
		
		while( i.hasNext() ) {
			String key = (String)i.next();
			
			if ("version".equals(key)) {
				try {
					this.client.setVersion(Integer.parseInt(params.get(key)));
				} catch (Exception e) {
				}
			}
		}
		
		
		this.response = this.client.doPost( this.url, this.params );		
		
		
		// The 4-byte header must be present before its status and length bytes are read; TLV data
		// starts at offset 4.
		if(this.response.length < 4) {
			throw new NativeClientException("Invalid Packet Length : " + this.response.length);
		}
		
		// The second header byte carries the server status code
		int sts = this.response[1];
		
		// The byte is signed, so a header byte of 0xC8 arrives here as -56. A code with no
		// matching spec gives null and ends in UndefinedServerException.
		NativeServerSpec nsSpec = NativeServerSpec.fromCode(sts);
		if(nsSpec == null) {
			throw new UndefinedServerException( sts );
		}
		
		NativeServerException nsException = new NativeServerException(nsSpec);
		
		// Statuses whose spec has no response body end here, before any body is parsed.
		if( ! nsException.hasResponseBody() ) {
			throw nsException;
		}
		
		// For STORE_LEGACY clients a BAD_REQUEST is thrown as it is, without reading per-field
		// errors from the body.
		if(this.client.getType() == NativeClient.ApiType.STORE_LEGACY) {
			if( nsSpec.getCode() == NativeServerSpec.BAD_REQUEST.getCode() ) {
				throw nsException;
			}
		}
		
		if( nsSpec.getCode() == NativeServerSpec.BAD_REQUEST.getCode() ) {
			// The body is read as a LIST of InputErrorTLV items, and each becomes a field id and
			// reason in one NativeInputException, so the caller gets all field errors at once.
			// Without a LIST, a plain NativeServerException is thrown.
			TLVParser tlvParser = new TLVParser( this.response, 4, this.client.getVersion());
			ListTLV tlv = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST);
			
			if( tlv == null ) {
				throw new NativeServerException(nsSpec);
			}
			
			NativeInputException nativeInputException = new NativeInputException();
			
			for (TLV currTLV: tlv.getTlvList()) {
				InputErrorTLV tlvx = (InputErrorTLV) currTLV;
				nativeInputException.addFieldError(
						InputFieldId.fromId((int)tlvx.getFieldId()),
						InputErrorReason.fromCode((int)tlvx.getErrorCode()) );
			}
			throw nativeInputException;
		
		} else if( nsSpec.getCode() == NativeServerSpec.UPGRADE_REQUIRED.getCode() ) {
			// Required-field items are only logged through printDebug; the caller still gets a
			// plain NativeServerException.
			TLVParser tlvParser = new TLVParser( this.response, 4, this.client.getVersion());
			ListTLV tlv = (ListTLV) tlvParser.getOptionalInstance(Tag.LIST);
			
			if( tlv != null ) {
				for (TLV currTLV: tlv.getTlvList()) {
					RequiredFieldTLV tlvx = (RequiredFieldTLV) currTLV;
					printDebug(tlvx.toTlvString(0));
				}
			}
			throw new NativeServerException(nsSpec);
		}
		
		
		// Bytes 2-3 hold the declared packet length
		int len = BinaryUtil.getUInt16( this.response, 2 );
		
		// A mismatch between the declared length and the received size is only logged as a hex
		// dump. For example, with 64 bytes declared but 70 received, execute still returns and the
		// reply stays usable.
		if( len != this.response.length ) {
			printDebug( BinaryUtil.toHexStringForDebug( this.response ) );
		}
	}
	
	public byte[] getResponse() {
		return this.response;
	}
	
	/**
	 * Builds a new parser over the body after the 4-byte header on each call, using the client
	 * version that execute set; calling it before execute throws.
	 */
	public TLVParser getParser() throws NativeClientException {
		if(this.response == null) {
			throw new NativeClientException("response is null.");
		}
		
		return new TLVParser( this.response, 4, this.client.getVersion());
	}
	
	public NativeClient getClient() {
		return this.client;
	}
	
	public void setClient(NativeClient client) {
		this.client = client;
	}
	
	/**
	 * Each subclass decides which parts of the reply it logs.
	 */
	public abstract void printResult() throws NativeClientException;
	
	public void printDebug() throws NativeClientException {
		printDebug( BinaryUtil.toHexStringForDebug( this.response ) );
	}
	
	/**
	 * Messages are dropped when the client has no log.
	 */
	public void printDebug(String string) {
		if (this.client.getLog()!=null) {
			this.client.getLog().debug(string);
		}
	}
	
	/**
	 * True when the given version is no higher than the client version. With client version 16,
	 * isSupportedVersion(3) is true; with client version 2, it is false.
	 */
	protected boolean isSupportedVersion(int version)
	{
		return version <= this.client.getVersion();
	}
}
