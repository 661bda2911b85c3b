/*
 * Writes two Latin-1 subtitle files with the same name in folders "a" and "b", lets
 * SrtCacheManager convert the first, and then reads the path it returns for the second as UTF-8.
 * The check passes only if that copy holds the second file's own text, so a copy made for a file
 * of the same name elsewhere is not reused.
 */
package com.sonyericsson.video.player.controller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The UTF-8 copies of subtitle files that are saved in another encoding. */
@RunWith(RobolectricTestRunner.class)
public class SrtCacheManagerTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Writes a Latin-1 subtitle file with the given cue text in the named folder. */
    private String srt(String folder, String text) throws Exception {
        File file = new File(new File(mApp.getFilesDir(), folder), "movie.srt");
        file.getParentFile().mkdirs();
        // ISO-8859-1 stores each accented letter as a single byte, which is not a valid UTF-8
        // sequence, so the text reads correctly only after a real conversion.
        Files.write(file.toPath(), ("1\n00:00:00,000 --> 00:00:05,000\n" + text + "\n\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aSubtitleOfTheSameNameInAnotherFolderGetsItsOwnCopy() throws Exception {
        String first = srt("a", "Déjà vu à Orléans, café crème");
        String second = srt("b", "Noël à Genève, très élégant");
        // The returned path is discarded; this call only makes the first file's copy exist before
        // the second is asked for.
        SrtCacheManager.getSrtPath(mApp, first);
        assertEquals(true, read(SrtCacheManager.getSrtPath(mApp, second)).contains("Noël à Genève"));
    }
}
