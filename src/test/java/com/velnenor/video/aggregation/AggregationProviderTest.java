package com.velnenor.video.aggregation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sonyericsson.video.common.UserSetting;
import com.sonyericsson.video.vuplugin.testserver.StandInServer;
import com.velnenor.stubserver.FeedServer;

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
public class AggregationProviderTest {
    private FeedServer mServer;
    private StandInServer mProxy;

    @Before
    public void setUp() throws Exception {
        mServer = new FeedServer("api.movies.example", "YOUR_FEED_API_KEY");
        mProxy = new StandInServer(mServer);
        mProxy.useAsProxy();
        UserSetting setting = UserSetting.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && !setting.isLoaded(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The feed is offered only once the user accepted network use.
        setting.writeAsync("is_network_usage_accepted_prefs", true);
        Robolectric.setupContentProvider(AggregationProvider.class, AggregationStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        mProxy.stop();
    }

    private List<String> column(String path, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + AggregationStore.AUTHORITY + "/" + path),
                new String[] {column}, null, null, null);
        List<String> values = new ArrayList<String>();
        while (c != null && c.moveToNext()) {
            values.add(c.getString(0));
        }
        return values;
    }

    @Test
    public void answersFeedFromServer() throws Exception {
        mServer.addCategory(new JSONObject().put("id", "1").put("name", "Trailers"));
        mServer.addCategory(new JSONObject().put("id", "2").put("name", "Music"));
        mServer.addCategoryEntry("1", "items", new JSONObject().put("id", "a")
                .put("title", "Coming soon").put("age_limit", 0)
                .put("last_updated", "2014-05-01T12:00:00Z"));
        mServer.addChannel(new JSONObject().put("id", "7").put("name", "News"));

        assertEquals(Arrays.asList("1"), column("feed/availability", "is_category_available"));
        assertEquals(Arrays.asList("Trailers", "Music"), column("feed/categories", "name"));
        assertEquals(Arrays.asList("Coming soon"), column("feed/categories/1/items", "title"));
        assertEquals(Arrays.asList("1398945600000"),
                column("feed/categories/1/items/a", "last_updated"));
        assertEquals(Arrays.asList("News"), column("feed/channels", "name"));
    }

    @Test
    public void answersChannelItemsFromServer() throws Exception {
        mServer.addChannel(new JSONObject().put("id", "7").put("name", "News"));
        mServer.addChannelItem("7", new JSONObject().put("id", "a").put("title", "Morning news")
                .put("age_limit", 0).put("last_updated", "2014-05-01T12:00:00Z"));
        mServer.addChannelItem("7", new JSONObject().put("id", "b").put("title", "Weather")
                .put("age_limit", 0).put("last_updated", "2014-05-02T12:00:00Z"));

        // The URIs the My stream tab reads its channel items from.
        assertEquals(Arrays.asList("Morning news", "Weather"),
                column("feed/channels/7/items", "title"));
        assertEquals(Arrays.asList("Weather"), column("feed/channels/7/items/b", "title"));
    }

    @Test
    public void aCategoryItemWhoseImageHasNoWidthStillShows() throws Exception {
        mServer.addCategory(new JSONObject().put("id", "1").put("name", "Trailers"));
        mServer.addCategoryEntry("1", "items", new JSONObject().put("id", "a")
                .put("title", "Coming soon").put("age_limit", 0)
                .put("images", new JSONArray().put(new JSONArray().put(new JSONObject()
                        .put("href", "https://img.example/a.jpg").put("width", JSONObject.NULL)
                        .put("height", 90)))));

        assertEquals(Arrays.asList("Coming soon"), column("feed/categories/1/items", "title"));
    }

    @Test
    public void categoriesAnswerASelectionWithoutAnIdAfterItsConstraint() throws Exception {
        mServer.addCategory(new JSONObject().put("id", "1").put("name", "Trailers"));
        mServer.addCategory(new JSONObject().put("id", "2").put("name", "Music"));

        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + AggregationStore.AUTHORITY + "/feed/categories"),
                new String[] {"name"}, "_id>=", null, null);
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test(timeout = 60000)
    public void aChannelItemWithANullAgeLimitDoesNotHangTheFeed() throws Exception {
        mServer.addChannel(new JSONObject().put("id", "7").put("name", "News"));
        mServer.addChannelItem("7", new JSONObject().put("id", "a").put("title", "Morning news")
                .put("age_limit", JSONObject.NULL));

        column("feed/channels/7/items", "title");
        assertEquals(Arrays.asList("News"), column("feed/channels", "name"));
    }
}
