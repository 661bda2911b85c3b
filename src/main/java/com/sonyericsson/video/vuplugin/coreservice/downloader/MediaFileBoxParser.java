/*
 * Scans the top-level boxes of an ISO base media file to learn whether an mdat box has been
 * written, even while the file is still growing. Each box begins with an 8-byte header, a
 * big-endian 32-bit size followed by a four-character type. The scan reads a header, then either
 * stops at mdat or jumps over the rest of the box. Running out of data, even inside a header, ends
 * the scan with the answer so far. The channel passed in is closed on every exit.
 */
package com.sonyericsson.video.vuplugin.coreservice.downloader;

import com.sonyericsson.video.vuplugin.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.text.ParseException;

final class MediaFileBoxParser {
    private static final int BOX_HEADER_SIZE = 8;
    private static final String MEDIA_DATA_BOX = "mdat";

    private MediaFileBoxParser() {
    }

    /**
     * readSize adds up the declared box sizes, and the loop ends once it reaches the channel size.
     * Example: an ftyp box of size 24 moves the position to 24 for the next header. A size of 0 is
     * rejected.
     */
    static boolean isMdatExist(FileChannel inChannel) throws ParseException {

        if (inChannel == null) {
            throw new IllegalArgumentException("channel cannot be null");
        }

        long offset = -1;
        long readSize = 0;
        long size;
        boolean mdatExist = false;

        try {
            size = inChannel.size();
        } catch (IOException e) {
            closeChannel(inChannel);
            throw new ParseException("Cannot open stream!", 0);
        }

        while (readSize < size) {
            try {
                offset = inChannel.position();
                ByteBuffer readbuf = readBuffer(inChannel, BOX_HEADER_SIZE);
                long boxSize = readUInt32(readbuf);
                if (boxSize <= 0) {
                    closeChannel(inChannel);
                    throw new ParseException("Box size is cannot read!", (int)offset);
                }
                String boxName = readFourCC(readbuf);
                long childSize = boxSize - BOX_HEADER_SIZE;
                readSize += boxSize;
                if (boxName.equals(MEDIA_DATA_BOX)) {
                    mdatExist = true;
                    break;
                } else {
                    long lAds = inChannel.position() + childSize;
                    // A FileChannel may be positioned past its end; the next read then returns -1,
                    // becomes EOFException and ends the scan.
                    inChannel.position(lAds);
                }
            } catch (EOFException e) {
                // End of file reached, stop reading
                break;
            } catch (Exception e) {
                Logger.e("Parsed is not correct! cause: ", e);
                closeChannel(inChannel);
                throw new ParseException("Parsed is not correct!", (int)offset);
            }
        }
        closeChannel(inChannel);
        return mdatExist;
    }

    private static void closeChannel(FileChannel inChannel) {
        try {
            inChannel.close();
        } catch (IOException e) {
            Logger.e("A problem occurs while closing channel! " + e);
        }
    }

    /**
     * Reads until the buffer is full. A -1 before that throws EOFException, so a partly written
     * header counts as end of data.
     */
    private static ByteBuffer readBuffer(ReadableByteChannel inChannel, long size) throws IOException {

        if (inChannel == null || size < 0) {
            throw new IllegalArgumentException("Args cannot be null");
        }

        ByteBuffer readbuf = ByteBuffer.allocate((int) size);

        int ret = -1;
        int capacity = readbuf.remaining();
        int pos = 0;
        do {
            ret = inChannel.read(readbuf);
            if (-1 == ret) {
                break;
            }
            pos += ret;
        } while (pos != capacity);

        if (ret == -1) {
            throw new EOFException("End of file");
        }

        ((Buffer) readbuf).rewind();

        if (readbuf.capacity() != size) {
            throw new IllegalStateException("Read buffer is incomplete");
        }
        return readbuf;
    }

    /**
     * getInt returns a signed value; adding 2^32 to a negative one restores the unsigned size, for
     * example 0xFFFFFFF0 read as -16 becomes 4294967280.
     */
    private static long readUInt32(ByteBuffer readbuf) {
        long val;
        val = readbuf.getInt();
        if (val < 0) {
            val += 0x100000000L;
        }
        return val;
    }

    private static String readFourCC(ByteBuffer readbuf) throws UnsupportedEncodingException {
        byte[] fourcc = new byte[4];
        readbuf.get(fourcc);
        return new String(fourcc, "UTF-8");
    }
}
