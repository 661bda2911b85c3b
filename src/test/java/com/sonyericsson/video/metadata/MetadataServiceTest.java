package com.sonyericsson.video.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.common.VideoMetadata;
import com.sonyericsson.video.metadata.provider.MetadataProvider;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.vuplugin.testserver.StandInServer;
import com.velnenor.stubserver.LookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetadataServiceTest {
    private Application mApp;
    private LookupServer mServer;
    private StandInServer mProxy;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MetadataProvider.class,
                "com.sonyericsson.video.metadata.provider.metadataprovider");
        TestMediaStore.register();
        // The client id passed here must match the one requests carry;
        // GraceNoteMetadataDownloaderTest shows an unknown id gets no results.
        mServer = new LookupServer("lookup.metadata.example", "YOUR_LOOKUP_CLIENT_ID");
        mProxy = new StandInServer(mServer);
        mProxy.useAsProxy();
        // Work gn1 carries contributors and a three-byte image, which later becomes the poster
        // file checked by its length.
        mServer.addWork("gn1", "Alien", 1979, "In space no one can hear you scream.",
                "Science fiction").addContributor("c1", "Sigourney Weaver", "Actor")
                .addContributor("c2", "Ridley Scott", "Director")
                .setImage(mServer, "/img/gn1.jpg", new byte[] {1, 2, 3});
        // A second work with a similar title, so the lookup must choose between two hits.
        mServer.addWork("gn2", "Aliens", 1986, "This time it's war.", "Action");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the proxy after every test so the next setUp starts a new one.
        mProxy.stop();
    }

    private ServiceController<MetadataService> start(Intent intent) {
        // The start command uses flags 0 and start id 1; the stop intent is later delivered with
        // start id 2.
        return Robolectric.buildService(MetadataService.class, intent).create()
                .startCommand(0, 1);
    }

    /** Waits for the service's idle request, hands it to the service and destroys it. */
    private void finish(ServiceController<MetadataService> service) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about ten seconds, for the service's stop request.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(mApp).getNextStartedService();
            if (next != null && MetadataService.STOP_SERVICE.equals(next.getAction())) {
                // The service asks to be stopped by starting itself with STOP_SERVICE; handing
                // that intent back on the same controller lets it finish before destroy.
                service.withIntent(next).startCommand(0, 2).destroy();
                return;
            }
            Thread.sleep(50);
        }
        // Fails the test when no stop request came within the polling time.
        throw new AssertionError("service did not go idle");
    }

    /**
     * Lists the actions of every broadcast the application has sent so far in this test.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void downloadAllSyncsMediaStoreAndBroadcastsFinished() throws Exception {
        TestMediaStore.addVideo(mApp, "/sdcard/Movies/Alien.mp4", "Alien");
        finish(start(new Intent(MetadataService.DOWNLOAD_METADATA_ALL)));
        Cursor c = mApp.getContentResolver().query(Video.CONTENT_URI,
                new String[] {"title"}, null, null, null);
        assertEquals(1, c.getCount());
        assertTrue(broadcasts().contains(MetadataService.METADATA_DOWNLOAD_FINISHED));
    }

    @Test
    public void downloadOneFillsProviderFromLookupService() throws Exception {
        TestMediaStore.addVideo(mApp, "/sdcard/Movies/Alien.mp4", "Alien");
        // A first full pass syncs the media store so the video has a provider row and id before
        // the single lookup.
        finish(start(new Intent(MetadataService.DOWNLOAD_METADATA_ALL_IMMEDIATELY)));
        int id = MetadataUtils.getVideoId(mApp, "/sdcard/Movies/Alien.mp4");
        VideoMetadata metadata = new VideoMetadata(Uri.parse("file:///sdcard/Movies/Alien.mp4"),
                "Alien");
        metadata.setDatabaseId(id);
        // The online mode extra is set to true on the intent itself.
        Intent one = new Intent(MetadataService.DOWNLOAD_METADATA_ONE)
                .putExtra(MetadataService.EXTRA_METADATA_DOWNLOAD_INPUT, metadata)
                .putExtra("online_mode_prefs", true);
        finish(start(one));

        // Reads the looked-up values from the video's own row, addressed by its id.
        Cursor c = mApp.getContentResolver().query(
                Uri.withAppendedPath(Video.CONTENT_URI, String.valueOf(id)),
                new String[] {"year", "synopsis", "has_metadata", "provider_id", "poster"}, null, null,
                null);
        c.moveToFirst();
        assertEquals(1979, c.getInt(0));
        assertEquals("In space no one can hear you scream.", c.getString(1));
        assertEquals(1, c.getInt(2));
        assertEquals("gn1", c.getString(3));
        // The poster column holds a file path; a length of 3 shows the served image bytes were
        // saved.
        assertEquals(3, new java.io.File(c.getString(4)).length());
        assertEquals("[Science fiction]", MetadataUtils.getGenres(mApp.getContentResolver(), id)
                .toString());
        assertTrue(broadcasts().contains(MetadataService.METADATA_DOWNLOAD_PROGRESS));
    }
}
