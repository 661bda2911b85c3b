/*
 * Extends the thin game-product record with a long description, an optional legal description and
 * a list of SKU entries, each a nested TLV. pack first lets the thin parent decode its fixed
 * fields and its own nested TLVs. It then opens a new parser at the offset given by
 * getCommonTLVSize and pulls three more tags in order. toTlvString places these nested records
 * after the parent's text.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * GAME_PRODUCT_INFO_TLV.
 * 
 */
public class GameProductInfoTLV extends GameProductThinInfoTLV {

	/**
	 * Filled by pack from a required Tag.LIST entry.
	 */
	private ListTLV gameSkuInfoList;

	// PRODUCT_LONG_DESCRIPTION_TLV
	private StringTLV productLongDescription;

	// LEGAL_DESCRIPTION_TLV
	private StringTLV legalDescription;

	/**
	 * Nested records stay null until pack runs.
	 */
	public GameProductInfoTLV(Tag tag) {
		super(tag);
		this.gameSkuInfoList = null;
		this.productLongDescription = null;
		this.legalDescription = null;
	}
	public StringTLV getProductLongDescription() {
		return this.productLongDescription;
	}
	public ListTLV getGameSkuInfoList() {
		return this.gameSkuInfoList;
	}
	public StringTLV getLegalDescription() {
		return this.legalDescription;
	}

	/**
	 * Uses the game-product-info tag by default.
	 */
	public GameProductInfoTLV() {
		this(Tag.GAME_PRODUCT_INFO_TLV);
	}

	/**
	 * getCommonTLVSize gives the end of the parent's fixed fields. That is the first nested TLV,
	 * where the parent's own parser also started.
	 */
	public int pack(byte[] bytes) throws NativeClientException {
		int length = super.pack(bytes);
		int currentIndex = super.getCommonTLVSize();
    
		// -------------------------------TLV region---------------------
		super.pack(bytes);
		// Passing this record's protocol version lets nested records apply their own version
		// gates.
		TLVParser tlvParser = new TLVParser(bytes, currentIndex, this.protocolVersion);

		// PRODUCT_LONG_DESCRIPTION_TLV
		this.productLongDescription = (StringTLV) tlvParser.getInstance(Tag.PRODUCT_LONG_DESCRIPTION_TLV);

		// LEGAL_DESCRIPTION_TLV
		this.legalDescription = (StringTLV)tlvParser.getOptionalInstance(Tag.LEGAL_DESCRIPTION_TLV);

		// Required, like the long description; only the legal description is fetched as optional.
		this.gameSkuInfoList = (ListTLV) tlvParser.getInstance(Tag.LIST);

		// Returns the length from the first parent pack call.
		return length;
	}

	/**
	 * Dereferences productLongDescription and gameSkuInfoList without checks, so it expects pack
	 * to have filled them. Only the legal description is null-checked.
	 */
	public String toTlvString(int indentCount) {
		StringBuilder result = new StringBuilder();
		String indentString = super.getIndentStr(indentCount);

		result.append(super.toTlvString(indentCount));
		// Nested records print one indent level deeper than this record's own lines.
		int nextIndentCount = indentCount + 1;

		result.append(indentString);
		result.append("productLongDescription:" + this.productLongDescription.toTlvString(nextIndentCount) + "\n");

		result.append(indentString);

		// The legal description line and its trailing indent appear only when the optional tag was
		// found.
		if(legalDescription != null) {
			result.append("productLegalDescription:" + this.legalDescription.toTlvString(nextIndentCount) + "\n");
			result.append(indentString);
		}
		result.append("gameSkuInfoList:     " + this.gameSkuInfoList.toTlvString(nextIndentCount) + "\n");

		return result.toString();
	}
}
