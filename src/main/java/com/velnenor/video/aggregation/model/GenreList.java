/*
 * Holds a list of genres and converts them between a packed big-endian int array, a JSON array of
 * ids, and Genre values. The list is copied on the way in and on the way out, so callers cannot
 * change it.
 */
package com.velnenor.video.aggregation.model;

import android.util.JsonReader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a list of Genres
 *
 */
public class GenreList {

    private final List<Genre> mGenres;

    private GenreList(List<Genre> genres) {
        mGenres = new ArrayList<Genre>(genres);
    }

    public List<Genre> getGenres() {
        return new ArrayList<Genre>(mGenres);
    }

    /**
     * Reads the bytes as consecutive 4-byte ints and ignores trailing bytes that do not fill a
     * whole int. Unknown ids become OTHER. Null or empty input returns null.
     */
    public static GenreList create(byte[] byteArray) {

        if (byteArray == null || byteArray.length == 0) return null;

        List<Genre> genres = new ArrayList<Genre>();
        ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
        IntBuffer buffer = byteBuffer.asIntBuffer();
        for (int i = 0; i < buffer.limit(); i++) {
            genres.add(Genre.valueOf(buffer.get()));
        }
        return new GenreList(genres);
    }

    public byte[] getByteArray() {

        if (mGenres == null) return null;

        int[] genreIds = new int[mGenres.size()];
        for (int i = 0; i < mGenres.size(); i ++) {
            genreIds[i] = mGenres.get(i).getId();
        }
        // Each id takes four bytes; for example, three genres allocate 3 * 32 / 8 = 12 bytes.
        int intSize = 32;
        int byteSize = 8;
        ByteBuffer byteBuffer = ByteBuffer.allocate(genreIds.length * intSize / byteSize);
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(genreIds);

        return byteBuffer.array();
    }

    /**
     * Expects the reader to be positioned at an array of ints and consumes it through the closing
     * bracket; unknown ids become OTHER.
     */
    public static GenreList parse(JsonReader reader) throws IOException {
        List<Genre> list = new ArrayList<Genre>();

        reader.beginArray();
        while (reader.hasNext()) {
            int genre = reader.nextInt();
            list.add(Genre.valueOf(genre));
        }
        reader.endArray();

        return new GenreList(list);
    }
}
