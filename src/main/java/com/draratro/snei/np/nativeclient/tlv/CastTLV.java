/*
 * Decodes a cast-member TLV whose value holds only nested TLVs: a required name string, then an
 * optional role string, read in that order by one TLVParser started right after the header.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;

/**
 * One cast member.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	TLV[CAST_NAME_TLV] castName;
 * 	TLV[CAST_ROLE_TLV] castRole; //optional
 * }
 * </pre>
 */
public class CastTLV extends TLV {

	private StringTLV castNameTLV = null;

	private StringTLV castRoleTLV = null;

	public CastTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		// The parser gets this TLV's protocolVersion, so the nested TLVs are read under the same
		// version.
		TLVParser parser = new TLVParser(data, HEADER_LENGTH, protocolVersion);
		castNameTLV = (StringTLV) parser.getInstance(Tag.CAST_NAME_TLV);
		castRoleTLV = (StringTLV) parser.getOptionalInstance(Tag.CAST_ROLE_TLV);
		return length;
	}

	public StringTLV getCastNameTLV() {
		return castNameTLV;
	}

	public StringTLV getCastRoleTLV() {
		return castRoleTLV;
	}

	@Override
	public String toTlvString(int indentDepth) {
		StringBuilder sb = super.toTlvHeaderString(indentDepth);
		// castNameTLV is set only by pack, so this must run after a successful pack; the role is
		// printed only when present.
		sb.append(castNameTLV.toTlvString(indentDepth + 1));
		if (castRoleTLV != null) {
			sb.append(castRoleTLV.toTlvString(indentDepth + 1));
		}
		return sb.toString();
	}
}
