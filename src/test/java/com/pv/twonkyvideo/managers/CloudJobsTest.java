/*
 * Runs SearchManager2's cloud queries against a local CloudServer that serves the files under
 * stubs/cloud. setUp starts the server on the port of the configured default server address and
 * attaches a TwonkyVideoApplication to the Robolectric context. It then registers one ResultLoader
 * per source key and adds an observer that copies every notified Message into replies. Each test
 * builds a query Bundle with QueryBuilder and passes it to doQuery with a source key. await then
 * picks the reply whose arg2 is the returned id; arg1 is read as the result code, obj as a Bundle
 * of extras, and the rows are read through getResults2. Steps within a test depend on each other:
 * ids read from one reply feed the update, details, find and delete queries that follow.
 */
package com.pv.twonkyvideo.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.pv.stubs.cloud.CloudServer;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.app.QueryBuilder;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.query.BrowseParams;
import com.pv.twonkyvideo.query.BrowseParams2;
import com.pv.twonkyvideo.query.ClientInfoParams;
import com.pv.twonkyvideo.query.PreferenceRequest;
import com.pv.twonkyvideo.query.QueryParams;
import com.pv.twonkyvideo.query.ResultLoader;
import com.pv.twonkyvideo.query.SearchParams;
import com.pv.twonkyvideo.query.SimpleQuery;
import com.pv.twonkyvideo.query.SmartlistDetailsRequest;
import com.pv.twonkyvideo.query.SmartlistSearchRequest;
import com.pv.twonkyvideo.query.SmartlistService;
import com.pv.twonkyvideo.query.SortedListQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The cloud jobs, each through SearchManager2.doQuery with a QueryBuilder bundle and the source
 * TwonkyVideoApplication.onCreate registers for its key, against the stand-in cloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    /**
     * Started in setUp and stopped in tearDown; emptyResultsAndAnUnreachableServer also stops it
     * partway through to get the unreachable-server code.
     */
    private CloudServer server;
    private TwonkyVideoApplication app;
    private SearchManager2 sm;
    /**
     * Filled by the observer from setUp; await removes each reply it matches, so a reply for
     * another id waits here until its own await.
     */
    private final List<Message> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context base = RuntimeEnvironment.getApplication();
        // The port is the text after the first colon, e.g. an address ending in ":18095" gives
        // 18095, so the server listens where the application's requests are sent.
        String addr = base.getString(R.string.cfg_mf_default_server_addr);
        server = new CloudServer(new File("stubs/cloud"));
        server.start(Integer.parseInt(addr.substring(addr.indexOf(':') + 1)));
        // The Application as onCreate leaves it for the cloud part: its server address set.
        app = new TwonkyVideoApplication() {
            @Override
            public Context getApplicationContext() {
                // Code that asks this app for its application context gets this instance, which
                // holds defaultServerAddr, and not Robolectric's own application.
                return this;
            }
        };
        // attachBaseContext is protected, hence the reflective call; it gives the wrapper a base,
        // so resource and preference calls on app reach the Robolectric application.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, base));
        // onCreate is not run on this instance, so the field it would set is written directly.
        ReflectionHelpers.setField(app, "defaultServerAddr", addr);
        ConnectionManager.getCursor().init(app);
        sm = SearchManager2.getInstance();
        sm.init();
        // The array index is the source key passed to doQuery, e.g. key 4, used for term searches,
        // maps to the SmartlistDetailsRequest at index 4; the null slots 1, 2 and 12 register
        // nothing.
        ResultLoader[] sources = {new SearchParams(), null, null, new SmartlistService(),
            new SmartlistDetailsRequest(), new SortedListQuery(), new SimpleQuery(), new QueryParams(),
            new BrowseParams2(), new SmartlistSearchRequest(), new PreferenceRequest(), new BrowseParams(),
            null, new ClientInfoParams()};
        for (int key = 0; key < sources.length; key++) {
            if (sources[key] != null) {
                // Each loader gets the app before SearchManager2 can hand it a query.
                sources[key].init(app);
                sm.addSource(key, sources[key]);
            }
        }
        // A copy is stored, so the kept values stay as they were if the sender reuses or recycles
        // the original Message.
        sm.addObserver((o, m) -> replies.add(Message.obtain((Message) m)));
    }

    @After
    public void tearDown() {
        // The manager is reset before the server goes down, and the singleton starts the next test
        // empty.
        sm.reset();
        server.stop();
    }

    /** Runs a query to its reply (message 3, arg1 = code, arg2 = id, obj = extras). */
    private Message run(Bundle query, int key) throws InterruptedException {
        return await(sm.doQuery(query, key));
    }

    private Message await(int id) throws InterruptedException {
        // A query that was not accepted has no positive id, and no reply can be matched to it, so
        // the test fails here at once.
        assertTrue(id > 0);
        // Up to 1000 rounds 20 ms apart, about 20 seconds of sleeping. Each round idles the main
        // looper so replies posted to it reach the observer.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : replies) {
                if (m.arg2 == id) {
                    // Removing while iterating is only done right before returning, so the loop
                    // never advances after the list has changed.
                    replies.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        fail("no reply to query " + id);
        // fail throws, so this line is never reached; Java still needs a return here.
        return null;
    }

    private List<String> column(int id, String name) {
        List<String> values = new ArrayList<>();
        // Reads the named column of every row as a string; getColumnIndexOrThrow throws if the
        // result has no such column.
        Cursor c = sm.getResults2(id);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    private static String extra(Message m, String key) {
        // Only valid for replies whose obj is a Bundle.
        return ((Bundle) m.obj).getString(key);
    }

    private void signIn(String user, String password) {
        // Stores the pair for app; tests call this before queries that need a signed-in user.
        CredentialStore.saveCredentials(user, password, app);
    }

    @Test
    public void signInGivesTheActiveUserAndAWrongPasswordOrSignOutTheAuthError() throws Exception {
        signIn("alice", "wrong");
        // 43 is the code for a rejected password on key 0.
        assertEquals(43, run(QueryBuilder.buildActiveUser("alice", "wrong"), 0).arg1);
        signIn("alice", "secret");
        Message m = run(QueryBuilder.buildActiveUser("alice", "secret"), 0);
        assertEquals(0, m.arg1);
        assertEquals("alice", extra(m, "userInfoUserName"));
        assertEquals("11", extra(m, "userId"));
        // signed out: the server no longer sees the user
        CredentialStore.clearCredentials(app);
        // Empty credentials after clearing give the same 43 as a wrong password.
        assertEquals(43, run(QueryBuilder.buildActiveUser("", ""), 0).arg1);
    }

    @Test
    public void termSearchPagesAndAppendsToTheSameResult() throws Exception {
        // Offset 0, page size 2: the first page holds 101 and 102 out of 3 hits.
        Message m = run(QueryBuilder.buildTermSearch(0, 2, "cats"), 4);
        assertEquals(0, m.arg1);
        int id = m.arg2;
        assertEquals(List.of("101", "102"), column(id, "_id"));
        assertEquals(3, sm.getResultCount(id));
        assertEquals("cats", sm.getQueryString(id));
        // Offset 2 fetches the remaining hit and doAppendQuery adds it to result id, so one cursor
        // now holds all three rows.
        assertEquals(0, await(sm.doAppendQuery(QueryBuilder.buildTermSearch(2, 2, "cats"), 4, id)).arg1);
        assertEquals(List.of("101", "102", "105"), column(id, "_id"));
        // ordered by view count, as MostViewedSource asks
        m = run(QueryBuilder.buildViewCountSearch("pets", 0, 5), 5);
        assertEquals(List.of("101", "103"), column(m.arg2, "_id"));
    }

    @Test
    public void popularFeaturedAndRelatedVideos() throws Exception {
        Message m = run(QueryBuilder.buildPopularVideos(), 9);
        assertEquals("Mountain bike ride", column(m.arg2, "videoName").get(0));
        m = run(QueryBuilder.buildFeaturedVideos(0, 10), 8);
        assertEquals(List.of("101", "103"), column(m.arg2, "_id"));
        assertEquals("2", extra(m, "totalResults"));
        m = run(QueryBuilder.buildRelatedVideos("101", 0, 10), 6);
        // Related videos for 101 list the other videos, not 101 itself.
        assertEquals(List.of("102", "103", "105"), column(m.arg2, "_id"));
    }

    @Test
    public void videoDetailsOrTheDetailsErrorForAnUnknownVideo() throws Exception {
        Message m = run(QueryBuilder.buildVideoDetails("104"), 0);
        assertEquals(0, m.arg1);
        Cursor c = sm.getResults2(m.arg2);
        c.moveToFirst();
        // The stream URL is built on the server address the app was given in setUp.
        assertEquals("http://127.0.0.1:18095/files/104.mp4", c.getString(c.getColumnIndexOrThrow("streamUrl")));
        assertEquals("5:10", c.getString(c.getColumnIndexOrThrow("duration")));
        // stat "fail" from videohub/videoDetails
        assertEquals(30, run(QueryBuilder.buildVideoDetails("999"), 0).arg1);
    }

    @Test
    public void channelsListItemsAndTheUsersOwnChannels() throws Exception {
        Message m = run(QueryBuilder.buildSmartlists(0, 10), 3);
        assertEquals(List.of("Pets", "Sports"), column(m.arg2, "name"));
        // Channel seeds arrive as one comma-joined string per row.
        assertEquals(List.of("cats,dogs"), column(m.arg2, "seeds").subList(0, 1));
        m = run(QueryBuilder.buildSmartlistItems("202", 0, 10), 10);
        assertEquals(List.of("Mountain bike ride"), column(m.arg2, "videoName"));

        signIn("alice", "secret");
        // Creating a channel from a term search needs the signed-in user; the null argument to
        // buildSmartlistSearch then lists that user's channels.
        assertEquals(0, run(QueryBuilder.buildSmartlistFromTermSearch("Bikes", "bikes"), 3).arg1);
        m = run(QueryBuilder.buildSmartlistSearch(0, 10, null), 3);
        assertEquals(List.of("My cats", "Bikes"), column(m.arg2, "name"));
        // The id of the second row, "Bikes", is used by the update, details and remove steps
        // below.
        String bikes = column(m.arg2, "_id").get(1);
        m = run(QueryBuilder.buildSmartlistUpdate(bikes, "Wheels", "Bikes and more",
                new String[] {"bikes", "sports"}, new String[] {"2", "1"}), 3);
        assertEquals(List.of("Wheels"), column(m.arg2, "name"));
        assertEquals(List.of("bikes,sports"), column(m.arg2, "seeds"));
        m = run(QueryBuilder.buildSmartlistDetails(bikes), 3);
        assertEquals(List.of("2,1"), column(m.arg2, "seedWeights"));
        assertEquals(0, run(QueryBuilder.buildSmartlistRemove(bikes), 3).arg1);
        m = run(QueryBuilder.buildSmartlistSearch(0, 10, null), 3);
        assertEquals(List.of("My cats"), column(m.arg2, "name"));
    }

    @Test
    public void favouritesCreateFindAndDelete() throws Exception {
        signIn("alice", "secret");
        Message m = run(QueryBuilder.buildBookmarkCreate("101", "tag", "Cats at play"), 11);
        assertEquals(0, m.arg1);
        // Kept for the find and delete checks below.
        String bookmark = extra(m, "newBoomarkId");
        // a second bookmark of the same video is refused: fav/create error
        assertEquals(34, run(QueryBuilder.buildBookmarkCreate("101", "tag", "Again"), 11).arg1);
        Bundle find = QueryBuilder.buildBookmarkFind("101");
        QueryBuilder.buildBookmarkFind("103"); // a later build leaves a pending request as it is
        assertEquals(bookmark, extra(run(find, 11), "bookmarkId"));
        m = run(QueryBuilder.buildBookmarkFindPage(0, 10, "name", "asc"), 11);
        assertEquals(List.of("Cats at play", "Dog training"), column(m.arg2, "videoName"));
        assertEquals(0, run(QueryBuilder.buildBookmarkDelete(bookmark), 11).arg1);
        // Deleting a bookmark that no longer exists gives 35 rather than 0.
        assertEquals(35, run(QueryBuilder.buildBookmarkDelete(bookmark), 11).arg1);
        m = run(QueryBuilder.buildBookmarkFind("101"), 11);
        // With no bookmark left for 101, the find has no result cursor.
        assertNull(sm.getResults2(m.arg2));
    }

    @Test
    public void safetyModeIsReadThenCreatedThenUpdated() throws Exception {
        signIn("alice", "secret");
        // The application id is looked up by the configured application name and needed by the
        // value queries.
        Message m = run(QueryBuilder.buildApplicationId(app.getString(R.string.cfg_mf_application_name)), 0);
        String appId = extra(m, "appId");
        m = run(QueryBuilder.buildPrefDefinitions("Safety Mode"), 0);
        // The first definition row named "Safety Mode" gives the preference id.
        String prefId = column(m.arg2, "prefId").get(0);
        // no value stored yet: 5, on which the screen creates one
        assertEquals(5, run(QueryBuilder.buildPrefValues(appId, prefId, "alice"), 0).arg1);
        // Creating a value takes no application id; reading and updating do.
        assertEquals(0, run(QueryBuilder.buildCreatePrefValue(prefId, "true", "alice"), 0).arg1);
        m = run(QueryBuilder.buildPrefValues(appId, prefId, "alice"), 0);
        assertEquals(List.of("true"), column(m.arg2, "prefValue"));
        assertEquals(0, run(QueryBuilder.buildUpdatePrefValue(appId, prefId, "false", "alice"), 0).arg1);
        m = run(QueryBuilder.buildPrefValues(appId, prefId, "alice"), 0);
        assertEquals(List.of("false"), column(m.arg2, "prefValue"));
    }

    @Test
    public void updateCheckUsageAndContentReports() throws Exception {
        Message m = run(QueryBuilder.buildCheckForUpdates("1.0"), 13);
        // A current version gets an empty updateReady extra, and an older one gets the
        // updateMandatory help URL.
        assertEquals("", extra(m, "com.pv.twonkyvideo.updateReady"));
        m = run(QueryBuilder.buildCheckForUpdates("0.9"), 13);
        assertEquals("http://127.0.0.1:18095/help/update.html", extra(m, "com.pv.twonkyvideo.updateMandatory"));

        assertEquals(0, run(QueryBuilder.buildUsage("PLAYED_ITEM", "103"), 0).arg1);
        assertEquals(0, run(QueryBuilder.buildFlagItem("103", new boolean[] {true, false, true}, "rude"), 0).arg1);
        // Details of 103 are read after the usage report and the flag, so they show the server's
        // record after both.
        m = run(QueryBuilder.buildVideoDetails("103"), 0);
        Cursor c = sm.getResults2(m.arg2);
        c.moveToFirst();
        assertEquals("301", c.getString(c.getColumnIndexOrThrow("sourceViewCount")));
        m = run(QueryBuilder.buildPopularVideos(), 9);
        // The explicit value is taken from the row whose _id is 103, found by position, so the
        // order of the popular list does not matter.
        assertEquals("20", column(m.arg2, "explicit").get(column(m.arg2, "_id").indexOf("103")));
    }

    @Test
    public void suggestionsComeFromPopularPhrases() {
        IncrementalSearchProvider provider = new IncrementalSearchProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.pv.managers.IncrementalSearchProvider";
        // attachInfo also runs the provider's onCreate, so query can be called directly
        // afterwards.
        provider.attachInfo(app, info);
        // The last path segment after search_suggest_query is the typed prefix, here "Cat".
        Cursor c = provider.query(Uri.withAppendedPath(IncrementalSearchProvider.CONTENT_URI,
                "search_suggest_query/Cat"), null, null, null, null);
        List<String> texts = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            texts.add(c.getString(c.getColumnIndexOrThrow("suggest_text_1")));
        }
        assertEquals(List.of("Cats at play", "cats", "Cat sleeping", "Cats and dogs"), texts);
        // A prefix with no matching phrase gives a null cursor, not an empty one.
        assertNull(provider.query(Uri.withAppendedPath(IncrementalSearchProvider.CONTENT_URI,
                "search_suggest_query/zzz"), null, null, null, null));
    }

    @Test
    public void emptyResultsAndAnUnreachableServer() throws Exception {
        Message m = run(QueryBuilder.buildTermSearch(0, 10, "nothing like this"), 4);
        assertEquals(0, m.arg1);
        // A search with no hits still succeeds with code 0, but no result cursor is stored.
        assertEquals("0", extra(m, "totalHits"));
        assertNull(sm.getResults2(m.arg2));
        server.stop();
        m = run(QueryBuilder.buildPopularVideos(), 9);
        // With the server stopped the reply carries code 4 and no rows.
        assertEquals(4, m.arg1);
        assertNull(sm.getResults2(m.arg2));
    }
}
