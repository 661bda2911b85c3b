/*
 * Extends the SKU summary record with a product id, an optional content link URL and an optional
 * list of entitlement entries, each a nested TLV. pack lets the parent decode first, then parses
 * from the offset the inherited getCommonTLVSize reports. toTlvString adds to the parent's text
 * only the optional records that were found.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * GAME_SKU_INFO_TLV.
 * 
 */
public class GameSkuInfoTLV extends GameSkuThinInfoTLV {

	// PRODUCT_ID_TLV
	private StringTLV productIdTLV;

	// CONTENT_LINK_URL_TLV
	private StringTLV contentLinkUrlTLV;

	// list of GAME_SKU_ENTITLEMENT_INFO_TLV
	private ListTLV gameskuEntitlementInfo;

	/**
	 * Nested records stay null until pack runs.
	 */
	public GameSkuInfoTLV(Tag tag) {
		super(tag);
		this.productIdTLV = null;
		this.contentLinkUrlTLV = null;
		this.gameskuEntitlementInfo = null;
	}

	public StringTLV getProductIdTLV() {
		return this.productIdTLV;
	}
	public StringTLV getContentLinkUrlTLV() {
		return this.contentLinkUrlTLV;
	}
	/**
	 * Accessor without the get prefix; the list may be null when the optional tag is absent.
	 */
	public ListTLV gameskuEntitlementInfoList() {
		return this.gameskuEntitlementInfo;
	}

	/**
	 * Uses the game-SKU-info tag by default.
	 */
	public GameSkuInfoTLV() {
		this(Tag.GAME_SKU_INFO_TLV);
	}

	/**
	 * Parsing starts at the offset the inherited getCommonTLVSize reports, so that method and the
	 * parent's layout must agree.
	 */
	public int pack(byte[] bytes) throws NativeClientException {
		int length = super.pack(bytes);
		int currentIndex = super.getCommonTLVSize();

		// TLV ---------------
		TLVParser tlvParser = new TLVParser(bytes, currentIndex, this.protocolVersion);

		// (1) PRODUCT_ID_TLV: out
		this.productIdTLV = (StringTLV) tlvParser.getInstance(Tag.PRODUCT_ID_TLV);

		// Optional: may stay null, and toTlvString checks for that.
		this.contentLinkUrlTLV = (StringTLV) tlvParser.getOptionalInstance(Tag.CONTENT_LINK_URL_TLV);

		//GAME_SKU_ENTITLEMENT_INFO_TLV
		this.gameskuEntitlementInfo = (ListTLV)tlvParser.getOptionalInstance(Tag.LIST, Tag.GAME_SKU_ENTITLEMENT_INFO_TLV);
		
		// Returns the parent's length, not the offset reached by the parser.
		return length;
	}

	/**
	 * productIdTLV is printed unguarded, so pack must have run. The two optional records each add
	 * a line and a trailing indent only when present.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = new StringBuilder();

		String indentString = super.getIndentStr(indentCount);

		result.append(super.toTlvString(indentCount));
		int nextIndentCount = indentCount + 1;
		result.append(indentString);
		result.append("productIdTLV:        " + this.productIdTLV.toTlvString(nextIndentCount) + "\n");
		result.append(indentString);

		if (this.contentLinkUrlTLV != null) {
			result.append("contentLinkUrlTLV:   " + this.contentLinkUrlTLV.toTlvString(nextIndentCount) + "\n");
			result.append(indentString);
		}
		
		if(this.gameskuEntitlementInfo != null)
		{
			result.append("gameskuEntitlementInfo: " + this.gameskuEntitlementInfo.toTlvString(nextIndentCount) + "\n");
			result.append(indentString);
		}

		return result.toString();
	}

}
