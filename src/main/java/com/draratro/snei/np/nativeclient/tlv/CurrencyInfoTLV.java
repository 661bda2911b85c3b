/*
 * Decodes how prices in the account's currency are written. pack reads three 4-byte numbers after
 * the header, moving one offset forward by each field's width, then parses a required symbol
 * string TLV and two optional string TLVs, the thousand separator and the decimal letter, from
 * byte 16. getSymbol unwraps the symbol's text; the optional strings are returned as TLVs, null
 * when absent.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * How prices of the account's currency are written.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t decimalPosition;  // digits after the decimal letter
 * 	uint32_t symbolPosition;   // 0: symbol first
 * 	uint32_t symbolWithSpace;  // 1: a space between symbol and amount
 * 	TLV[CURRENCY_SYMBOL_TLV] symbol;
 * 	TLV[THOUSAND_SEPARATOR_TLV] thousandSeparator; //optional
 * 	TLV[DECIMAL_LETTER_TLV] decimalLetter; //optional
 * }
 * </pre>
 */
public class CurrencyInfoTLV extends TLV {

	public static final int DECIMAL_POSITION_LENGTH = 4;

	public static final int SYMBOL_POSITION_LENGTH = 4;

	public static final int SYMBOL_WITH_SPACE_LENGTH = 4;

	private long decimalPosition = 0;

	private long symbolPosition = 0;

	private long symbolWithSpace = 0;

	private StringTLV symbolTLV = null;

	private StringTLV thousandSeparatorTLV = null;

	private StringTLV decimalLetterTLV = null;

	public CurrencyInfoTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// Offset walk: 4 after the header, 8 after decimalPosition, 12 after symbolPosition, 16
		// after symbolWithSpace, where the nested TLVs begin.
		int offset = HEADER_LENGTH;
		decimalPosition = BinaryUtil.getUInt32(data, offset);
		offset += DECIMAL_POSITION_LENGTH;
		symbolPosition = BinaryUtil.getUInt32(data, offset);
		offset += SYMBOL_POSITION_LENGTH;
		symbolWithSpace = BinaryUtil.getUInt32(data, offset);
		offset += SYMBOL_WITH_SPACE_LENGTH;
		TLVParser parser = new TLVParser(data, offset, protocolVersion);
		// Order matters: the symbol is read first and is required; the separator and the decimal
		// letter are then asked for in that order, matching the struct.
		symbolTLV = (StringTLV) parser.getInstance(Tag.CURRENCY_SYMBOL_TLV);
		thousandSeparatorTLV = (StringTLV) parser.getOptionalInstance(Tag.THOUSAND_SEPARATOR_TLV);
		decimalLetterTLV = (StringTLV) parser.getOptionalInstance(Tag.DECIMAL_LETTER_TLV);
		return length;
	}

	public long getDecimalPosition() {
		return decimalPosition;
	}

	public long getSymbolPosition() {
		return symbolPosition;
	}

	public long getSymbolWithSpace() {
		return symbolWithSpace;
	}

	public String getSymbol() {
		// symbolTLV is set only by pack, so getSymbol, and toTlvString through it, throw
		// NullPointerException when called before pack.
		return symbolTLV.getValue();
	}

	public StringTLV getThousandSeparatorTLV() {
		return thousandSeparatorTLV;
	}

	public StringTLV getDecimalLetterTLV() {
		return decimalLetterTLV;
	}

	@Override
	public String toTlvString(int indentDepth) {
		String indent = getIndentStr(indentDepth);
		// The optional separator and decimal letter are not included in this output.
		return super.toTlvHeaderString(indentDepth)
				.append(indent).append("decimalPosition: " + decimalPosition + "\n")
				.append(indent).append("symbolPosition:  " + symbolPosition + "\n")
				.append(indent).append("symbolWithSpace: " + symbolWithSpace + "\n")
				.append(indent).append("symbol:          " + getSymbol() + "\n").toString();
	}
}
