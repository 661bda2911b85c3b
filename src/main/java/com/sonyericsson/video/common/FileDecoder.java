package com.sonyericsson.video.common;

import android.content.Context;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Converts files that are not encoded with UTF-8 to files that are encoded with UTF-8.
 */
public class FileDecoder {

    // Files over 512kB are not decoded.
    private static final int MAX_FILE_SIZE = 512 * 1024;

    // Don't allow instances
    private FileDecoder() {
    }

    /**
     * Returns the path of a UTF-8 encoded copy of the source file. In case the
     * file is not decoded, srcPath is returned.
     * @param context the context
     * @param srcPath the path of the source file
     * @param destDir the directory of the destination file, relative to the external cache dir
     * @return the resulting path
     */
    public static String decodeToUTF8(Context context, String srcPath, String destDir) {
        // srcPath is the fallback whenever no converted copy is produced. That covers a file that
        // is too large, already UTF-8, unreadable or undecodable.
        String result = srcPath;
        if (context == null || srcPath == null || destDir == null) {
            throw new IllegalArgumentException("context, srcPath and destDir cannnot be null");
        }
        File srcFile = new File(srcPath);
        // The limit also keeps the whole-file buffer small and the int casts in tryDecodeToUTF8 in
        // range. A missing file has length 0 and passes this check, but it then fails to open, so
        // srcPath is returned.
        if (srcFile.length() <= MAX_FILE_SIZE) {
            File destFile = new File(context.getExternalCacheDir().getAbsolutePath() + "/"
                    + destDir, srcFile.getName());
            // An existing copy is reused without decoding again. Only the file name links the copy
            // to its source, so two sources with the same name in one destDir share one copy.
            if (destFile.exists()) {
                result = destFile.getAbsolutePath();
            } else if (tryDecodeToUTF8(srcFile, destFile)) {
                result = destFile.getAbsolutePath();
            }
        }
        return result;
    }

