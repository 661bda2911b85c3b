package com.sonyericsson.video.player.subtitle.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.timedtext.SubSamplesInfo;
import com.sonyericsson.video.player.subtitle.timedtext.TimedText;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class parses subsamples of {@link TimedText}.
 *
 */
public class SubSampleParser {
    /**
     * subs result.
     *
     */
    public static class Result {
        /** offset to skip mdat elementet to text element(means ttml body) */
        public final int ttmlOffset;
        /** length of ttml body */
        public final int ttmlLength;
        /** bitmaps. order of this list is same order of subsample. (start offset) */
        public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        /**
         * constructor.
         *
         * @param offset offset of text element
         * @param length length of text element
         */
        public Result(int offset, int length) {
            this.ttmlOffset = offset;
            this.ttmlLength = length;
        }
    }

    /**
     * parse TimedText and return {@link Result}.
     *
     * @param timedText timedText to be parsed
     * @param subs subsamples resource
     * @return result
     */
    public Result parse(final TimedText timedText, final SubSamplesInfo subs) {
        // Stays null when the input is missing or a subsample size cannot be read or is out of
        // range.
        Result result = null;
        if (timedText == null) {
            Logger.e("mdat or text in mdat is null");
        } else if (subs == null) {
            // With no subsample table the whole text is the TTML body and there are no bitmaps.
            result = new Result(0, timedText.getTextLen());
        } else {
            byte[] subsBuffer = subs.getData();
            if (subs.getLength() == 0) {
                result = new Result(0, timedText.getTextLen());
            } else {
                List<Integer> sizes = readSubs(subsBuffer, subs.getLength());
                if (sizes == null) {
                    Logger.e("reading subs failed");
                } else if (sizes.isEmpty()) {
                    result = new Result(0, timedText.getTextLen());
                } else {
                    byte[] text = timedText.getText();
                    int limit = text != null ? text.length : 0;
                    // The first subsample is the TTML body; every later one is an image stored
                    // right after the one before it.
                    int ttmlLength = sizes.get(0);
                    if (ttmlLength < 0 || ttmlLength > limit) {
                        Logger.e("subsample size is out of range : " + ttmlLength);
                    } else {
                        result = new Result(0, ttmlLength);
                        int offset = result.ttmlLength;
                        for (int i = 1; i < sizes.size(); i++) {
                            int len = sizes.get(i);
                            // Written as len > limit - offset so that offset + len cannot
                            // overflow. On a bad size, bitmaps decoded so far are kept.
                            if (len < 0 || len > limit - offset) {
                                Logger.e("subsample size is out of range : " + len);
                                break;
                            }
                            // BitmapFactory returns null for bytes it cannot decode; the null is
                            // still added, so list index stays equal to subsample order.
                            Bitmap one = BitmapFactory.decodeByteArray(text,
                                                                       offset,
                                                                       len);
                            result.bitmaps.add(one);

                            offset += len;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Read subs from stream and return list of subsample sizes.
     *
     * @param subs subs
     * @param subsLen valid subs length
     * @return {@link List} of sizes in subsample order. null if error occurs
     */
    private List<Integer> readSubs(final byte[] subs, int subsLen) {
        List<Integer> result = null;

        // Only the first subsLen bytes are read; a table that runs past them ends in EOFException
        // and a null result.
        ByteArrayInputStream in = new ByteArrayInputStream(subs, 0, subsLen);
        DataInputStream dataIn = new DataInputStream(in);
        try {
            result = readSubs(dataIn);
        } catch (EOFException e) {
            Logger.e("eof exception is happened : " + e);
        } catch (IOException e) {
            Logger.e("exception is happened : " + e);
        } finally {
            try {
                dataIn.close();
            } catch (IOException e) {
                // The sizes are already read, so a failed close does not change the result.
                ;
            }
        }

        return result;
    }

    private List<Integer> readSubs(final DataInputStream dataIn) throws IOException {
        int total = 0;
        // Layout: 12 header bytes, a 16-bit count, then 10 bytes per entry (4-byte size, 6
        // skipped). Example: 2 entries take 12 + 2 + 2*10 = 34 bytes.
        total += dataIn.skipBytes(12);
        if (total != 12) {
            throw new EOFException("header bytes is not skipped");
        }
        List<Integer> result = new ArrayList<Integer>();
        // readShort is signed, so a count of 0 or below gives an empty list and the whole text is
        // used as TTML.
        short subSampleCount = dataIn.readShort();
        for (int i = 0; i < subSampleCount; i++) {
            int subSampleLength = dataIn.readInt();

            result.add(subSampleLength);

            total = dataIn.skipBytes(6);
            if (total != 6) {
                throw new EOFException("subsample bytes is not skipped");
            }
        }
        return result;
    }

}
