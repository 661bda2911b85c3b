/*
 * Parses DASH manifests from strings with Mpd.parseFromString and checks the tracks,
 * representations and other parameters it reads back, and which inputs mark the parse as failed.
 * mpd() builds one manifest with a video set of two representations, an audio set and a subtitle
 * set, and varies only the period duration. The last test runs the parse on its own thread so that
 * a parse that never ends fails the test instead of blocking it.
 */
package com.sonyericsson.video.player.abs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MpdTest {

    private static final String URL = "http://cdn.example/c1/manifest.mpd";

    /**
     * The argument goes into the period's duration attribute; mediaPresentationDuration stays
     * PT1M30S.
     */
    private static String mpd(String periodDuration) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<MPD mediaPresentationDuration=\"PT1M30S\"><Period id=\"p1\" duration=\""
                + periodDuration + "\">"
                + "<AdaptationSet id=\"v\" mimeType=\"video/mp4\" contentType=\"video\""
                + " frameRate=\"30000/1001\"><ContentProtection><MarlinContentId>urn:marlin:c1"
                + "</MarlinContentId></ContentProtection>"
                + "<Representation id=\"sd\" bandwidth=\"800000\" width=\"854\" height=\"480\">"
                + "<BaseURL>sd.mp4</BaseURL></Representation>"
                + "<Representation id=\"hd\" bandwidth=\"3000000\" width=\"1280\" height=\"720\">"
                + "<BaseURL>hd.mp4</BaseURL></Representation></AdaptationSet>"
                + "<AdaptationSet id=\"a\" mimeType=\"audio/mp4\" lang=\"en\"><Role value=\"main\"/>"
                + "<Representation id=\"a1\" bandwidth=\"128000\"/></AdaptationSet>"
                + "<AdaptationSet id=\"t\" mimeType=\"application/mp4\" lang=\"ja\">"
                + "<Role value=\"subtitle\"/></AdaptationSet></Period></MPD>";
    }

    @Test
    public void tracksAndRepresentationsAreReadInAdaptationSetOrder() {
        Mpd mpd = Mpd.parseFromString(mpd("PT1M30S"), URL);

        assertTrue(mpd.isParseSuccess());
        List<AbsTrackInfo> video = mpd.getVideoTrackInfo();
        assertEquals(1, video.size());
        // Indices follow document order: the video set is 0, the audio set is 1, and within the
        // video set sd is 0 and hd is 1.
        assertEquals(0, video.get(0).getAdaptationSetIndex());
        RepresentationInfo hd = video.get(0).getRepresentation().get(1);
        assertEquals(1, hd.getRepresentationIndex());
        assertEquals(1280, hd.getWidth());
        assertEquals(720, hd.getHeight());
        assertEquals(3000000, hd.getBandwidth());
        assertEquals("hd.mp4", hd.getBaseUrl());
        assertEquals("en", mpd.getAudioTrackInfo().get(0).getLang());
        assertEquals(1, mpd.getAudioTrackInfo().get(0).getAdaptationSetIndex());
        assertEquals("ja", mpd.getSubtitleTrackInfo().get(0).getLang());
        assertEquals(List.of("subtitle"), mpd.getSubtitleTrackInfo().get(0).getRoleValue());
        MpdOthersParamInfo others = mpd.getMpdOthersParamInfo();
        assertEquals("urn:marlin:c1", others.getMarlinContentId());
        // PT1M30S is 60 + 30 seconds, which is 90000 ms.
        assertEquals(90000, others.getTotalLength());
        // The frame rate "30000/1001" is divided out to about 29.97.
        assertEquals(29.97f, others.getFrameRate(), 0.01f);
        // No BaseURL at the top: the MPD's own folder.
        assertEquals("http://cdn.example/c1/", others.getBaseUrl());
        // 60000 ms lies inside the only period, which is 90 s long, so the answer is p1.
        assertEquals("p1", mpd.getCurrentPeriodId(60000));
    }

    @Test
    public void aPeriodWithoutDurationOrAnUnreadableManifestFailsTheParse() {
        // A period of PT0S marks the parse as failed and leaves no tracks at all, even though the
        // same sets are present.
        Mpd noDuration = Mpd.parseFromString(mpd("PT0S"), URL);
        assertFalse(noDuration.isParseSuccess());
        assertTrue(noDuration.getAllTrackInfo().isEmpty());
        // Truncated XML must also come back as a failed parse rather than throwing.
        assertFalse(Mpd.parseFromString("<MPD><Period", URL).isParseSuccess());
    }

    @Test
    public void aPeriodDurationOfOnlyASignFailsTheParse() {
        // A duration of just "-" must fail the parse rather than throw.
        assertFalse(Mpd.parseFromString(mpd("-"), URL).isParseSuccess());
    }

    @Test
    public void aSceneSetWithoutASegmentTemplateFailsTheParseInsteadOfHanging() throws Exception {
        // A video/jpeg set whose representation has no SegmentTemplate.
        String scenes = "<MPD><Period duration=\"PT1M\"><AdaptationSet mimeType=\"video/jpeg\">"
                + "<Representation id=\"s\" bandwidth=\"1\"/></AdaptationSet></Period></MPD>";
        Mpd[] parsed = new Mpd[1];
        Thread parse = new Thread(() -> parsed[0] = Mpd.parseFromString(scenes, URL));
        // A daemon thread, so that if the parse never ends it does not keep the test JVM alive.
        parse.setDaemon(true);
        parse.start();
        // Waits at most 20 s; if the thread is still alive after that, the assert below fails with
        // "still parsing".
        parse.join(20000);
        assertFalse("still parsing", parse.isAlive());
        assertFalse(parsed[0].isParseSuccess());
    }
}
