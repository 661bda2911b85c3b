/*
 * Decodes an air-date TLV by reading one timestamp right after the header in pack; the raw long is
 * kept, and toTlvString shows it as a java.util.Date.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.Date;

/**
 * First air date of a TV episode: one Timestamp.
 */
public class OriginalAirDateTLV extends TLV {

	private long originalAirDate = 0;

	public OriginalAirDateTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		originalAirDate = BinaryUtil.getTimestamp(data, HEADER_LENGTH);
		return length;
	}

	public long getOriginalAirDate() {
		return originalAirDate;
	}

	@Override
	public String toTlvString(int indentDepth) {
		// Date(long) reads its argument as milliseconds since 1970 UTC, and toString renders it in
		// the JVM's default time zone.
		return super.toTlvHeaderString(indentDepth).append(getIndentStr(indentDepth))
				.append("originalAirDate: " + new Date(originalAirDate) + "\n").toString();
	}
}
