/*
 * Splits one subtitle sample into an optional leading track header box, an optional following
 * subsample information box and the remaining timed-text payload, then hands them to
 * TimedTextDecoder.decode. checkBoxAtom validates each box header in turn, and the size of the
 * first box found becomes the offset for the second. The payload starts after whichever boxes were
 * found, and a parsed track header replaces the caller's width and height.
 */
package com.sonyericsson.video.player.abs;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.ISubtitleDecoder;
import com.sonyericsson.video.player.subtitle.SubtitleData;
import com.sonyericsson.video.player.subtitle.TimedTextDecoder;
import com.sonyericsson.video.player.subtitle.cff.TrackHeaderBox;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;
import com.sonyericsson.video.player.subtitle.timedtext.SubSamplesInfo;
import com.sonyericsson.video.player.subtitle.timedtext.TimedText;
import com.sonyericsson.video.player.subtitle.timedtext.TimedTextInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * ISubtitleDecoder class Implementation for ABS.
 */
public class AbsSubtitleDataCreator implements ISubtitleDecoder {

    /**
     * Each box header is a 4-byte unsigned size followed by a 4-byte type code, and the size
     * counts the header itself.
     */
    private static final int BOX_HEADER_SIZE = 8;
    private static final String TRACK_HEADER_BOX = "tkhd";
    private static final String SUBSAMPLE_INFORMATION_BOX = "subs";

    @Override
    public SubtitleData decode(byte[] data, long start,
            long duration,
            long fps,
            int width,
            int height) {
        TrackHeaderBox trackHeader = null;
        int tkhdAtomSize = checkBoxAtom(TRACK_HEADER_BOX, data, 0);
        if (tkhdAtomSize > 0) {
            trackHeader = parseTkhd(data, tkhdAtomSize);
        }
        // With no track header tkhdAtomSize is 0, so the subs box is looked for at the start of
        // the data instead.
        int subsAtomSize = checkBoxAtom(SUBSAMPLE_INFORMATION_BOX, data, tkhdAtomSize);
        SubSamplesInfo subs = null;
        TimedText ttml = null;
        if (subsAtomSize > 0) {
            // Example: a 92-byte tkhd and a 30-byte subs in 500 bytes give a 22-byte subs body
            // from 100 to 122, with its header skipped, and a 378-byte payload from 122 to the
            // end.
            byte[] subsBuff =
                    Arrays.copyOfRange(data, tkhdAtomSize + BOX_HEADER_SIZE,
                            tkhdAtomSize + subsAtomSize);
            byte[] mdatBuff =
                    Arrays.copyOfRange(data, tkhdAtomSize + subsAtomSize, data.length);
            subs = new SubSamplesInfo(subsBuff, subsBuff.length);
            ttml = new TimedText(0, mdatBuff, mdatBuff.length);
        } else {
            byte[] mdatBuff =
                    Arrays.copyOfRange(data, tkhdAtomSize, data.length);
            ttml = new TimedText(0, mdatBuff, mdatBuff.length);
        }

        if (null != trackHeader) {
            width = (int)trackHeader.getWidth();
            height = (int)trackHeader.getHeight();
        }

        // start, duration and fps are narrowed from long to int here, and 29.97f is passed as a
        // fixed value.
        TimedTextInfo info = new TimedTextInfo(29.97f,
                (int)start, (int)duration, (int)fps, width, height,
                ttml, subs);
        return TimedTextDecoder.decode(info);
    }

    /**
     * Returns the declared size of the box at offset if its type equals boxType and the size lies
     * between the 8-byte header and the bytes left in data. It returns 0 on a mismatch, when fewer
     * than 8 bytes remain, or when reading throws, so callers treat 0 as no box.
     */
    private static int checkBoxAtom(String boxType, byte[] data, int offset) {

        int ret = 0;
        ByteArrayInputStream in = new ByteArrayInputStream(data, offset, data.length);
        DataInputStream is = new DataInputStream(in);
        byte[] buf = new byte[BOX_HEADER_SIZE]; // size + type
        try {
            if (is.read(buf, 0, BOX_HEADER_SIZE) == BOX_HEADER_SIZE) { // check box header
                ByteBuffer bb = ByteBuffer.wrap(buf);
                long size = ValueReader.readUInt32(bb);
                String type = ValueReader.readFourCC(bb);
                if (boxType.equals(type) && size >= BOX_HEADER_SIZE
                        && size <= (long)data.length - offset) {
                    ret = (int)size;
                }
            }
        } catch (Exception e) {
            Logger.e("check " + boxType + "Atom read: " + e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.e("check " + boxType + "Atom close: " + e);
            }
        }

        return ret;
    }

    private static TrackHeaderBox parseTkhd(byte[] data, int tkhdAtomSize) {
        ByteBuffer content = ByteBuffer.wrap(data);
        TrackHeaderBox ret = null;
        try {
            // Parsing always starts right after the header at the front of the array, matching
            // decode, which only looks for tkhd at offset 0; a failure is logged and yields null,
            // so decode keeps the caller's dimensions.
            content.position(BOX_HEADER_SIZE);
            ret = TrackHeaderBox.parseFromByteBuffer(content, tkhdAtomSize);
        } catch (Exception e) {
            Logger.e("parseTkhd : " + e);
        }

        return ret;
    }
}
