/*
 * Builds TLV byte arrays for tests: each TLV is a big-endian u16 tag, a u16 value length and the
 * value bytes. For example, str with "ab" gives the tag bytes, then 00 02, then 'a' and 'b'.
 */
package com.draratro.snei.np.nativeclient.tlv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes TLV bytes in the wire layout the parser reads. */
public final class TlvBytes {

    private TlvBytes() {
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    public static byte[] u16(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    public static byte[] u32(long v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static byte[] tlv(Tag tag, byte[]... value) {
        byte[] v = cat(value);
        return cat(u16(tag.getValue()), u16(v.length), v);
    }

    public static byte[] str(Tag tag, String s) {
        return tlv(tag, s.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] list(Tag inner, byte[]... items) {
        // A list is a LIST TLV whose value starts with the inner tag and the item count, not a
        // byte length.
        return tlv(Tag.LIST, u16(inner.getValue()), u16(items.length), cat(items));
    }
}
