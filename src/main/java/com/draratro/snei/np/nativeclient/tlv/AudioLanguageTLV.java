/*
 * Decodes one audio-track TLV: pack checks the header through TLV, reads a 4-byte audio type right
 * after it, and takes the rest of the value as a UTF-8 language string cut at the first NUL. The
 * getters and toTlvString report those two fields.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * One audio track of a SKU.
 *
 * <pre>
 * struct {
 * 	Type type;
 * 	uint16_t length;
 * 	uint32_t audioType;
 * 	uint8_t  audioLanguage[length - 4]; // UTF-8
 * }
 * </pre>
 */
public class AudioLanguageTLV extends TLV {

	public static final int AUDIO_TYPE_LENGTH = 4;

	private long audioType = 0;

	private String audioLanguage = null;

	public AudioLanguageTLV(Tag tag) {
		super(tag);
	}

	@Override
	public int pack(byte[] data) throws NativeClientException {
		int length = super.pack(data);
		int offset = HEADER_LENGTH;
		audioType = BinaryUtil.getUInt32(data, offset);
		offset += AUDIO_TYPE_LENGTH;
		// length is 4 plus the length field, so length - offset leaves the bytes after the type;
		// e.g. a length field of 7 gives length 11 and offset 8, so the language is 3 bytes.
		audioLanguage = createString(data, offset, length - offset);
		return length;
	}

	public long getAudioType() {
		return audioType;
	}

	public String getAudioLanguage() {
		return audioLanguage;
	}

	@Override
	public String toTlvString(int indentDepth) {
		String indent = getIndentStr(indentDepth);
		return super.toTlvHeaderString(indentDepth)
				.append(indent).append("audioType:     " + audioType + "\n")
				.append(indent).append("audioLanguage: " + audioLanguage + "\n").toString();
	}
}
