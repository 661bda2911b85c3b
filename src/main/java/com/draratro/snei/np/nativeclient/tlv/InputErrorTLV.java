package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One rejected input field of a BAD_REQUEST answer.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t fieldId;   // InputFieldId
 * 	uint32_t errorCode; // InputErrorReason
 * }
 * </pre>
 */
public class InputErrorTLV extends TLV {

	private long fieldId = 0;

	private long errorCode = 0;

	public InputErrorTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		fieldId = BinaryUtil.getUInt32(data, HEADER_LENGTH);
		errorCode = BinaryUtil.getUInt32(data, 8);
		return length;
	}

	public long getFieldId() {
		return fieldId;
	}

	public long getErrorCode() {
		return errorCode;
	}

	@Override
	public String toTlvString(int indentDepth) {
		String indent = getIndentStr(indentDepth);
		return super.toTlvHeaderString(indentDepth)
				.append(indent).append("fieldId:   " + fieldId + "\n")
				.append(indent).append("errorCode: " + errorCode + "\n").toString();
	}
}
