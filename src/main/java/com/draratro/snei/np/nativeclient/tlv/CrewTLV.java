/*
 * Decodes one crew member: a 4-byte role number after the header, then a required crew name string
 * TLV starting at byte 8. toTlvString prints both, the name one level deeper.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One crew member.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t crewRole;
 * 	TLV[CREW_NAME_TLV] crewName;
 * }
 * </pre>
 */
public class CrewTLV extends TLV {

	public static final int CREW_ROLE_LENGTH = 4;

	private long crewRole = 0;

	private StringTLV crewName = null;

	public CrewTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		crewRole = BinaryUtil.getUInt32(data, HEADER_LENGTH);
		TLVParser parser = new TLVParser(data, HEADER_LENGTH + CREW_ROLE_LENGTH, protocolVersion);
		// getInstance is used for this required field, unlike the optional reads in other TLVs.
		crewName = (StringTLV) parser.getInstance(Tag.CREW_NAME_TLV);
		return length;
	}

	public long getCrewRole() {
		return crewRole;
	}

	public StringTLV getCrewName() {
		return crewName;
	}

	@Override
	public String toTlvString(int indentDepth) {
		// crewName is dereferenced without a check, so call this only after pack has set it.
		return super.toTlvHeaderString(indentDepth).append(getIndentStr(indentDepth))
				.append("crewRole: " + crewRole + "\n")
				.append(crewName.toTlvString(indentDepth + 1)).toString();
	}
}
