/*
 * Tests MetaFrontProvider against a MetaFrontServer that is reached through the proxy installed in
 * setUp and stopped in tearDown. Each test fills the server with countries, channels, airings,
 * service providers or programs, then queries URIs under MetaFrontStore's authority. The column
 * helper returns one column as strings, or null when the provider gives no cursor. The grid test
 * stops the proxy partway through, so its repeated query can be answered only from what the
 * provider kept.
 */
package com.sonyericsson.video.csx.metafront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.sonyericsson.video.vuplugin.testserver.StandInServer;
import com.velnenor.stubserver.MetaFrontServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetaFrontProviderTest {
    /**
     * Milliseconds since the epoch, used as the grid's start_time.
     */
    private static final long START = 1400000400000L; // 2014-05-13T17:00:00Z
    private MetaFrontServer mServer;
    private StandInServer mProxy;

    @Before
    public void setUp() throws Exception {
        mServer = new MetaFrontServer("YOUR_METAFRONT_API_KEY");
        mProxy = new StandInServer(mServer);
        mProxy.useAsProxy();
        // The provider is set up only after the proxy is in use.
        Robolectric.setupContentProvider(MetaFrontProvider.class, MetaFrontStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        mProxy.stop();
    }

    private List<String> column(String path, String column, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + MetaFrontStore.AUTHORITY + "/" + path),
                new String[] {column}, null, args.length == 0 ? null : args, null);
        // A null cursor becomes null rather than an empty list, so tests can tell a refusal apart
        // from an empty answer.
        if (c == null) {
            return null;
        }
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) {
            // Index 0, because the projection holds only the requested column.
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private static JSONObject program(String id, String title, String start, int seconds)
            throws Exception {
        // Builds an airing with its id, title, start time as text and duration in seconds.
        return new JSONObject().put("id", id).put("title", title).put("starttime", start)
                .put("duration", seconds);
    }

    @Test
    public void answersGuideFromServerAndCachesTheGrid() throws Exception {
        mServer.addCountry(new JSONObject().put("country_code", "SE")
                .put("request_provider", true));
        mServer.addChannel("SE", null, new JSONObject().put("id", "ch1").put("chnum", "1"));
        // Channel list list1 is created for asset1 and holds only ch1.
        mServer.addChannelList("asset1", "list1", Arrays.asList("ch1"));
        mServer.addAiring("ch1", program("p1", "News", "2014-05-13T17:00:00Z", 1800));
        mServer.addAiring("ch1", program("p2", "Film", "2014-05-13T17:30:00Z", 5400));
        mServer.addAiring("ch1", program("p3", "Late show", "2014-05-14T01:00:00Z", 3600));

        assertEquals(Arrays.asList("SE"), column("support_country", "country_code"));
        assertEquals(Arrays.asList("ch1"), column("channel_list/country/SE", "channel_id"));
        assertEquals(Arrays.asList("list1"), column("channel_list_id/create/asset1",
                "channel_list_id"));
        // A one-hour window from START: p1 runs from 0 to 30 minutes and p2 from 30 to 120
        // minutes, so both overlap it, while p3 starts 480 minutes after START and falls outside.
        String grid = "epg_grid/list1?start_time=" + START + "&duration=3600000";
        assertEquals(Arrays.asList("News", "Film"), column(grid, "title"));
        // Served from the cache once fetched.
        mProxy.stop();
        assertEquals(Arrays.asList("News", "Film"), column(grid, "title"));
    }

    @Test
    public void aQueryCancelledByItsCallerReturnsNull() throws Exception {
        CancellationSignal signal = new CancellationSignal();
        // The signal is already cancelled when the query is made, and the query is expected to
        // answer null rather than throw.
        signal.cancel();
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + MetaFrontStore.AUTHORITY + "/support_country"),
                new String[] {"country_code"}, null, null, null, signal));
    }

    @Test
    public void answersServiceProvidersOfCountryAndZipCode() throws Exception {
        // sp1 is registered for the country with no zip code, sp2 only for zip 10001.
        mServer.addServiceProvider("US", null,
                new JSONObject().put("id", "sp1").put("name", "Cable One"));
        mServer.addServiceProvider("US", "10001",
                new JSONObject().put("id", "sp2").put("name", "City Cable"));

        assertEquals(Arrays.asList("sp1"), column("service_provider/US", "service_provider_id"));
        assertEquals(Arrays.asList("Cable One"), column("service_provider/US", "name"));
        // The country-only path returns sp1 alone; adding the zip returns both, the country-wide
        // one first.
        assertEquals(Arrays.asList("sp1", "sp2"),
                column("service_provider/US/10001", "service_provider_id"));
        assertEquals(Arrays.asList("Cable One", "City Cable"),
                column("service_provider/US/10001", "name"));
    }

    @Test
    public void answersProgramAndContributorDetails() throws Exception {
        mServer.addProgram(new JSONObject().put("id", "p1").put("title", "Film")
                .put("contributors", new JSONArray().put(new JSONObject().put("id", "c1")
                        .put("name", "Ann Actor").put("type", "Actor"))));
        mServer.addContributor(new JSONObject().put("id", "c1").put("name", "Ann Actor")
                .put("birthplace", "Lund").put("programs", new JSONArray()
                        .put(new JSONObject().put("id", "p1").put("title", "Film"))), false);

        assertEquals(Arrays.asList("Film"), column("program_detail/p1", "title"));
        assertEquals(Arrays.asList("Ann Actor"), column("program_detail/p1/contributor", "name"));
        // The country is passed as a selection argument, and the birthplace comes back in the
        // birth_place column, not under the server's birthplace key.
        assertEquals(Arrays.asList("Lund"), column("contributor_detail/c1", "birth_place", "SE"));
        // An unknown program id gives no cursor, which column turns into null.
        assertNull(column("program_detail/unknown", "title"));
    }
}
