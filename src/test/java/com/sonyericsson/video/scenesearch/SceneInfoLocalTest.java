package com.sonyericsson.video.scenesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.sonyericsson.video.metadata.common.VideoMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scenes the scene search strip offers for a local video. */
@RunWith(RobolectricTestRunner.class)
public class SceneInfoLocalTest {

    private static VideoMetadata video(int width) {
        VideoMetadata metadata = new VideoMetadata();
        metadata.setUri(Uri.parse("file:///sdcard/v.mp4"));
        metadata.setWidth(width);
        metadata.setHeight(720);
        return metadata;
    }

    @Test
    public void shortOrSizelessVideosHaveNoScenes() {
        assertNull(SceneInfoLocal.newInstanceFromVideoMetadata(video(1280), 89999));
        assertNull(SceneInfoLocal.newInstanceFromVideoMetadata(video(0), 95000));
    }

    @Test
    public void scenesAreTenSecondsApartAndPositionsSnapToTheirStart() {
        SceneInfoLocal scenes = SceneInfoLocal.newInstanceFromVideoMetadata(video(1280), 95000);
        // The last 5 s still make a scene.
        assertEquals(10, scenes.getCount(false));
        assertEquals(20000, scenes.getPlayPosition(scenes.getClosestIndex(25000)));
        assertEquals(9, scenes.getClosestIndex(200000));
        // Every third scene is shown when the strip is too narrow.
        scenes.setSkipInterval(3);
        assertEquals(4, scenes.getCount(false));
        assertEquals(60000, scenes.getPlayPosition(2));
    }
}
