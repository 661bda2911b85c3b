/*
 * Static byte helpers for hex encoding, array concatenation and big-endian int encoding.
 */
package com.velnenor.android.media.marlindrmlicenseservice;

public class Utility {

    /**
     * Returns two lowercase hex digits per byte, padding values below 0x10 with a zero, so {0x0A,
     * 0xFF} gives "0aff". A null input returns null.
     */
    public static String asHex(byte[] buf)
    {
        String ret = null;
        if (buf != null) {
            StringBuffer strbuf = new StringBuffer(buf.length * 2);
            for (int i = 0; i < buf.length; i++)
            {
                int bt = buf[i] & 0xff;
                if (bt < 0x10) {
                    strbuf.append("0");
                }
                strbuf.append(Integer.toHexString(bt));
            }
            ret = strbuf.toString();
        }
        return ret;
    }

    /**
     * Returns buf1 followed by buf2 in a new array, or null if either input is null.
     */
    public static byte[] combineBytes(byte[] buf1, byte[] buf2) {
        byte[] ret = null;
        if (buf1 != null && buf2 != null) {
            ret = new byte[buf1.length + buf2.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = (i < buf1.length) ? buf1[i] : buf2[i - buf1.length];
            }
        }
        return ret;
    }

    /**
     * Big-endian encoding: 300 becomes 00 00 01 2C. The unsigned shifts also handle negative
     * values.
     */
    public static byte[] intToBytes(int n) {
        byte[] ret = new byte[4];
        ret[3] = (byte) (n & 0xFF);
        ret[2] = (byte) (n >>> 8 & 0xFF);
        ret[1] = (byte) (n >>> 16 & 0xFF);
        ret[0] = (byte) (n >>> 24 & 0xFF);

        return ret;
    }
}
