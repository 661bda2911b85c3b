package com.sonyericsson.video.metadata.gracenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.video.metadata.MetadataDownloaderFactory;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.SeriesMetadata;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.download.MetadataDownloadManager;
import com.sonyericsson.video.vuplugin.testserver.StandInServer;
import com.velnenor.stubserver.LookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GraceNoteMetadataDownloaderTest {
    private LookupServer mServer;
    private StandInServer mProxy;

    private void serve(String clientId) throws Exception {
        mServer = new LookupServer("lookup.metadata.example", clientId);
        mProxy = new StandInServer(mServer);
        mProxy.useAsProxy();
        // Aliens is added before Alien, so the result order below comes from ranking, not from
        // insertion.
        mServer.addWork("gn2", "Aliens", 1986, "War.");
        mServer.addWork("gn1", "Alien", 1979, "Space.");
    }

    private MetadataDownloadManager manager() {
        return new MetadataDownloadManager(MetadataDownloaderFactory.getMetadataDownloader(
                RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() throws Exception {
        mProxy.stop();
    }

    @Test
    public void searchPutsExactTitleBeforeNewerOnes() throws Exception {
        serve("YOUR_LOOKUP_CLIENT_ID");
        List<String> titles = new ArrayList<String>();
        for (Metadata hit : manager().search("alien", 0)) {
            titles.add(hit.getTitle() + " " + hit.getYear());
        }
        assertEquals("[Alien 1979, Aliens 1986]", titles.toString());
        // The boolean overload returns series metadata as its first hit.
        assertTrue(manager().search("alien", true).get(0) instanceof SeriesMetadata);
    }

    @Test
    public void unmatchedTitleIsStampedAsLookedUp() throws Exception {
        serve("YOUR_LOOKUP_CLIENT_ID");
        VideoMetadata metadata = new VideoMetadata(null, "Nothing like it");
        // The download returns 1 even though nothing matched.
        assertEquals(1, manager().downloadMetadata(metadata, false));
        assertEquals(0, metadata.getHasMetadata());
        // The timestamp is set above 0, while hasMetadata stays 0.
        assertTrue(metadata.getTimestamp() > 0);
    }

    @Test
    public void unknownClientGetsNoResults() throws Exception {
        serve("ANOTHER_CLIENT");
        // An unknown client gets null, not an empty list.
        assertNull(manager().search("alien", 0));
    }
}
