package com.sonyericsson.video.player.subtitle.cff;

import java.io.IOException;
import java.nio.channels.FileChannel;

/*
 * aligned(8) class MovieFragmentRandomAccessBox extends Box('mfra')
 * Its content is skipped; fragments are found by scanning the moof boxes.
 */
public final class MovieFragmentRandomAccessBox {

    private MovieFragmentRandomAccessBox() {
    }

    static MovieFragmentRandomAccessBox parse(FileChannel channel, long boxSize)
            throws IOException {
        channel.position(channel.position() + boxSize);
        return new MovieFragmentRandomAccessBox();
    }
}
