/*
 * Parses the top-level boxes of an ISO base media style file from a FileChannel: each 8-byte
 * header gives a 32-bit size and a four-character type. moov, moof, mdat and mfra boxes go to
 * their parsers, and any other type is skipped. After a successful parse the CFF object owns the
 * channel and keeps it open, so mdat payloads can be read later by offset through getMdatData;
 * close releases it. Each path in parseFromFileChannel that throws ParseException closes the
 * channel first.
 */
package com.sonyericsson.video.player.subtitle.cff;

import android.net.Uri;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.cff.util.BufferReader;
import com.sonyericsson.video.player.subtitle.cff.util.ValueReader;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public final class CFF {

    /**
     * Four bytes of size plus four bytes of type; the size field includes these eight bytes.
     */
    private static final int BOX_HEADER_SIZE = 8;

    private static final String MOVIE_BOX = "moov";

    private static final String MOVIE_FRAGMENT_BOX = "moof";

    private static final String MEDIA_DATA_BOX = "mdat";

    private static final String MOVIE_FRAGMENT_RANDOM_ACCESS_BOX = "mfra";

    private final MovieBox mMoovBox;

    /**
     * Fragments are kept in file order, so an index here matches the order of appearance.
     */
    private final List<MovieFragmentBox> mMoofBox;

    private final List<MediaDataBox> mMdatBox;

    private final MovieFragmentRandomAccessBox mMfraBox;

    /**
     * Kept open after parsing so mdat contents can be read on demand.
     */
    private final FileChannel mChannel;

    public MovieBox getMoovBox() {
        return mMoovBox;
    }

    public int getMoofBoxCount() {
        return mMoofBox.size();
    }

    public MovieFragmentBox getMoofBox(int index) {
        if (index < 0 || index >= mMoofBox.size()) {
            throw new IndexOutOfBoundsException();
        }
        return mMoofBox.get(index);
    }

    public int getMdatBoxCount() {
        return mMdatBox.size();
    }

    public ByteBuffer getMdatData(int index) throws IOException {

        if (index < 0 || index >= mMdatBox.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Seeks the shared channel to the box's recorded offset and reads its payload, which moves
        // the channel position.
        return mMdatBox.get(index).getData(mChannel);
    }

    public MovieFragmentRandomAccessBox getMfraBox() {
        return mMfraBox;
    }

    public void close() {
        closeChannel(mChannel);
    }

    private CFF(MovieBox moovBox, List<MovieFragmentBox> moofBox, List<MediaDataBox> mdatBox,
            MovieFragmentRandomAccessBox mfraBox, FileChannel channel) {
        mMoovBox = moovBox;
        mMoofBox = moofBox;
        mMdatBox = mdatBox;
        mMfraBox = mfraBox;
        mChannel = channel;
    }

    /**
     * Parse CFF.
     *
     * @param subtitleUri Uri of CFF.
     * @return Parsed CFF
     * @throws ParseException when the file is not found or cannot be parsed
     */
    public static CFF parseFromUri(Uri subtitleUri) throws ParseException {
        if (subtitleUri == null) {
            throw new IllegalArgumentException("subtitleUri cannot be null");
        }

        try {
            // The Uri path is opened as a local file; a missing file becomes a ParseException at
            // offset 0.
            return parseFromFileChannel(new FileInputStream(subtitleUri.getPath()).getChannel());
        } catch (FileNotFoundException e) {
            throw new ParseException("File not found!", 0);
        }
    }

    /**
     * Parse CFF.
     *
     * @param channel Channel of CFF.
     * @return Parsed CFF
     * @throws ParseException when the data cannot be parsed
     */
    public static CFF parseFromFileChannel(FileChannel channel) throws ParseException {

        if (channel == null) {
            throw new IllegalArgumentException("channel cannot be null");
        }

        long fileSize;
        try {
            fileSize = channel.size();
        } catch (IOException e) {
            closeChannel(channel);
            throw new ParseException("Cannot open stream!", 0);
        }

        MovieBox moovBox = null;
        List<MovieFragmentBox> moofBox = new ArrayList<MovieFragmentBox>();
        List<MediaDataBox> mdatBox = new ArrayList<MediaDataBox>();
        MovieFragmentRandomAccessBox mfraBox = null;
        long read = 0;
        // Stays -1 until the first header is read; used as the error offset in ParseException.
        long location = -1;
        // read is the sum of box sizes seen so far; the loop ends once they cover the file or at
        // end of data.
        while (read < fileSize) {
            try {

                // Start of the current box, used for the bounds check and error offsets.
                location = channel.position();

                ByteBuffer header;
                header = BufferReader.readBuffer(channel, BOX_HEADER_SIZE);
                long size = ValueReader.readUInt32(header);

                // Rejects sizes smaller than the header and boxes running past the file end.
                // Example: at location 100 in a 1000-byte file, size 901 fails because only 900
                // bytes remain.
                if (size < BOX_HEADER_SIZE || size > fileSize - location) {
                    closeChannel(channel);
                    throw new ParseException("Box size is cannot read!", (int)location);
                }
                String type = ValueReader.readFourCC(header);

                long contentSize = size - BOX_HEADER_SIZE;

                // Added before dispatch so the running total also grows for skipped boxes.
                read += size;

                if (type.equals(MOVIE_BOX)) {
                    moovBox = MovieBox.parse(channel, contentSize);
                } else if (type.equals(MOVIE_FRAGMENT_BOX)) {
                    MovieFragmentBox moof = MovieFragmentBox.parse(channel, contentSize);
                    moofBox.add(moof);
                } else if (type.equals(MEDIA_DATA_BOX)) {
                    MediaDataBox mdat = MediaDataBox.parse(channel, contentSize);
                    mdatBox.add(mdat);
                    // MediaDataBox.parse only records the position, so the payload is skipped
                    // here.
                    channel.position(channel.position() + contentSize);
                } else if (type.equals(MOVIE_FRAGMENT_RANDOM_ACCESS_BOX)) {
                    mfraBox = MovieFragmentRandomAccessBox.parse(channel, contentSize);
                } else {
                    // Skip unsupported data.
                    channel.position(channel.position() + contentSize);
                }

            } catch (EOFException e) {
                // Reach end of data
                break;
            } catch (Exception e) {
                // Any other failure, including the size-check ParseException above, is reported
                // again with the box start offset.
                closeChannel(channel);
                throw new ParseException("Parsed is not correct!", (int)location);
            }
        }

        // moov is the only mandatory box; the fragment lists may be empty and mfra may stay null.
        if (moovBox == null) {
            closeChannel(channel);
            throw new ParseException("Mandatory boxes are not found!", (int)location);
        }

        return new CFF(moovBox, moofBox, mdatBox, mfraBox, channel);
    }

    /**
     * Close failures are only logged, so cleanup never masks the exception being thrown.
     */
    private static void closeChannel(FileChannel channel) {

        try {
            channel.close();
        } catch (IOException e) {
            Logger.e("A problem occurs while closing channel! " + e);
        }
    }

}
