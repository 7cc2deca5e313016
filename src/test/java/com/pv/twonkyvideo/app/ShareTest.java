/*
 * Checks each way of sharing a video, driving the app through the harness one touch at a time. A
 * test reaches the share picker from a video's details or playback screen, or the account list on
 * the settings screen. It then picks an option by its Integer tag: the tests use 0 and 1 for the
 * two networks, 2 for email and 3 for SMS. Network posts and linked users are read back from the
 * harness's cloud. The WebView loads nothing, so authorise fetches the authorisation page over
 * HTTP itself and calls the page interface by hand.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.stubs.cloud.CloudServer;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Node;

/**
 * Sharing a video from the share button of the details and playback screens: the picker, Twitter
 * and Facebook through the stand-in cloud (authorisation, linked user, removal), email and SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class ShareTest {

    /**
     * Null until a harness is built; the retry loop in start stops only once this is set.
     */
    private AppHarness h;

    @Before
    public void start() throws Exception {
        // other worktrees' runs may hold the stand-in cloud's port a while
        for (int i = 0; h == null; i++) {
            try {
                h = new AppHarness();
            } catch (BindException e) {
                if (i > 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // Made bindable before any test calls launch, since every test here starts the app
        // afterwards.
        h.bindable(com.pv.twonkyvideo.twonky.DownloadService.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void pickerListsFourOptionsFromDetailsAndPlayback() {
        h.launch();
        details();
        assertEquals(List.of(0, 1, 2, 3), options());
        // The picker's title is the video's name in capitals.
        assertEquals("SHARE MOUNTAIN BIKE RIDE", text(R.id.tx_share_options_title));
        h.clickText("Cancel");
        h.runUntil(VideoDetailsScreen.class);
        h.back();
        // Back on the popular list, row 0's play button leads to playback, whose own share button
        // must open the same picker.
        h.click(video(0).findViewById(R.id.ibt_item_web_video_play));
        h.runUntil(PlaybackScreen.class);
        h.click(R.id.bt_share);
        h.runUntil(ShareDialogActivity.class);
        assertEquals(List.of(0, 1, 2, 3), options());
    }

    @Test
    public void signedOutAsksToSignIn() {
        h.launch();
        details();
        pickOption(0);
        assertEquals(h.app.getString(R.string.str_dlg_title_auth), h.texts().get(0));
        h.click(R.id.bt_sign_in);
        h.runUntil(MyTwonkyScreen.class);
    }

    @Test
    public void postsAfterAuthorisationWithTheVideosUrl() {
        // The URL the posts must carry: the configured default server address and row 0's file
        // path.
        String url = "http://" + h.app.getString(R.string.cfg_mf_default_server_addr) + "/files/104.mp4";
        // Credentials are stored before launch so the app starts signed in.
        signIn();
        h.launch();
        // Network 0 opens the first network's share screen and 1 the second. Each pass expects one
        // recorded post of the form "<network key> alice: Look <url>".
        for (int network = 0; network < 2; network++) {
            details();
            pickOption(network);
            Class<? extends ShareMFActivityBase> type = network == 0 ? ShareTwitterActivity.class : ShareFacebookActivity.class;
            ShareMFActivityBase screen = h.runUntil(type);
            ((EditText) screen.findViewById(R.id.etx_share_text)).setText("Look");
            h.clickText("Share");
            // the network is not linked yet: its sign-in page, which calls back the portal
            h.runUntil(() -> visible(R.id.ll_authentication), "auth page");
            // Nothing is posted before the network is authorised.
            assertEquals("", String.join(",", h.cloud.posts));
            authorise();
            h.runUntil(VideoDetailsScreen.class);
            // Once the share succeeds the app returns to the details screen and reports it in a
            // toast.
            assertEquals(h.app.getString(R.string.str_toast_share_success), toast());
            assertEquals(List.of((network == 0 ? "twitter" : "facebookCommunity") + " alice: Look " + url), h.cloud.posts);
            // Cleared so the next pass's one-element equality holds.
            h.cloud.posts.clear();
            // Back to the popular list, so details() on the next pass skips the walk from home.
            h.back();
        }
    }

    @Test
    public void showsTheLinkedUserAndRemovesTheAccount() {
        // Starts signed in and opens settings through the home top bar's button.
        signIn();
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.click(R.id.ibt_back);
        // Entry 0 is picked twice before the loop starts.
        pick(0);
        pick(0);
        // Each network has a view entry and a remove entry just below it. Entry 1 shows the first
        // network's user and entry 3 the second's; the account removal uses entry + 1.
        for (int entry : new int[] {1, 3}) {
            pick(entry);
            h.runUntil(() -> visible(R.id.ll_authentication), "auth page");
            authorise();
            // Authorising from settings shows the linked user's details instead of returning to
            // another screen.
            h.runUntil(() -> visible(R.id.ll_user_info), "user info");
            assertEquals((entry == 1 ? "Facebook" : "Twitter") + " account", text(R.id.tv_user_info_title));
            ListView info = h.current().findViewById(R.id.lv_user_info_items);
            assertEquals("{Value=alice, Title=Name}", String.valueOf(info.getAdapter().getItem(0)));
            // The first network's user info has one item, the second's has two; item 0 is the name
            // in both.
            assertEquals(entry == 1 ? 1 : 2, info.getAdapter().getCount());
            h.back();
            // removal asks first; No keeps the account
            pick(entry + 1);
            assertEquals(h.app.getString(R.string.str_dlg_title_confirm_remove_share_account), h.texts().get(0));
            h.clickText("No");
            h.runUntil(TwonkyVideoSettings.class);
            pick(entry + 1);
            // The second time the removal is confirmed; the app stays on settings and reports the
            // deletion in a toast.
            h.clickText(h.app.getString(R.string.str_dlg_bt_remove));
            h.runUntil(TwonkyVideoSettings.class);
            assertEquals(h.app.getString(R.string.str_toast_share_delete_success), toast());
            // unlinked: asking again needs a new authorisation
            pick(entry);
            // The account is no longer linked, so picking the entry shows the authorisation page
            // again.
            h.runUntil(() -> visible(R.id.ll_authentication), "auth page again");
            h.back();
        }
    }

    @Test
    public void emailChooserAndSmsWithTheUrl() {
        String url = "http://" + h.app.getString(R.string.cfg_mf_default_server_addr) + "/files/104.mp4";
        h.launch();
        details();
        pickOption(2);
        Intent chooser = h.intents.get(h.intents.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain " + url, send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // Brings the app back from the started activity, as returning from the chooser does.
        h.comeBack();
        h.runUntil(VideoDetailsScreen.class);
        // Child 2 of the bottom bar is the share button, as in details().
        h.click(((ViewGroup) h.current().findViewById(R.id.video_details_bottom_bar)).getChildAt(2));
        h.runUntil(ShareDialogActivity.class);
        pickOption(3);
        // The SMS option starts a VIEW intent whose type and sms_body hold the URL.
        Intent sms = h.intents.get(h.intents.size() - 1);
        assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms " + url, sms.getAction() + " " + sms.getType() + " " + sms.getStringExtra("sms_body"));
        h.comeBack();
        h.runUntil(VideoDetailsScreen.class);
    }

    // ---- the user's part

    /** alice signed in before (the sign-in screen's own job). */
    private void signIn() {
        // Writes the stored sign-in directly instead of going through the sign-in screen.
        CredentialStore.saveCredentials("alice", "secret", h.app);
        CredentialStore.saveUserId("11", h.app);
    }

    /** The popular videos from home, then the first video's details, then its share button. */
    private void details() {
        // On the second pass of a loop the app is already on the popular list, so the walk from
        // home is skipped.
        if (!(h.current() instanceof PopularVideosListScreen)) {
            TwonkyVideoHome home = h.runUntil(TwonkyVideoHome.class);
            ViewGroup rows = home.findViewById(R.id.included_rivers_widget_home_screen);
            // The popular row is found by its label text rather than by its position.
            h.click(AppHarness.find(rows, h.app.getString(R.string.str_bt_popular_video_button_label)));
            h.runUntil(PopularVideosListScreen.class);
            // Waits until the list has laid out its first row.
            h.runUntil(() -> video(0) != null, "featured videos");
        }
        h.click(video(0).findViewById(R.id.ibt_item_web_video_details));
        VideoDetailsScreen d = h.runUntil(VideoDetailsScreen.class);
        // An empty title means the details have not arrived yet.
        h.runUntil(() -> !text(R.id.list_video_title).isEmpty(), "details");
        // Child 2 of the details bottom bar opens the share picker.
        h.click(((ViewGroup) d.findViewById(R.id.video_details_bottom_bar)).getChildAt(2));
        h.runUntil(ShareDialogActivity.class);
    }

    /** Row i of the video list in front, or null. */
    private View video(int i) {
        // The first AdapterView under the decor view. The result is null when there is none or the
        // row is not laid out yet, so runUntil can poll on it.
        AdapterView<?> list = find(h.current().getWindow().getDecorView(), AdapterView.class);
        return list == null ? null : list.getChildAt(i);
    }

    private List<Integer> options() {
        // The options view's first child holds one view per option, each tagged with its Integer
        // id.
        ViewGroup items = (ViewGroup) ((ViewGroup) h.current().findViewById(R.id.list_share_options)).getChildAt(0);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add((Integer) items.getChildAt(i).getTag());
        }
        return out;
    }

    private void pickOption(int id) {
        // The autoboxed id matches the option's Integer tag by equals.
        h.click(h.current().findViewById(R.id.list_share_options).findViewWithTag(id));
    }

    private void pick(int position) {
        h.runUntil(TwonkyVideoSettings.class);
        ListView list = h.current().findViewById(R.id.lv_settings);
        // The click goes through the list's shadow as a touched row would. Settling lets the
        // screen or dialog it opens come up before the caller looks.
        h.trapped(() -> shadowOf(list).performItemClick(position));
        h.settle();
    }

    private static <T> T find(View v, Class<T> type) {
        // Returns the first view of the given type found below v, cast to that type.
        return type.cast(AppHarness.first(v, type::isInstance));
    }

    private boolean visible(int id) {
        View v = h.current().findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) h.current().findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString();
    }

    // ---- the WebView's part (Robolectric's WebView loads nothing)

    /**
     * Loads the authorisation page in the share screen's WebView as the phone does: follows the
     * redirects (the portal's name resolves to this machine), tells the client the page finished,
     * then runs the script the client sends: the document's first node's first child reading
     * "ok" calls the page interface's authOk, else authFailed.
     */
    private void authorise() {
        WebView web = h.current().findViewById(R.id.web_authentication);
        String url = shadowOf(web).getLastLoadedUrl();
        byte[] page;
        try {
            for (int i = 0; ; i++) {
                URL u = new URL(url);
                // The portal's host name is swapped for the loopback address, keeping the port and
                // path, so the cloud on this machine answers.
                HttpURLConnection c = (HttpURLConnection) new URL(u.getProtocol(), u.getHost().equals(CloudServer.PORTAL)
                        ? "127.0.0.1" : u.getHost(), u.getPort(), u.getFile()).openConnection();
                // Redirects are followed by hand so that each hop's host is rewritten too.
                c.setInstanceFollowRedirects(false);
                // Stops at the first answer that is not a 3xx, or after hop i = 6, and reads that
                // answer as the page.
                if (c.getResponseCode() / 100 != 3 || i > 5) {
                    try (InputStream in = c.getInputStream()) {
                        page = in.readAllBytes();
                    }
                    break;
                }
                // Otherwise the next hop is the Location header, and it becomes the URL reported
                // below.
                url = c.getHeaderField("Location");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Telling the client the page finished makes it load its javascript: URL, read back on the
        // next line.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("secretAndroidInterface.authOk()"));
        boolean ok;
        try {
            // Reads the page as XML. The text of the document's first node's first child decides
            // the outcome.
            Node first = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(page)).getFirstChild().getFirstChild();
            ok = first != null && "ok".equals(first.getTextContent());
        } catch (Exception e) {
            // A page that does not parse counts as a failed authorisation.
            ok = false;
        }
        // The object the share screen registered under this name, called as the page's script
        // would call it.
        ShareMFContextHolder js = (ShareMFContextHolder) shadowOf(web).getJavascriptInterface("secretAndroidInterface");
        if (ok) {
            js.authOk();
        } else {
            js.authFailed();
        }
        // Lets the screens react to the callback before the test looks.
        h.settle();
    }
}