    /**
     * Reads the whole file, gets candidate charsets, and writes the first decoding without errors
     * to destFile as UTF-8. Returns false when nothing was written.
     */
    private static boolean tryDecodeToUTF8(File srcFile, File destFile) {
        boolean result;
        byte[] buf = new byte[(int)srcFile.length()];
        int len = -1;
        FileInputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            len = in.read(buf, 0, (int)srcFile.length());
            // One read must fill the buffer. A short read counts as failure and is not retried.
            if (len < buf.length) {
                Logger.e("Cannot read file");
                return false;
            }
            result = true;
        } catch (FileNotFoundException e) {
            result = false;
            Logger.e("FileNotFoundException: " + e);
        } catch (IOException f) {
            result = false;
            Logger.e("IOException: " + f);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException g) {
                    result = false;
                    Logger.e("IOException: " + g);
                }
            }
        }
        if (!result) {
            return result;
        }

        // null means the file is already UTF-8, or the locale has no candidates. In both cases no
        // copy is written.
        String[] charsets = getCharsets(buf);
        if (charsets == null) {
            return false;
        }

        ByteBuffer byteBuf = ByteBuffer.wrap(buf);
        result = false;
        // Stops at the first charset that both decodes and is written. Unsupported names are
        // skipped.
        for (int i = 0; result != true && i < charsets.length; i++) {
            if (Charset.isSupported(charsets[i])) {
                // Moves past a matching BOM so that the mark is not decoded into the output.
                skipBOM(byteBuf, charsets[i]);
                Charset charset = Charset.forName(charsets[i]);
                CharsetDecoder charsetDecoder = charset.newDecoder();
                CharBuffer charBuf = CharBuffer.allocate(len);
                charBuf.position(0);

                CoderResult decodeRet = charsetDecoder.decode(byteBuf, charBuf, true);
                if (!decodeRet.isError()) {
                    // Limits the buffer to the decoded chars so that toString() writes only those.
                    charBuf.flip();
                    result = writeDecodedFile(charBuf, destFile);
                    if (result != true) {
                        return false;
                    }
                } else {
                    // Goes back to byte 0 before the next charset is tried. This undoes both the
                    // BOM skip and the partial decode.
                    byteBuf.rewind();
                }
            }
        }
        return result;
    }

    /**
     * Returns the detected charset, or null when it is UTF-8. When detection fails or finds
     * nothing, returns the list for the current locale, which may itself be null.
     */
    private static String[] getCharsets(byte[] b) {
        CharsetDetector charsetDetector = null;
        CharsetMatch charsetMatch = null;
        try {
            charsetDetector = new CharsetDetector();
            charsetDetector.setText(b);
            charsetMatch = charsetDetector.detect();
        } catch (Exception e) {
            // Detection failed; fall back to the charsets of the current locale.
        }

        String charset = charsetMatch == null ? null : charsetMatch.getName();
        if (charset == null) {
            return CharsetLocaleMap.LOCALE_MAP.get(Language.getISO3Code());
        } else if (charset.equals("UTF-8")) {
            return null;
        }
        return new String[] { charset };
    }

    /**
     * Skips the Byte Order Mark if it is present at the beginning of the buffer.
     * @param buffer The buffer.
     * @param charsetName The name of the charset that should be used.
     * @return <code>true</code> if a BOM was present and skipped.
     */
    private static boolean skipBOM(ByteBuffer buffer, String charsetName) {
        boolean result = false;
        // Only the four explicit-endian names skip a BOM. Other UTF names leave the buffer as it
        // is.
        if (charsetName.startsWith("UTF-")) {
            if ("UTF-16BE".equals(charsetName)) {
                result = skipBOM(buffer, 0xFEFF, 2);
            } else if ("UTF-16LE".equals(charsetName)) {
                result = skipBOM(buffer, 0xFFFE, 2);
            } else if ("UTF-32BE".equals(charsetName)) {
                result = skipBOM(buffer, 0xFEFF, 4);
            } else if ("UTF-32LE".equals(charsetName)) {
                result = skipBOM(buffer, 0xFFFE0000, 4);
            }
        }
        return result;
    }

    /**
     * Skips the Byte Order Mark if it is present at the beginning of the
     * buffer.
     * @param buffer The buffer.
     * @param bom The BOM that is expected in the buffer.
     * @param numBytes The number of bytes used by the BOM.
     * @return <code>true</code> if a BOM was present and skipped.
     */
    private static boolean skipBOM(ByteBuffer buffer, int bom, int numBytes) {
        boolean result = false;
        if (buffer.remaining() >= numBytes) {
            // The absolute get() calls leave the position unchanged unless the BOM matches. Bytes
            // are combined big-endian, so FF FE 00 00 gives 0xFFFE0000, the UTF-32LE mark.
            int i = buffer.position();
            int value = 0;
            for (int j = 0; j < numBytes; j++) {
                value <<= 8;
                value |= buffer.get(i + j) & 0xff;
            }
            if (value == bom) {
                buffer.position(i + numBytes);
                result = true;
            }
        }
        return result;
    }

    private static boolean writeDecodedFile(CharBuffer charBuf, File destFile) {
        File dir = destFile.getParentFile();
        boolean result;
        // mkdir() creates only the last directory and returns false if it already exists, hence
        // the exists() check.
        if (dir != null && (dir.mkdir() || dir.exists())) {
            FileOutputStream out = null;
            BufferedWriter bw = null;
            try {
                out = new FileOutputStream(destFile);
                bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                bw.write(charBuf.toString());
                bw.flush();
                bw.close();
                result = true;
            } catch (FileNotFoundException f) {
                result = false;
                Logger.e("FileNotFoundException: " + f);
            } catch (IOException g) {
                result = false;
                Logger.e("IOException: " + g);
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException h) {
                        Logger.e("IOException: " + h);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException i) {
                        Logger.e("IOException: " + i);
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }
}
