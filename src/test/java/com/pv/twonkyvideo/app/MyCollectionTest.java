package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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

/** My Collection from the navigation bar: the media servers, their folders, the phone's videos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class MyCollectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHarness h;
    File dir;

    @Before
    public void setUp() throws Exception {
        // the shared folder of the server and the phone: Shared/{Alpha, Beta, Empty/, Sub/Gamma}
        dir = tmp.newFolder("Shared");
        for (String f : new String[] {"Alpha.mp4", "Beta.mp4", "Sub/Gamma.mp4"}) {
            new File(dir, f).getParentFile().mkdirs();
            Files.copy(new File("stubs/media/Beach Walk.mp4").toPath(), new File(dir, f).toPath());
        }
        new File(dir, "Empty").mkdir();
        FolderMediaServer.setFolder(dir);
        FolderMediaStore.folder = dir;
        h = new AppHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /** Home, then My Collection in the navigation bar. */
    MyCollectionServersListScreen servers() {
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.click(R.id.bt_navigation_bar_centre_right);
        return h.runUntil(MyCollectionServersListScreen.class);
    }

    /** Opens the server from the servers list. */
    MyCollectionVideosListScreen browse() {
        MyCollectionServersListScreen s = servers();
        h.runUntil(() -> titles(s).size() > 1, "servers");
        return open(s, "Shared");
    }

    /** Clicks the row of this title, then waits for the list of the screen it opens. */
    MyCollectionVideosListScreen open(BaseVideoListScreen from, String title) {
        h.click(row(from, title));
        h.runUntil(() -> h.current() != from, title);
        return shown((MyCollectionVideosListScreen) h.current());
    }

    <T extends BaseVideoListScreen> T shown(T screen) {
        h.runUntil(() -> !titles(screen).isEmpty() || h.dialog() != null
                || screen.findViewById(R.id.info_text).getVisibility() == View.VISIBLE, "list of " + screen);
        return screen;
    }

    /** The titles of a list's rows as its adapter makes them. */
    static List<String> titles(BaseVideoListScreen s) {
        List<String> out = new ArrayList<>();
        ListView l = s.getListView();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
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
        throw new AssertionError("no row " + title + " in " + titles(s));
    }

    /** The view showing this text inside v. */
    static View text(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = text(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Plays the title's row, then opens its details. */
    void playAndDetails(BaseVideoListScreen list, String title) {
        h.click(row(list, title));
        PlaybackScreen p = h.runUntil(PlaybackScreen.class);
        System.out.println("PLAY " + h.texts());
        Object creek = org.robolectric.util.ReflectionHelpers.getField(p.creekWidget, "mAdapter");
        android.widget.Adapter ad = (android.widget.Adapter) creek;
        System.out.println("CREEK " + ad.getCount() + " " + ((TextView) ad.getView(1, null, p.creekWidget).findViewById(R.id.tx_item_video_creek_title)).getText());
        h.back();
        assertEquals(list, h.current());
        h.bindable(DownloadService.class);
        h.click(row(list, title).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        h.settle();
        System.out.println("DETAILS " + h.texts());
    }

    @Test
    public void serversList() {
        MyCollectionServersListScreen s = servers();
        h.runUntil(() -> titles(s).size() > 1, "servers");
        assertEquals(Arrays.asList("My phone videos", "Shared"), titles(s));
        ImageButton icon = row(s, "Shared").findViewById(R.id.ibt_item_web_video_play);
        assertEquals(R.drawable.ic_my_collection_server_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
        FolderMediaServer.setFolder(null);
        h.runUntil(() -> titles(s).size() == 1, "server gone");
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
        System.out.println("WIFI " + h.texts());
        h.click(R.id.btn_server_list_wlan_details);
        h.setNetwork(true, true);
        System.out.println("WIFI2 " + h.texts());
    }

    @Test
    public void serverFolders() {
        MyCollectionVideosListScreen top = browse();
        assertEquals(Arrays.asList("All Videos", "Alpha", "Beta", "Empty", "Sub"), titles(top));
        MyCollectionVideosListScreen sub = open(top, "Sub");
        assertEquals(Arrays.asList("Gamma"), titles(sub));
        assertTrue(h.texts().contains("SHARED SUB"));
        h.back();
        assertEquals(top, h.current());
    }

    @Test
    public void emptyServer() throws Exception {
        File empty = tmp.newFolder("Nothing");
        FolderMediaServer.setFolder(empty);
        MyCollectionServersListScreen s = servers();
        h.runUntil(() -> titles(s).size() > 1, "servers");
        MyCollectionVideosListScreen top = open(s, "Nothing");
        System.out.println("EMPTY " + titles(top) + h.texts());
        MyCollectionVideosListScreen all = open(top, "All Videos");
        h.settle();
        System.out.println("EMPTY2 " + titles(all) + h.texts());
    }

    @Test
    public void serverVideo() {
        playAndDetails(browse(), "Alpha");
    }

    @Test
    public void phoneVideos() {
        MyCollectionServersListScreen s = servers();
        h.click(row(s, "My phone videos"));
        LocalSearchListScreen l = shown(h.runUntil(LocalSearchListScreen.class));
        System.out.println("PHONE " + titles(l) + h.texts());
        playAndDetails(l, "Beta");
    }

    /** The search key of the browse screen, then the query in the system's search box. */
    MyCollectionVideosListScreen search(MyCollectionVideosListScreen from, String query) {
        h.click(text(from.findViewById(R.id.listing_screen_bottom_bar), "Search server"));
        DMSSearchActivity box = h.runUntil(DMSSearchActivity.class);
        // the box sends the query and the search's app data to the searchable screen, and closes
        box.startActivity(new Intent(Intent.ACTION_SEARCH, null, box, MyCollectionVideosListScreen.class)
                .putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, box.getIntent().getExtras()));
        box.finish();
        h.runUntil(() -> h.current() instanceof MyCollectionVideosListScreen && h.current() != from, "results");
        return shown((MyCollectionVideosListScreen) h.current());
    }

    @Test
    public void searchServer() {
        MyCollectionVideosListScreen top = browse();
        MyCollectionVideosListScreen found = search(top, "gam");
        h.runUntil(() -> h.dialog() == null, "wait dialog gone");
        System.out.println("FOUND2 " + titles(found) + h.texts());
        h.back();
        System.out.println("BACK " + (h.current() == top));
        // the server leaves while the search box is open: the search fails
        h.click(text(top.findViewById(R.id.listing_screen_bottom_bar), "Search server"));
        DMSSearchActivity box = h.runUntil(DMSSearchActivity.class);
        FolderMediaServer.setFolder(null);
        box.startActivity(new Intent(Intent.ACTION_SEARCH, null, box, MyCollectionVideosListScreen.class)
                .putExtra(SearchManager.QUERY, "gam").putExtra(SearchManager.APP_DATA, box.getIntent().getExtras()));
        box.finish();
        h.runUntil(() -> h.current() instanceof MyCollectionVideosListScreen && h.current() != top, "results");
        h.runUntil(() -> h.dialog() != null && !h.texts().isEmpty(), "no results dialog");
        System.out.println("NONE " + h.texts() + h.opened + h.current());
    }

    @Test
    public void serverLost() {
        MyCollectionVideosListScreen v = browse();
        FolderMediaServer.setFolder(null);
        h.settle();
        System.out.println("LOST " + h.opened + h.current() + h.texts());
        h.settle();
        System.out.println("LOST2 " + h.opened + h.current() + h.texts());
    }
}
