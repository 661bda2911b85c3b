/*
 * Checks that a timed-text callback from a Robolectric-shadowed MediaPlayer becomes subtitle data
 * whose duration equals the player's media length and whose text has the inline markup dropped,
 * and that an empty cue clears it again. The text helper walks the parsed TTML body so that
 * assertions compare plain strings rather than the tree.
 */
package com.sonyericsson.video.player.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.MediaPlayer;
import android.media.TimedText;

import com.sonyericsson.video.player.subtitle.model.ContentText;
import com.sonyericsson.video.player.subtitle.model.DefaultVisitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TimedTextSubtitleAdapterTest {

    /**
     * Appends the text of each ContentText node the visitor reaches, in visiting order; the trim
     * here and the caller's whitespace collapse keep the assertion independent of line breaks and
     * indentation around the text nodes.
     */
    static String text(SubtitleData data) {
        final StringBuilder sb = new StringBuilder();
        data.getTimedTextData().getTimedTextRoot().body.acceptDescendant(new DefaultVisitor() {
            @Override
            public boolean visit(ContentText item) {
                sb.append(item.text);
                return false;
            }
        });
        return sb.toString().trim();
    }

    @Test
    public void srtCueBecomesTtmlThroughRawTemplates() throws Exception {
        // Registers media info for this path so the shadow player can set the source and prepare;
        // the 60000 ms length is the duration the subtitle data is later expected to carry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("/sdcard/a.mp4");
        mp.prepare();
        TimedTextSubtitleAdapter adapter =
                new TimedTextSubtitleAdapter(RuntimeEnvironment.getApplication());

        // The bold tags are expected to disappear, so "Hello <b>SRT</b>" reads back as "Hello
        // SRT".
        adapter.onTimedText(mp, new TimedText("Hello <b>SRT</b>", null));

        SubtitleData data = adapter.getSubtitleData(0);
        assertNotNull(data);
        assertEquals(60000, data.getDuration());
        assertEquals("Hello SRT", text(data).replaceAll("\\s+", " "));

        // An empty cue is expected to leave no subtitle at position 0.
        adapter.onTimedText(mp, new TimedText("", null));
        assertNull(adapter.getSubtitleData(0));
    }
}
