/*
 * Robolectric tests that run the app from launch through web video search, result tabs and paging,
 * the popular and featured lists, playback, video details, related videos, channels, local search
 * and the error screen. Before each test a new AppHarness is built, the app runs to its home
 * screen, and a created DownloadService is registered so that binding to it returns that
 * instance's binder. Helpers find the list on the screen in front, wait for its rows and lay it
 * out so rows exist as child views; submit sends the search intent that the system search box
 * would send. Tests edit the harness cloud's catalog JSON (field "cat") through reflection, then
 * check list rows, screen texts, the intents that opened screens and the saved channels.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pv.twonkyvideo.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Web video search and the video lists, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class WebListsTest {

    /**
     * Built anew for each test in start; it stays null until a construction succeeds, which ends
     * the retry loop.
     */
    private AppHarness h;
    /**
     * The home screen reached at launch, read by rowTitle.
     */
    private TwonkyVideoHome home;

    @Before
    public void start() throws Exception {
        // the stand-in cloud's port is the app's setting: wait while another run on this machine holds it
        for (int i = 0; h == null; i++) {
            try {
                h = new AppHarness();
            } catch (java.net.BindException e) {
                // Up to 301 attempts with a one-second sleep after each failure, about five
                // minutes in all, and then the last BindException is rethrown.
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // Launches the app and runs it until the home screen is in front.
        h.launch();
        home = h.runUntil(TwonkyVideoHome.class);
        // the details screen binds the download service
        org.robolectric.android.controller.ServiceController<com.pv.twonkyvideo.twonky.DownloadService> d =
                org.robolectric.Robolectric.buildService(com.pv.twonkyvideo.twonky.DownloadService.class).create();
        // Keeps the created service controller in the harness's services map, keyed by its class.
        h.services.put(com.pv.twonkyvideo.twonky.DownloadService.class, d);
        // Robolectric's shadow hands this binder to any bindService call for that component, so
        // the details screen connects to the service created above.
        org.robolectric.Shadows.shadowOf(h.app).setComponentNameAndServiceForBindService(new ComponentName(h.app,
                com.pv.twonkyvideo.twonky.DownloadService.class), d.get().onBind(new Intent()));
    }

    @After
    public void stop() {
        // JUnit runs this after every test, including a failed one.
        h.stop();
    }

    /** Types text into the system search box the current screen opened and submits it. */
    private void submit(String text) throws Exception {
        // Resolves the search target the way the system does, from the current screen's
        // android.app.default_searchable meta-data.
        Activity box = h.current();
        String target = box.getPackageManager().getActivityInfo(box.getComponentName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        // A relative name such as ".Results" is prefixed with the package name, and the screen's
        // own intent extras travel along as APP_DATA.
        Intent i = new Intent(Intent.ACTION_SEARCH).setComponent(new ComponentName(box,
                target.startsWith(".") ? box.getPackageName() + target : target))
                .putExtra(SearchManager.QUERY, text).putExtra(SearchManager.APP_DATA, box.getIntent().getExtras());
        // the system closes its search box as it hands the search on
        SearchManager sm = (SearchManager) box.getSystemService(android.content.Context.SEARCH_SERVICE);
        ((SearchManager.OnDismissListener) ReflectionHelpers.getField(sm, "mDismissListener")).onDismiss();
        box.startActivity(i);
        // Lets the started screen come up before the caller checks what is in front.
        h.settle();
    }

    /** The list on screen (in the selected tab on the tabs screen) once it has rows. */
    private ListView list(int rows) {
        try {
            // Waits until a list exists, has an adapter and holds at least the requested number of
            // data rows.
            h.runUntil(() -> lv() != null && lv().getAdapter() != null && rows(lv()) >= rows, rows + " rows");
        } catch (AssertionError e) {
            // Adds the screen's texts and the adapter's count to the timeout message to show what
            // was on screen instead.
            throw new AssertionError(e.getMessage() + h.texts() + (lv() == null ? "" : lv().getAdapter() + " " + lv().getAdapter().getCount()));
        }
        // A 20000-pixel height gives every row a child view, so row(l, i) can reach rows far down
        // the list.
        return laidOut(lv(), 20000);
    }

    /** The list laid out 480 wide and this high. */
    private static ListView laidOut(ListView l, int height) {
        // EXACTLY specs fix the size whatever the rows contain, so the number of rows that get
        // views depends only on the height.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, height);
        return l;
    }

    /** The list on screen, or on the tabs screen the list of the selected tab. */
    private ListView lv() {
        Activity a = h.current();
        // On an ActivityGroup, the first child of tabcontent is the selected tab's content; on
        // other screens the whole decor view is searched.
        View root = a == null ? null : a instanceof ActivityGroup
                ? ((ViewGroup) a.findViewById(R.id.tabcontent)).getChildAt(0) : a.getWindow().getDecorView();
        return root == null ? null : root.findViewById(android.R.id.list);
    }

    /** The list's screen. */
    private Activity screen() {
        // The list's context is the activity that owns it, which on the tabs screen can differ
        // from h.current().
        return (Activity) lv().getContext();
    }

    private int rows(ListView l) {
        // Counts data rows only: an adapter count of 26 with one footer and no header gives 25.
        return l.getAdapter().getCount() - l.getFooterViewsCount() - l.getHeaderViewsCount();
    }

    private void addVideos(int n, String name) throws Exception {
        // New videos copy the catalog's first video, so every field that is not set below is
        // shared with it.
        JSONArray videos = ((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).getJSONArray("videos");
        for (int i = 0; i < n; i++) {
            // With n = 30, ids run from 600 to 629, names from "name 0" to "name 29" and views
            // from 0 to 29, all with rating 1.
            videos.put(new JSONObject(videos.getJSONObject(0).toString()).put("id", String.valueOf(600 + i))
                    .put("name", name + " " + i).put("views", String.valueOf(i)).put("rating", "1"));
        }
    }

    private void bar(int id, int button) {
        // Clicks the child at index button of the bar with this id, looking on the list's screen
        // when a list is showing and on the screen in front otherwise.
        h.click(((ViewGroup) (lv() != null ? screen() : h.current()).findViewById(id)).getChildAt(button));
    }

    /** Clicks the title of home row i (0 channels, 1 popular, 2 featured). */
    private void rowTitle(int i) {
        // Each child of the home widget is one row, and its topic title is the view that takes the
        // click.
        h.click(((ViewGroup) home.findViewById(R.id.included_rivers_widget_home_screen)).getChildAt(i)
                .findViewById(R.id.tv_row_topic_home_screen));
    }

    private View row(ListView l, int i) {
        // Skips header views so that i counts data rows; the row has a view only if the list is
        // laid out tall enough.
        return l.getChildAt(i + l.getHeaderViewsCount());
    }

    private Intent started(Class<?> screen) {
        // Waits for the screen, then uses the index of its last entry in h.opened to read
        // h.intents, so the two lists are read as kept in step.
        h.runUntil(() -> screen.isInstance(h.current()), screen.getSimpleName());
        return h.intents.get(h.opened.lastIndexOf(screen.getSimpleName()));
    }

    @Test
    public void webSearchTabsPagesAndNoResults() throws Exception {
        // Thirty added matches plus one existing match give 31 results: a first page of 25 and
        // then 6 more.
        addVideos(30, "Kitten");
        h.click(R.id.bt_navigation_bar_left);
        assertTrue(h.current() instanceof WebSearchActivity);
        submit("kitten");
        SearchResultsTabScreen tabs = (SearchResultsTabScreen) h.current();
        ListView l = list(25);
        assertEquals(25, rows(l));
        assertTrue(h.texts().contains("Results for KITTEN"));
        // the footer loads the next page when the list reaches its end
        AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
        // First visible row 20 plus 6 visible rows equals the total count, which is the end of the
        // list, so the footer asks for the next page.
        s.onScroll(l, 20, 6, l.getAdapter().getCount());
        h.runUntil(() -> rows(l) == 31, "second page");
        // the most watched tab lists by views
        View tab = tabs.findViewById(R.id.tabs).findViewWithTag("4");
        h.click(tab);
        assertTrue(tab.isSelected());
        assertEquals(h.app.getString(R.string.str_tv_tab_most_watched), tabs.getTab("4").getName());
        // "Cats at play" is listed first because its 900 views exceed the 0 to 29 views of the
        // added videos.
        assertEquals("Cats at play", ((android.widget.TextView) row(list(25), 0)
                .findViewById(R.id.tx_item_web_video_title)).getText());
        // no match: the dialog; home goes home
        h.back();
        h.click(R.id.bt_navigation_bar_left);
        submit("zebra");
        h.runUntil(() -> h.dialog() != null, "no results dialog");
        assertTrue(h.texts().contains(h.app.getString(R.string.str_dlg_no_search_results)));
        // Dismissing the no-results dialog returns the app to its home screen.
        h.click(R.id.negativeButton);
        h.runUntil(TwonkyVideoHome.class);
    }

    @Test
    public void suggestionsFromThreeCharacters() {
        android.net.Uri uri = android.net.Uri.parse("content://com.pv.managers.IncrementalSearchProvider/search_suggest_query/");
        // Two characters give no cursor at all, while three give suggestions from both video
        // titles and plain words.
        assertEquals(null, h.app.getContentResolver().query(android.net.Uri.withAppendedPath(uri, "ca"), null, null, null, null));
        android.database.Cursor c = h.app.getContentResolver().query(android.net.Uri.withAppendedPath(uri, "cat"), null, null, null, null);
        List<String> out = new java.util.ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        assertTrue(out.toString(), out.contains("Cats at play") && out.contains("cats") && !out.contains("Dog training"));
    }

    @Test
    public void popularFeaturedPlayDetailsRelated() {
        rowTitle(1);
        // The popular row opens the list with source 9.
        assertEquals(9, started(PopularVideosListScreen.class).getIntExtra("com.pv.twonkyvideo.sourceId", 0));
        ListView l = list(5);
        View r = row(l, 2);
        assertEquals("Cats at play", ((android.widget.TextView) r.findViewById(R.id.tx_item_web_video_title)).getText());
        // Durations and view counts are formatted for the row, for example 65 seconds shown as
        // "1:05".
        assertEquals("1:05", ((android.widget.TextView) r.findViewById(R.id.tx_item_web_video_duration)).getText());
        assertEquals("900 views", ((android.widget.TextView) r.findViewById(R.id.tx_item_web_video_viewed)).getText());
        android.widget.ImageButton thumb = r.findViewById(R.id.ibt_item_web_video_play);
        // Thumbnails load asynchronously, so the test waits until the image is a bitmap.
        h.runUntil(() -> thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, "thumbnail");
        // a tap plays the list from this video
        h.click(r.findViewById(R.id.layout_item_web_video));
        Intent play = started(PlaybackScreen.class);
        // Playback starts at the tapped video, which has id 101.
        assertEquals("101", play.getStringExtra("com.pv.twonkyvideo.videoId"));
        h.back();
        h.runUntil(PopularVideosListScreen.class);
        // the row menu: the details, then more like this
        h.click(row(list(5), 2).findViewById(R.id.ibt_item_web_video_details));
        assertEquals("101", started(VideoDetailsScreen.class).getStringExtra("com.pv.twonkyvideo.videoId"));
        h.runUntil(() -> h.texts().contains("Cats at play"), "details");
        // Button 3 of the details bar opens the related videos.
        bar(R.id.video_details_bottom_bar, 3);
        started(RelatedVideoListScreen.class);
        list(3);
        List<String> t = h.texts();
        // The related list takes in other videos but not every one in the catalog.
        assertTrue(t.toString(), t.contains("Cat sleeping") && t.contains("Dog training") && !t.contains("Mountain bike ride"));
        // featured: the catalog's featured videos
        h.click(R.id.ic_twonky_logo);
        h.runUntil(TwonkyVideoHome.class);
        rowTitle(2);
        started(PopularVideosListScreen.class);
        assertEquals(2, rows(list(2)));
        assertTrue(h.texts().contains("Dog training"));
    }

    @Test
    public void serverErrorAndNoNetwork() throws Exception {
        rowTitle(1);
        started(PopularVideosListScreen.class);
        h.click(row(list(5), 2).findViewById(R.id.ibt_item_web_video_details));
        started(VideoDetailsScreen.class);
        h.runUntil(() -> h.texts().contains("Cats at play"), "details");
        // the video left the server: its related videos give the server's error
        JSONArray videos = ((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).getJSONArray("videos");
        // Removes the catalog's first video before asking for its related videos.
        videos.remove(0);
        bar(R.id.video_details_bottom_bar, 3);
        // The server's error arrives as error code 6.
        assertEquals(6, started(ErrorHandlerActivity.class).getIntExtra("com.pv.twonkyvideo.errorCode", 0));
        // no network: a search reports it
        while (!(h.current() instanceof VideoDetailsScreen)) {
            h.back();
        }
        h.click(R.id.ic_twonky_logo);
        h.runUntil(TwonkyVideoHome.class);
        h.click(R.id.bt_navigation_bar_left);
        // The cloud is stopped and the network is reported down before searching.
        h.cloud.stop();
        h.setNetwork(false, true);
        submit("cats");
        // The missing network is reported as error code 4.
        assertEquals(4, started(ErrorHandlerActivity.class).getIntExtra("com.pv.twonkyvideo.errorCode", 0));
    }

    /** The first row below v of the phone's videos, or of a media server. */
    private static View bookmark(View v, boolean phone) {
        // Bookmark "-1" marks the phone's own videos; comparing with phone picks that row when
        // phone is true and any other row when it is false.
        return AppHarness.first(v, x -> x.getTag() instanceof BookmarkTag && ((BookmarkTag) x.getTag()).getBookmark().equals("-1") == phone);
    }

    /** Searches from the list in front with its bottom bar's search button. */
    private ListView searchFromList(Class<? extends Activity> box, String text, Class<? extends Activity> results, int rows) throws Exception {
        // Button 0 of the list's bottom bar opens the search box.
        bar(R.id.listing_screen_bottom_bar, 0);
        h.runUntil(box);
        // Results may open in the same screen class as the current one, so the wait needs a screen
        // opened after this count.
        int n = h.opened.size();
        submit(text);
        h.runUntil(() -> h.opened.size() > n && results.isInstance(h.current()), "results");
        return list(rows);
    }

    @Test
    public void saveSearchAsChannel() throws Exception {
        // Stores credentials so that the channel steps run with an account.
        com.pv.twonkyvideo.common.CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
        h.click(R.id.bt_navigation_bar_left);
        submit("dogs");
        list(2);
        // Button 2 of the results bar saves the search as a channel, and its dialog suggests the
        // query as the name.
        bar(R.id.listing_screen_bottom_bar, 2);
        android.widget.EditText name = h.dialog().findViewById(R.id.etx_channel_name);
        assertEquals("dogs", name.getText().toString());
        name.setText("Dog days");
        // the keyboard's Next key does not submit
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
        h.click(R.id.positiveButton);
        h.runUntil(() -> h.texts().contains(h.app.getString(R.string.str_dlg_go_created_channel)), "go to channel");
        h.click(R.id.positiveButton);
        h.runUntil(MyChannels.class);
        // The new channel is checked in the cloud's catalog rather than on screen.
        assertTrue(((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).getJSONArray("channels").toString()
                .contains("\"name\":\"Dog days\""));
    }

    @Test
    public void localSearch() throws Exception {
        h.click(R.id.bt_navigation_bar_centre_right);
        h.runUntil(MyCollectionServersListScreen.class);
        // Waits for a media server row so that the list is filled before the phone's row is
        // clicked.
        h.runUntil(() -> bookmark(h.current().getWindow().getDecorView(), false) != null, "media server");
        h.click(bookmark(h.current().getWindow().getDecorView(), true));
        h.runUntil(LocalSearchListScreen.class);
        list(3);
        // Local search shows its results in the same screen class, here a single match out of
        // three.
        ListView l = searchFromList(LocalSearchActivity.class, "beach", LocalSearchListScreen.class, 1);
        assertEquals(1, rows(l));
        assertTrue(h.texts().contains("Beach Walk"));
    }
    /** The clickable view in front (dialog, else screen) showing this text, or null. */
    private View shown(View v, String text) {
        // Takes the first visible TextView whose text matches, then climbs to its nearest
        // clickable ancestor; if there is none it stops at the top view, which is not clickable.
        v = AppHarness.first(v, x -> x instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) x).getText()) && x.isShown());
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    private View shown(String text) {
        // Waits for the text to show, then searches again to return the view.
        h.runUntil(() -> shown(h.current().getWindow().getDecorView(), text) != null, text);
        return shown(h.current().getWindow().getDecorView(), text);
    }

    private String channels() {
        return ((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).optJSONArray("channels").toString();
    }

    @Test
    public void channelItemsRenameTagsAndEmpty() throws Exception {
        com.pv.twonkyvideo.common.CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
        rowTitle(0);
        h.runUntil(MyChannels.class);
        h.click(shown("My cats"));
        // The "My cats" channel opens its items with smartlist id 203.
        assertEquals("203", started(SmartlistItemsScreen.class).getStringExtra("com.pv.twonkyvideo.smartlistId"));
        list(2);
        List<String> t = h.texts();
        assertTrue(t.toString(), t.contains("Cats at play") && t.contains("Cat sleeping") && !t.contains("Mountain bike ride"));
        // the bottom bar: edit renames the channel
        bar(R.id.listing_screen_bottom_bar, 1);
        android.widget.EditText name = h.dialog().findViewById(R.id.etx_channel_name);
        assertEquals("My cats", name.getText().toString());
        name.setText("Kittens");
        h.click(R.id.positiveButton);
        h.runUntil(() -> channels().contains("\"name\":\"Kittens\""), "renamed");
        // tags: the channel's tag cloud
        bar(R.id.listing_screen_bottom_bar, 2);
        assertEquals("203", started(TagCloudScreen.class).getStringExtra("com.pv.twonkyvideo.smartlistId"));
        // a channel with no items: its dialog
        ((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).getJSONArray("channels").getJSONObject(2)
                .getJSONArray("seeds").getJSONObject(0).put("value", "zebra");
        h.click(R.id.ic_twonky_logo);
        rowTitle(0);
        h.runUntil(MyChannels.class);
        h.click(shown("Kittens"));
        started(SmartlistItemsScreen.class);
        h.runUntil(() -> h.texts().contains(h.app.getString(R.string.str_dlg_no_channel_items)), "no items dialog");
    }

    @Test
    public void saveVideoAsChannel() throws Exception {
        com.pv.twonkyvideo.common.CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
        rowTitle(1);
        started(PopularVideosListScreen.class);
        h.click(row(list(5), 2).findViewById(R.id.ibt_item_web_video_details));
        started(VideoDetailsScreen.class);
        h.runUntil(() -> h.texts().contains("Cats at play"), "details");
        bar(R.id.video_details_bottom_bar, 3);
        started(RelatedVideoListScreen.class);
        list(3);
        // On the related list, button 1 saves the videos as a channel.
        bar(R.id.listing_screen_bottom_bar, 1);
        h.runUntil(() -> h.dialog() != null, "name dialog");
        ((android.widget.EditText) h.dialog().findViewById(R.id.etx_channel_name)).setText("Like cats");
        h.click(R.id.positiveButton);
        h.runUntil(() -> h.texts().contains(h.app.getString(R.string.str_dlg_go_created_channel)), "go to channel");
        h.click(R.id.positiveButton);
        h.runUntil(MyChannels.class);
        assertTrue(channels().contains("\"name\":\"Like cats\""));
    }

    @Test
    public void aFoundVideoPlaysWithACreekThatPagesOn() throws Exception {
        addVideos(30, "Kitten");
        h.click(R.id.bt_navigation_bar_left);
        submit("kitten");
        // Waits without list() so that the list keeps its own layout instead of the 20000-pixel
        // one.
        h.runUntil(() -> lv() != null && lv().getAdapter() != null && rows(lv()) >= 25, "25 rows");
        // a screenful of the list: its end is not in sight
        h.click(row(laidOut(lv(), 400), 0).findViewById(R.id.layout_item_web_video));
        started(PlaybackScreen.class);
        // The creek on the playback screen gets the list's first page of 25 videos.
        AdapterView<?> creek = PlaybackScreenTest.creek((PlaybackScreen) h.current());
        h.runUntil(() -> creek.getCount() == 25, "a page in the creek");
        // near its end the creek asks for the next page
        creek.setSelection(20);
        h.runUntil(() -> creek.getCount() == 31, "the next page in the creek");
    }
}
