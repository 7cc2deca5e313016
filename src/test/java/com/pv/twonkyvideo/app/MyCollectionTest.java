/*
 * Robolectric tests of My Collection, reached from the home screen's navigation bar. Before each
 * test a temporary "Shared" folder is filled and handed to both the stub media server and the
 * phone's stub media store, so the server's folders and the phone's videos come from the same
 * files. The helpers open the servers list, open rows by title and wait for a screen's list to
 * settle. They read row titles by asking each adapter for its views, and they play a video and
 * then open its details. The stubs' static folders are put back after each test, because other
 * test classes read the same static state.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.stubs.host.FolderMediaStore;
import com.pv.stubs.nmc.FolderMediaServer;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My Collection from the navigation bar: the media servers, their folders, the phone's videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class MyCollectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created in setUp but not launched; each test launches it, either through servers() or
     * directly.
     */
    AppHarness h;

    @Before
    public void setUp() throws Exception {
        // the shared folder of the server and the phone: Shared/{Alpha, Beta, Empty/, Sub/Gamma}
        File dir = tmp.newFolder("Shared");
        for (String f : new String[] {"Alpha.mp4", "Beta.mp4", "Sub/Gamma.mp4"}) {
            // Makes Sub for Gamma; for the top-level files the parent folder already exists.
            new File(dir, f).getParentFile().mkdirs();
            // Every video is a copy of one clip, so they all share one length (the "3:10" that
            // phoneVideos expects).
            Files.copy(new File("stubs/media/Beach Walk.mp4").toPath(), new File(dir, f).toPath());
        }
        new File(dir, "Empty").mkdir();
        // The server and the phone store both read this folder, which is why Alpha, Beta and Gamma
        // appear in both lists.
        FolderMediaServer.setFolder(dir);
        FolderMediaStore.folder = dir;
        h = new AppHarness();
    }

    @After
    public void tearDown() {
        h.stop();
        // Both stubs keep their folder in static fields, so the defaults are put back from the
        // same system properties, falling back to stubs/media.
        FolderMediaServer.setFolder(new File(System.getProperty(FolderMediaServer.FOLDER_PROPERTY, "stubs/media")));
        FolderMediaStore.folder = new File(System.getProperty("media.stub.folder", "stubs/media"));
    }

    /** Home, then My Collection in the navigation bar. */
    MyCollectionServersListScreen servers() {
        // Launches the app, so a test must call servers() (or browse()) before launching any other
        // way.
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.click(R.id.bt_navigation_bar_centre_right);
        return h.runUntil(MyCollectionServersListScreen.class);
    }

    /** Opens the server from the servers list. */
    MyCollectionVideosListScreen browse() {
        MyCollectionServersListScreen s = servers();
        // More than one row means the server has joined the "My phone videos" row.
        h.runUntil(() -> titles(s).size() > 1, "servers");
        return open(s, "Shared");
    }

    /** Clicks the row of this title, then waits for the list of the screen it opens. */
    MyCollectionVideosListScreen open(BaseVideoListScreen from, String title) {
        h.click(row(from, title));
        // Waits for any screen other than from and then casts it, so a screen of another type
        // fails with a ClassCastException.
        h.runUntil(() -> h.current() != from, title);
        return shown((MyCollectionVideosListScreen) h.current());
    }

    <T extends BaseVideoListScreen> T shown(T screen) {
        // The list counts as shown when it has titled rows, when a dialog is up, or when info_text
        // is visible, as for an empty folder.
        h.runUntil(() -> !titles(screen).isEmpty() || h.dialog() != null
                || screen.findViewById(R.id.info_text).getVisibility() == View.VISIBLE, "list of " + screen);
        return screen;
    }

    /** The titles of a list's rows as its adapter makes them. */
    static List<String> titles(BaseVideoListScreen s) {
        List<String> out = new ArrayList<>();
        ListView l = s.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index. Rows without
            // a title view are skipped, so the result can be shorter than the adapter's count.
            TextView t = l.getAdapter().getView(i, null, l).findViewById(R.id.tx_item_web_video_title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    static View row(BaseVideoListScreen s, String title) {
        ListView l = s.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            TextView t = v.findViewById(R.id.tx_item_web_video_title);
            if (t != null && t.getText().toString().equals(title)) {
                return v;
            }
        }
        // Fails with the titles that are there, so a wrong list is shown in the message.
        throw new AssertionError("no row " + title + " in " + titles(s));
    }

    /** The view showing this text inside v. */
    static View text(View v, String text) {
        // AppHarness.first searches the tree under v for the first view that matches the test.
        return AppHarness.first(v, x -> x instanceof TextView && ((TextView) x).getText().toString().equals(text));
    }

    /** Plays the title's row (the creek holds the list's videos), then opens its details. */
    void playAndDetails(BaseVideoListScreen list, String title, List<String> creek, String... details) {
        h.click(row(list, title));
        PlaybackScreen p = h.runUntil(PlaybackScreen.class);
        assertTrue(h.texts().contains("Playing " + title));
        // The creek's adapter is read from the widget's private mAdapter field, and its titles are
        // rebuilt the way titles() does it.
        Adapter a = ReflectionHelpers.getField(p.creekWidget, "mAdapter");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            shown.add(((TextView) a.getView(i, null, p.creekWidget).findViewById(R.id.tx_item_video_creek_title)).getText().toString());
        }
        assertEquals(creek, shown);
        // Back from playback must return to this same list screen, since row() below is asked of
        // it again.
        h.back();
        assertEquals(list, h.current());
        // DownloadService is made bindable through the harness before the details screen opens.
        h.bindable(DownloadService.class);
        h.click(row(list, title).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        // Every string in details must appear on the details screen; their order is not checked.
        assertTrue(h.texts().containsAll(Arrays.asList(details)));
    }

    @Test
    public void serversList() {
        MyCollectionServersListScreen s = servers();
        h.runUntil(() -> titles(s).size() > 1, "servers");
        // The phone's own row comes first, and the server is named after its folder.
        assertEquals(Arrays.asList("My phone videos", "Shared"), titles(s));
        ImageButton icon = row(s, "Shared").findViewById(R.id.ibt_item_web_video_play);
        assertEquals(R.drawable.ic_my_collection_server_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A null folder takes the server away, so the list drops back to the phone's row alone.
        FolderMediaServer.setFolder(null);
        h.runUntil(() -> titles(s).size() == 1, "server gone");
        // Thirty seconds of main-looper time pass before the latest toast is expected to be the
        // no-servers message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(s.getString(R.string.str_toast_no_servers),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString());
    }

    @Test
    public void wifiOff() {
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.setNetwork(false, true);
        h.click(R.id.bt_navigation_bar_centre_right);
        MyCollectionServersListScreen s = h.runUntil(MyCollectionServersListScreen.class);
        // With Wi-Fi off, texts 2 to 4 are the Wi-Fi header, its turn-on prompt and the phone's
        // row.
        assertEquals(Arrays.asList("Wi-Fi", "Turn on Wi-Fi", "My phone videos"), h.texts().subList(2, 5));
        // the server picker of a phone video's upload asks to turn Wi-Fi on
        h.click(row(s, "My phone videos"));
        LocalSearchListScreen l = shown(h.runUntil(LocalSearchListScreen.class));
        h.bindable(DownloadService.class);
        h.click(row(l, "Alpha").findViewById(R.id.ibt_item_web_video_details));
        VideoDetailsScreen d = h.runUntil(VideoDetailsScreen.class);
        // Upload from a phone video's details, with Wi-Fi still off, must bring up the
        // enable-Wi-Fi dialog as the first text.
        h.click(text(d.getWindow().getDecorView(), "Upload file"));
        assertEquals(s.getString(R.string.str_dlg_title_enable_wifi), h.texts().get(0));
        h.click(R.id.positiveButton);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, h.intents.get(h.intents.size() - 1).getAction());
        h.comeBack();
        // Backs out of the details and the phone list until the servers screen is current again.
        while (h.current() != s) {
            h.back();
        }
        // The list's Wi-Fi button must turn Wi-Fi on, as the next line asserts.
        h.click(R.id.btn_server_list_wlan_details);
        assertTrue(((WifiManager) s.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        h.setNetwork(true, true);
        // Once connected, the header changes to the network's name, here the emulator's unknown
        // SSID, and a settings link.
        assertEquals(Arrays.asList("Wi-Fi on: <unknown ssid>", "Wi-Fi settings"), h.texts().subList(2, 4));
    }

    @Test
    public void serverFolders() {
        MyCollectionVideosListScreen top = browse();
        // "All Videos" heads the list, followed by the folder's entries by name; Empty is listed
        // although it holds no video.
        assertEquals(Arrays.asList("All Videos", "Alpha", "Beta", "Empty", "Sub"), titles(top));
        MyCollectionVideosListScreen sub = open(top, "Sub");
        assertEquals(Arrays.asList("Gamma"), titles(sub));
        // The header shows the folder path in capitals, server first.
        assertTrue(h.texts().contains("SHARED SUB"));
        h.back();
        assertEquals(top, h.current());
    }

    @Test
    public void emptyServer() throws Exception {
        // An empty folder gives a server named "Nothing".
        File empty = tmp.newFolder("Nothing");
        FolderMediaServer.setFolder(empty);
        MyCollectionServersListScreen s = servers();
        h.runUntil(() -> titles(s).size() > 1, "servers");
        MyCollectionVideosListScreen top = open(s, "Nothing");
        // With no content only the "All Videos" entry is left, and opening it gives no rows and
        // the no-videos text.
        assertEquals(Arrays.asList("All Videos"), titles(top));
        MyCollectionVideosListScreen all = open(top, "All Videos");
        assertEquals(Arrays.asList(), titles(all));
        assertTrue(h.texts().contains(s.getString(R.string.str_tv_no_videos_twonky_source)));
    }

    @Test
    public void serverVideo() {
        // The creek holds only the videos of Alpha's own folder, so Gamma under Sub is not in it.
        playAndDetails(browse(), "Alpha", Arrays.asList("Alpha", "Beta"), "Details: Shared", "Download file");
    }

    @Test
    public void phoneVideos() {
        MyCollectionServersListScreen s = servers();
        h.click(row(s, "My phone videos"));
        LocalSearchListScreen l = shown(h.runUntil(LocalSearchListScreen.class));
        // The phone list is flat, so Gamma from Sub sits beside Alpha and Beta.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(l));
        // From text 3 on, the texts alternate between a title and its length.
        assertEquals(Arrays.asList("Alpha", "3:10", "Beta", "3:10"), h.texts().subList(3, 7));
        playAndDetails(l, "Beta", Arrays.asList("Alpha", "Beta", "Gamma"), "Details: Phone video", "Upload file");
    }

    /** The search key of the browse screen, then the query in the system's search box. */
    MyCollectionVideosListScreen search(MyCollectionVideosListScreen from, String query, boolean serverLeaves) {
        // The "Search server" entry in the browse screen's bottom bar opens the search box.
        h.click(text(from.findViewById(R.id.listing_screen_bottom_bar), "Search server"));
        DMSSearchActivity box = h.runUntil(DMSSearchActivity.class);
        if (serverLeaves) {
            // Removing the server while the box is open makes the search that follows fail.
            FolderMediaServer.setFolder(null);
        }
        // the box sends the query and the search's app data to the searchable screen, and closes
        box.startActivity(new Intent(Intent.ACTION_SEARCH, null, box, MyCollectionVideosListScreen.class)
                .putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, box.getIntent().getExtras()));
        // The box closes, so that the results screen becomes current.
        box.finish();
        // A new list screen that is not from is the results screen.
        h.runUntil(() -> h.current() instanceof MyCollectionVideosListScreen && h.current() != from, "results");
        return shown((MyCollectionVideosListScreen) h.current());
    }

    @Test
    public void searchServer() {
        MyCollectionVideosListScreen top = browse();
        MyCollectionVideosListScreen found = search(top, "gam", false);
        // Waits for the waiting dialog to close before the rows are read.
        h.runUntil(() -> h.dialog() == null, "wait dialog gone");
        assertEquals(Arrays.asList("Gamma"), titles(found));
        // The results header shows the query and the server in capitals.
        assertTrue(h.texts().contains("Results for GAM SHARED"));
        h.back();
        assertEquals(top, h.current());
        // the server leaves while the search box is open: the search fails
        MyCollectionVideosListScreen none = search(top, "gam", true);
        h.runUntil(() -> h.dialog() != null && !h.texts().isEmpty(), "no results dialog");
        assertEquals(none.getString(R.string.str_dlg_title_no_search_results_browse), h.texts().get(0));
        // The negative button of the no-results dialog must close the results screen.
        h.click(R.id.negativeButton);
        assertTrue(none.isFinishing());
    }

    @Test
    public void serverLost() {
        browse();
        // Losing the server while one of its folders is open must take the app back to the servers
        // list, down to the phone's row.
        FolderMediaServer.setFolder(null);
        MyCollectionServersListScreen s = h.runUntil(MyCollectionServersListScreen.class);
        h.runUntil(() -> titles(s).size() == 1, "server gone");
    }
}
