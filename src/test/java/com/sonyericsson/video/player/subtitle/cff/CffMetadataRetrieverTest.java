/*
 * Builds minimal fragmented MP4 caption files in memory (ftyp, a moov with a movie header and one
 * track header, a single moof fragment, and an mdat holding TTML), writes them to temp files and
 * feeds them to CffMetadataRetriever through a file channel. The first test checks the cue's time
 * window, the track's pixel size and the parsed text. The other two expect ParseException for a
 * file with no trak and for a zero timescale. box, ints and fragment compose boxes from the inside
 * out, so each size field is known once its children are built.
 */
package com.sonyericsson.video.player.subtitle.cff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sonyericsson.video.player.subtitle.SubtitleData;
import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.DefaultVisitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

@RunWith(RobolectricTestRunner.class)
public class CffMetadataRetrieverTest {

    private static final String TTML = "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><div>"
            + "<p begin=\"00:00:00.00\" end=\"00:00:02.00\">Hello CFF</p></div></body></tt>";

    /**
     * A box is a 4-byte big-endian size that counts its own 8-byte header, then the type bytes,
     * then the concatenated children; box("mdat") alone is 8 bytes and box("mfhd", ints(0, 1)) is
     * 16. The type must be 4 ASCII characters for the header to be 8 bytes.
     */
    private static byte[] box(String type, byte[]... children) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : children) {
            out.write(c, 0, c.length);
        }
        byte[] body = out.toByteArray();
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }

    /**
     * Packs each value as 4 big-endian bytes (ByteBuffer's default order), so ints(0, 1) gives 8
     * bytes.
     */
    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static byte[] fragment(int decodeTime, int duration, byte[] subs) {
        // tfhd with a default duration, version 1 tfdt, trun without per-sample durations.
        byte[] tfhd = box("tfhd", ints(0x000008, 1, duration));
        // Version 1 sits in the top byte with no flags, and the 64-bit decode time is written as a
        // zero high word followed by decodeTime.
        byte[] tfdt = box("tfdt", ints(0x01000000, 0, decodeTime));
        // Flag 0x000200 marks per-sample sizes as present: one sample, of size 100.
        byte[] trun = box("trun", ints(0x000200, 1, 100));
        return box("moof", box("mfhd", ints(0, 1)),
                box("traf", tfhd, tfdt, trun, box("subs", subs)));
    }

    /**
     * try-with-resources closes the stream before the file is returned, so the retriever reads the
     * complete data.
     */
    private File write(byte[]... boxes) throws Exception {
        File f = File.createTempFile("cff", ".mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (byte[] b : boxes) {
                out.write(b);
            }
        }
        return f;
    }

    private static byte[] moov(int timescale, int width, int height) {
        // Version 0 movie header: flags, creation time, modification time, timescale, duration,
        // then 80 zero bytes for the remaining fields.
        byte[] mvhd = box("mvhd", ints(0, 0, 0, timescale, 0), new byte[80]);
        // Version 0 track header with track id 1 and a zero matrix; width and height are 16.16
        // fixed point, so 640 is written as 640 << 16.
        byte[] tkhd = box("tkhd", ints(0, 0, 0, 1, 0, 0, 0, 0, 0, 0), new byte[36],
                ints(width << 16, height << 16));
        return box("moov", mvhd, box("trak", tkhd, box("mdia")));
    }

    /** A caption file (ms timescale, 640x360) with one fragment holding the TTML. */
    public static byte[] file(byte[] ttml, int decodeTime, int duration) {
        // subs v1: flags, entry_count, sample_delta, one subsample of the whole TTML length.
        byte[] subs = ByteBuffer.allocate(24).putInt(0x01000000).putInt(1).putInt(1)
                .putShort((short) 1).putInt(ttml.length).array();
        // Box order is ftyp, moov, moof, mdat; the single subsample's size equals the TTML length,
        // so the whole mdat payload is one cue.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : new byte[][] {box("ftyp", "isom".getBytes()), moov(1000, 640, 360),
                fragment(decodeTime, duration, subs), box("mdat", ttml)}) {
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    @Test
    public void parsesFragmentsIntoTimedCues() throws Exception {
        // With a 1000-per-second timescale, decode time 5000 and duration 2000 give a cue from
        // 5000 ms up to 7000 ms.
        File f = write(file(TTML.getBytes(StandardCharsets.UTF_8), 5000, 2000));

        CffMetadataRetriever retriever = new CffMetadataRetriever(false);
        retriever.initByFileChannel(new RandomAccessFile(f, "r").getChannel());

        // One millisecond before the fragment's start, no cue is expected.
        assertNull(retriever.getSubtitleData(4999));
        SubtitleData data = retriever.getSubtitleData(5500);
        assertNotNull(data);
        assertEquals(5000, data.getStartTime());
        assertEquals(2000, data.getDuration());
        assertEquals(640, data.getWidth());
        assertEquals(360, data.getHeight());
        final StringBuilder text = new StringBuilder();
        data.getTimedTextData().getTimedTextRoot().body.acceptDescendant(new DefaultVisitor() {
            @Override
            public boolean visit(ContentText item) {
                text.append(item.text);
                return false;
            }
        });
        assertEquals("Hello CFF", text.toString().trim());
        // 7000 equals 5000 + 2000 and is expected to return null, so the cue's end is exclusive.
        assertNull(retriever.getSubtitleData(7000));
        retriever.destroy();
    }

    @Test(expected = ParseException.class)
    public void rejectsFileWithoutTrack() throws Exception {
        // A moov holding only a movie header, with no trak.
        File f = write(box("moov", box("mvhd", ints(0, 0, 0, 1000, 0), new byte[80])));
        new CffMetadataRetriever(false).initByFileChannel(
                new RandomAccessFile(f, "r").getChannel());
    }

    @Test(expected = ParseException.class)
    public void rejectsZeroTimescale() throws Exception {
        // Here a track header is present, but the timescale of 0 alone is expected to fail
        // parsing.
        File f = write(moov(0, 640, 360));
        new CffMetadataRetriever(false).initByFileChannel(
                new RandomAccessFile(f, "r").getChannel());
    }
}
