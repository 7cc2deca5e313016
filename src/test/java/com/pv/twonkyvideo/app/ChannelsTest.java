package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bookmarks, My Channels and the tag cloud, reached from the app's start on the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class ChannelsTest {

    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness();
    }

    @After
    public void stop() {
        h.stop();
    }

    /** Signs alice in (as an earlier run left her), starts the app and waits for home. */
    private void home(boolean signedIn) {
        if (signedIn) {
            CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
        }
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
    }

    private void menu(int id) {
        h.trapped(() -> shadowOf(h.current()).clickMenuItem(id));
        h.settle();
    }

    /** The titles of the list's rows, as scrolling through it shows them. */
    private List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tx_item_web_video_title);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** The view in front (dialog, else screen) showing this text. */
    private View view(String text) {
        android.app.Dialog d = h.dialog();
        View v = find(d != null ? d.getWindow().getDecorView() : h.current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + h.texts());
        }
        return v;
    }

    private static View find(View v, String text) {
        return AppHarness.first(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()) && x.isShown());
    }

    /** The row of a list (its root view) showing this title, scrolled into view. */
    private View row(ListView list, String title) {
        int at = list.getHeaderViewsCount() + titles(list).indexOf(title);
        list.setSelection(at);
        h.settle();
        View v = list.getChildAt(at - list.getFirstVisiblePosition());
        assertEquals(title, ((TextView) v.findViewById(R.id.tx_item_web_video_title)).getText().toString());
        return v;
    }

    private static EditText edit(View v) {
        return (EditText) AppHarness.first(v, x -> x instanceof EditText);
    }

    private void click(String text) {
        h.click(view(text));
    }

    /** Adds a favourite of alice's on the cloud, as another of her phones did. */
    private void favourite(String videoId, String name) throws Exception {
        String addr = h.app.getString(R.string.cfg_mf_default_server_addr);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + addr + "/rest/fav/create?itemId=" + videoId
                + "&itemTypeId=1&tags=&name=" + URLEncoder.encode(name, "UTF-8") + "&output=json").openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes()));
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"ok\""));
        Thread.sleep(5);
    }

    @Test
    public void bookmarks() throws Exception {
        favourite("101", "Cats at play");
        favourite("104", "Mountain bike ride");
        home(true);
        menu(R.id.menu_bookmarks);
        BookmarksScreen s = h.runUntil(BookmarksScreen.class);
        ListView list = s.getListView();
        h.runUntil(() -> titles(list).size() == 3, "bookmarks listed");
        assertEquals(Arrays.asList("Mountain bike ride", "Cats at play", "Dog training"), titles(list));
        click("A-Z");
        h.runUntil(() -> titles(list).get(0).equals("Cats at play"), "sorted by name");
        assertEquals(Arrays.asList("Cats at play", "Dog training", "Mountain bike ride"), titles(list));
        click("By date");
        h.runUntil(() -> titles(list).get(0).equals("Mountain bike ride"), "sorted by date");
        // a tap plays
        h.click(row(list, "Cats at play"));
        h.runUntil(PlaybackScreen.class);
        h.back();
        h.runUntil(BookmarksScreen.class);
        click("Edit");
        BookmarksEditScreen e = h.runUntil(BookmarksEditScreen.class);
        ListView el = e.getListView();
        h.runUntil(() -> titles(el).size() == 3, "edit list");
        h.click(row(el, "Mountain bike ride").findViewById(R.id.ibt_item_web_video_checkBox));
        // rows bound again (as after a scroll) keep their check
        el.invalidateViews();
        h.settle();
        h.click(row(el, "Cats at play").findViewById(R.id.ibt_item_web_video_checkBox));
        click("Remove bookmark");
        click("Remove");
        h.runUntil(() -> titles(el).size() == 1, "bookmarks removed");
        assertEquals(Arrays.asList("Dog training"), titles(el));
        h.back();
        h.runUntil(BookmarksScreen.class);
        h.runUntil(() -> titles(list).size() == 1, "bookmarks list follows");
    }

    /** Picks an entry of the menu in front (a context menu shows as a list dialog). */
    private void choose(String entry) {
        View item = view(entry);
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView l = (ListView) item.getParent();
        int at = l.indexOfChild(item);
        h.trapped(() -> l.performItemClick(l.getChildAt(at), at, l.getItemIdAtPosition(at)));
        h.settle();
    }

    /** A plain GET on the stand-in cloud (alice's), its JSON text. */
    private String cloud(String call) throws Exception {
        String addr = h.app.getString(R.string.cfg_mf_default_server_addr);
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + addr + "/rest/" + call).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes()));
        return new String(c.getInputStream().readAllBytes());
    }

    /** Opens My Channels from the home screen's channels row and waits for the cell. */
    private MyChannels channels(String cell) {
        click("My channels");
        MyChannels s = h.runUntil(MyChannels.class);
        h.runUntil(() -> find(s.getWindow().getDecorView(), cell) != null, cell);
        return s;
    }

    private void channelMenu(String cell, String entry) {
        h.runUntil(() -> find(h.current().getWindow().getDecorView(), cell) != null, cell);
        h.trapped(() -> view(cell).performLongClick());
        h.settle();
        choose(entry);
    }

    @Test
    public void myChannels() throws Exception {
        home(true);
        MyChannels s = channels("My cats");
        // the starter cell runs the channel search
        click("New channel");
        // the search box of the channel search (source 3); the user closes it
        assertEquals(3, h.runUntil(WebSearchActivity.class).getIntent().getIntExtra("com.pv.twonkyvideo.sourceId", 0));
        h.back();
        h.runUntil(MyChannels.class);
        // edit: the name dialog, the channel renamed in the cloud and in the grid
        channelMenu("My cats", "Edit channel");
        EditText name = h.dialog().findViewById(R.id.etx_channel_name);
        assertEquals("My cats", name.getText().toString());
        name.setText("Kittens");
        // the keyboard's Next key does not submit
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
        click("OK");
        h.runUntil(() -> find(s.getWindow().getDecorView(), "Kittens") != null, "renamed");
        assertTrue(cloud("videohub/smartlistDetails?smartlist_id=203").contains("\"Kittens\""));
        // tags
        channelMenu("Kittens", "Show tags");
        h.runUntil(TagCloudScreen.class);
        h.back();
        h.back();
        h.runUntil(MyChannels.class);
        // delete, confirmed
        channelMenu("Kittens", "Delete channel");
        click("Remove");
        h.runUntil(() -> find(s.getWindow().getDecorView(), "Kittens") == null, "removed");
        assertTrue(cloud("videohub/smartlistDetails?smartlist_id=203").contains("fail"));
    }

    @Test
    public void myChannelsSignedOutShowsFeatured() throws Exception {
        home(false);
        channels("Pets");
        assertTrue(h.texts().contains("Sports"));
    }

    /** The tag cloud's rows, as the list shows them. */
    private static List<String> tags(ListView l) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(((TextView) l.getAdapter().getView(i, null, l)).getText().toString());
        }
        return out;
    }

    /** Taps a tag: the list checks it. */
    private void pick(ListView l, String tag) {
        int at = tags(l).indexOf(tag);
        h.trapped(() -> l.performItemClick(l.getChildAt(at - l.getFirstVisiblePosition()), at, at));
        h.settle();
    }

    private void addTag(String tag) {
        click("Add");
        edit(h.dialog().getWindow().getDecorView()).setText(tag);
        click("Add");
    }

    private TagCloudScreen tags() {
        channelMenu("My cats", "Show tags");
        TagCloudScreen t = h.runUntil(TagCloudScreen.class);
        h.runUntil(() -> t.listView.isShown() && h.dialog() == null || h.texts().contains("Tag tips"), "tags");
        return t;
    }

    @Test
    public void tagCloud() throws Exception {
        home(true);
        channels("My cats");
        TagCloudScreen t = tags();
        // the tips on first open; "do not show again" remembered
        h.click(view("Do not show again"));
        click("OK");
        ListView l = t.findViewById(R.id.list_tag_cloud);
        h.runUntil(() -> tags(l).equals(Arrays.asList("cats")), "tags listed");
        addTag("kittens");
        addTag("dogs");
        assertEquals(Arrays.asList("cats", "kittens", "dogs"), tags(l));
        pick(l, "dogs");
        click("Remove");
        assertEquals(Arrays.asList("cats", "kittens"), tags(l));
        // a fling to the left lowers the checked tag's weight
        pick(l, "cats");
        h.touch(l.getChildAt(0), -100);
        click("Save");
        h.runUntil(() -> t.listView.isShown(), "saved");
        String c = cloud("videohub/smartlistDetails?smartlist_id=203");
        assertTrue(c, c.contains("\"seedValue\":\"cats\",\"seedWeight\":\"9\"") && c.contains("\"seedValue\":\"kittens\",\"seedWeight\":\"10\""));
        click("About");
        assertTrue(h.texts().contains("About tags"));
        click("OK");
        // leaving with changes: discard
        addTag("birds");
        h.back();
        click("Discard");
        h.runUntil(MyChannels.class);
        assertTrue(!cloud("videohub/smartlistDetails?smartlist_id=203").contains("birds"));
        // again, saved on leaving; the tips stay away
        tags();
        assertTrue(h.dialog() == null);
        addTag("birds");
        h.back();
        click("Save");
        h.runUntil(MyChannels.class);
        assertTrue(cloud("videohub/smartlistDetails?smartlist_id=203").contains("birds"));
        // a channel left with no tags: removed on leaving
        TagCloudScreen u = tags();
        ListView ul = u.findViewById(R.id.list_tag_cloud);
        h.runUntil(() -> tags(ul).size() == 3, "three tags");
        for (String tag : tags(ul)) {
            pick(ul, tag);
            click("Remove");
        }
        h.back();
        click("Remove");
        h.runUntil(MyChannels.class);
        assertTrue(cloud("videohub/smartlistDetails?smartlist_id=203").contains("fail"));
    }
}
