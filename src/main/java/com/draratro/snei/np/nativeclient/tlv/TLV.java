package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of every TLV.
 *
 * <pre>
 * struct {
 * 	uint16_t type;   // Tag value
 * 	uint16_t length; // bytes after this 4-byte header
 * 	uint8_t  value[length];
 * }
 * </pre>
 *
 * pack receives the bytes of this TLV alone, header first, and returns 4 + length.
 */
public class TLV {

	/** type and length */
	public static final int HEADER_LENGTH = 4;

	protected final Tag tag;

	protected byte[] bytes = null;

	/** Set by TLVParser before pack; decides which versioned fields are on the wire. */
	protected int protocolVersion = 0;

	public TLV(Tag tag) {
		this.tag = tag;
	}

	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public int pack(byte[] data) throws NativeClientException {
		this.bytes = data;
		return checkTagAndLength(data);
	}

	/**
	 * @return 4 + the length field
	 * @throws NativeClientException when the type is not this tag or the value runs past data
	 */
	protected int checkTagAndLength(byte[] data) throws NativeClientException {
		if (data == null || data.length < HEADER_LENGTH) {
			throw new NativeClientException("TLV too short: " + tag);
		}
		int type = BinaryUtil.getUInt16(data, 0);
		if (type != tag.getValue()) {
			throw new NativeClientException("Tag mismatch: " + type + " for " + tag);
		}
		int length = HEADER_LENGTH + BinaryUtil.getUInt16(data, 2);
		if (length > data.length) {
			throw new NativeClientException("Invalid TLV length: " + length + " for " + tag);
		}
		return length;
	}

	/**
	 * Bytes before the nested TLVs; subclasses with fixed fields add theirs.
	 */
	public int getCommonTLVSize() {
		return HEADER_LENGTH;
	}

	protected boolean isSupportedVersion(int version) {
		return version <= protocolVersion;
	}

	/**
	 * A fixed-width UTF-8 field, cut at its first NUL.
	 */
	protected String createString(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	protected String getIndentStr(int indentDepth) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indentDepth; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

	protected StringBuilder toTlvHeaderString(int indentDepth) {
		StringBuilder sb = new StringBuilder();
		sb.append(getIndentStr(indentDepth)).append("[").append(tag).append("] length: ")
				.append(bytes == null ? 0 : BinaryUtil.getUInt16(bytes, 2)).append("\n");
		return sb;
	}

	/**
	 * Header and, for a TLV that keeps its value as bytes, the value in hex.
	 */
	public String toTlvString(int indentDepth) {
		StringBuilder sb = toTlvHeaderString(indentDepth);
		if (bytes != null) {
			sb.append(getIndentStr(indentDepth)).append(BinaryUtil.toHexStringForDebug(
					Arrays.copyOfRange(bytes, HEADER_LENGTH, bytes.length))).append("\n");
		}
		return sb.toString();
	}
}
