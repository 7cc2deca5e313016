/*
 * Robolectric tests drive the app as a user would, from launch through the splash to the home
 * screen, through an AppHarness that launches, clicks, touches, answers dialogs and runs the main
 * loop until a condition holds. Each test builds a fresh harness and stops it afterwards. The
 * helpers home(), row(), opened() and answer() wrap that harness: home() waits for filled rows,
 * opened() reads the last recorded screen and intent, and catalog() exposes the cloud server's
 * JSON so a test can change it before launching. Assertions check the screens opened, the
 * broadcasts sent, the dialog titles and the exit count.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewSwitcher;

import com.pv.service.ServiceActions;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app from the launcher: splash, home screen with its rows, its bars and menus, and quit;
 * each job run with the clicks a user makes, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class AppStartTest {

    /**
     * Every helper reads this field, and setUp replaces it before each test.
     */
    AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test whether the test passed or failed.
        h.stop();
    }

    /** The catalog the stand-in cloud server answers from. */
    JSONObject catalog() {
        // Reads the private field "cat" by reflection; the update and channel tests change this
        // object in place before launching.
        return ReflectionHelpers.getField(h.cloud, "cat");
    }

    /** Launches the app if it is not running and runs it until home shows its three rows. */
    TwonkyVideoHome home() {
        // Launches only when no activity is current, so home() can be called again after back() to
        // wait on the running app.
        if (h.current() == null) {
            h.launch();
        }
        TwonkyVideoHome home = h.runUntil(TwonkyVideoHome.class);
        // The condition looks the rows up again on every check, so it follows whichever home
        // activity is current; the string labels the wait.
        h.runUntil(() -> row(0).getCount() > 0 && row(1).getCount() > 0 && row(2).getCount() > 0, "rows");
        return home;
    }

    /** Home row i (0 my channels, 1 popular, 2 featured). */
    AdapterView<?> row(int i) {
        // rowWidget(i) picks the i-th child of the rivers container, and the adapter view inside
        // it is the row.
        return rowWidget(i).findViewById(R.id.included_river_row_home_screen);
    }

    View rowWidget(int i) {
        // h.current() must not be null here, so this works only once an activity is showing.
        return ((ViewGroup) h.current().findViewById(R.id.included_rivers_widget_home_screen)).getChildAt(i);
    }

    /** The screen the last intent opened and its extras (name=value, in the order asked). */
    String opened(String... extras) {
        // Starts from the last recorded screen name; each extra is read from the last intent under
        // the "com.pv.twonkyvideo." prefix, e.g. opened("videoId", "sourceId") gives
        // "PlaybackScreen videoId=104 sourceId=9", and a missing extra appends "null".
        StringBuilder s = new StringBuilder(h.opened.get(h.opened.size() - 1));
        for (String e : extras) {
            s.append(' ').append(e).append('=').append(h.intents.get(h.intents.size() - 1).getExtras().get("com.pv.twonkyvideo." + e));
        }
        return s.toString();
    }

    /** Clicks the dialog's positive (or negative) button and checks the dialog's title first. */
    void answer(String title, boolean positive) {
        // The first text the harness reports is taken as the dialog's title.
        h.runUntil(() -> h.dialog() != null, title);
        assertEquals(title, h.texts().get(0));
        h.click(positive ? R.id.positiveButton : R.id.negativeButton);
    }

    boolean broadcast(String action) {
        // Robolectric's application shadow records every broadcast sent from the application, so
        // this matches any of them by action.
        return shadowOf(h.app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void startShowsSplashThenHomeWithRowsFromTheCatalog() {
        h.launch();
        SplashScreen splash = h.runUntil(SplashScreen.class);
        // The loading animation must show on the splash before home is awaited.
        h.runUntil(() -> splash.loadingFlipper.getVisibility() == View.VISIBLE, "loading animation");
        home();
        // The launcher activity comes first, then the splash, then home, recorded in that order.
        assertEquals(Arrays.asList("TwonkyVideoMain", "SplashScreen", "TwonkyVideoHome"), h.opened);
        assertTrue(broadcast(ServiceActions.serverStarted(h.app)));
        // each row binds the items that fit on the screen as its page arrives
        h.runUntil(() -> h.texts().size() >= 9, "row items");
        // The first nine texts are each row's title followed by its two visible items.
        List<String> texts = h.texts();
        assertEquals(Arrays.asList("My channels", "Pets", "Sports", "Popular", "Mountain bike ride", "Cat sleeping",
                "Featured", "Cats at play", "Dog training"), texts.subList(0, 9));
    }

    @Test
    public void splashWithoutNetworkOffersSettingsThenOffline() {
        h.setNetwork(false, true);
        h.launch();
        answer("No connection", true);
        // The settings screen is recorded by its intent action, which opened() returns alone when
        // no extras are asked for.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, opened());
        // back from the settings, still offline: the check runs again
        h.comeBack();
        // Declining the second time goes on without a network, so home shows its offline label.
        answer("No connection", false);
        home();
        assertTrue(h.texts().contains("Offline"));
    }

    @Test
    public void mandatoryUpdateOpensTheMarketOrExits() throws Exception {
        // A minimum version above the app's own makes the splash demand the update.
        catalog().put("minimumVersion", "99.0");
        h.launch();
        answer("Update needed", true);
        h.runUntil(() -> h.current() == null, "quit");
        // The market is reached through an intent whose data ends with the help page's update
        // path.
        assertTrue(h.intents.stream().anyMatch(i -> String.valueOf(i.getData()).endsWith("/help/update.html")));
        assertTrue(h.exits > 0);
    }

    @Test
    public void mediaServerStartFailureIsShownThenHome() {
        // no card: a path no folder can be made at
        ShadowEnvironment.setExternalStorageDirectory(new File("pom.xml", "sdcard").toPath());
        h.launch();
        answer("Media server", true);
        home();
    }

    @Test
    public void homeRowsOpenItemsChannelsAndLists() throws Exception {
        home();
        // The 0 passed to touch makes a plain tap; ChannelsTest passes -100 for a fling.
        h.touch(row(1).findViewWithTag("104"), 0);
        // Items in the popular row carry source 9, and items in the featured row carry source 8.
        assertEquals("PlaybackScreen videoId=104 sourceId=9", opened("videoId", "sourceId"));
        h.back();
        // the three rows have room on this normal-size screen; the featured row's first video opens
        View rivers = home().findViewById(R.id.included_rivers_widget_home_screen);
        // Holds the container's window position; index 1 is its top, so top plus height is the
        // container's bottom edge.
        int[] bottom = new int[2];
        rivers.getLocationInWindow(bottom);
        for (int i = 0; i < 3; i++) {
            int[] at = new int[2];
            row(i).getLocationInWindow(at);
            assertTrue(row(i).getHeight() > 0 && at[1] + row(i).getHeight() <= bottom[1] + rivers.getHeight());
        }
        View featured = row(2).getChildAt(0);
        h.touch(featured, 0);
        // The tag of a featured child view is its video id.
        assertEquals("PlaybackScreen videoId=" + featured.getTag() + " sourceId=8", opened("videoId", "sourceId"));
        h.back();
        // signed out, the channels row shows the featured channels
        home();
        h.touch(row(0).findViewWithTag("201"), 0);
        assertEquals("FeaturedChannelsListScreen smartlistId=201 smartlistName=Pets", opened("smartlistId", "smartlistName"));
        h.back();
        // The channels row's title opens MyChannels with no extras, and the other two titles carry
        // their row's source.
        String[] lists = {"MyChannels", "PopularVideosListScreen sourceId=9", "PopularVideosListScreen sourceId=8"};
        for (int i = 0; i < 3; i++) {
            home();
            h.click(rowWidget(i).findViewById(R.id.tv_row_topic_home_screen));
            assertEquals(lists[i], opened(i == 0 ? new String[0] : new String[] {"sourceId"}));
            h.back();
        }
    }

    @Test
    public void signedInTheChannelsRowShowsAPageOfOwnChannelsAndTheStarter() throws Exception {
        JSONArray channels = catalog().getJSONArray("channels");
        // Copies the channel at index 2 twelve times with ids "2"+i, so i=10 gives "210" and i=21
        // gives "221"; with 203 that makes 13 own channels.
        for (int i = 10; i < 22; i++) {
            channels.put(new JSONObject(channels.get(2).toString()).put("id", "2" + i).put("name", "Channel " + i));
        }
        // Signing in before home loads switches the channels row to her own channels.
        CredentialStore.saveCredentials("alice", "secret", h.app);
        CredentialStore.saveUserId("11", h.app);
        home();
        // a page of 10 of the 13 own channels, then the starter
        assertEquals(11, row(0).getCount());
        h.touch(row(0).findViewWithTag("203"), 0);
        assertEquals("SmartlistItemsScreen smartlistId=203 smartlistName=My cats", opened("smartlistId", "smartlistName"));
        h.back();
        home();
        // near the row's end the next page comes: the other 3 own channels, before the starter
        row(0).setSelection(10);
        h.runUntil(() -> row(0).getCount() > 11, "next page");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < row(0).getCount(); i++) {
            ids.append(row(0).getAdapter().getItemId(i)).append(' ');
        }
        // The starter's item id is -1, and it stays last after the new page is inserted.
        assertEquals("203 210 211 212 213 214 215 216 217 218 219 220 221 -1 ", ids.toString());
        // a page that fails shows the no-content page, and the row stops listening for results
        h.cloud.stop();
        row(0).setSelection(12);
        ViewSwitcher pages = rowWidget(0).findViewById(R.id.included_river_row_home_screen_switcher);
        h.runUntil(() -> pages.getCurrentView().getId() == R.id.ll_home_screen_category_2, "no-content page");
        int observers = SearchManager2.getInstance().countObservers();
        // java.util.Observable ignores removing an observer it does not hold, so an unchanged
        // count shows the row had already unregistered.
        SearchManager2.getInstance().deleteObserver((HomeRowWidget) rowWidget(0));
        assertEquals(observers, SearchManager2.getInstance().countObservers());
    }

    @Test
    public void navigationBarOpensSearchHomeCollectionAndAccount() {
        home();
        // Search uses source 0 and the collection uses source 1; the centre-left button opens home
        // itself.
        String[] screens = {"WebSearchActivity sourceId=0", "TwonkyVideoHome", "MyCollectionServersListScreen sourceId=1"};
        int[] buttons = {R.id.bt_navigation_bar_left, R.id.bt_navigation_bar_centre_left, R.id.bt_navigation_bar_centre_right};
        for (int i = 0; i < 3; i++) {
            home();
            h.click(buttons[i]);
            assertEquals(screens[i], opened(i == 1 ? new String[0] : new String[] {"sourceId"}));
            // Only the screens opened on top of home are left with back.
            if (i != 1) {
                h.back();
            }
        }
        home();
        h.click(R.id.bt_navigation_bar_right);
        // Signed out, the account button shows a sign-in dialog instead of opening a screen.
        assertEquals("Sign in needed", h.texts().get(0));
        h.click(R.id.bt_dismiss);
        assertNull(h.dialog());
        CredentialStore.saveCredentials("alice", "secret", h.app);
        CredentialStore.saveUserId("11", h.app);
        // Saving credentials without relaunching is enough, so the button checks sign-in on each
        // click.
        h.click(R.id.bt_navigation_bar_right);
        assertEquals("MyTwonkyScreen", opened());
    }

    @Test
    public void topBarAndOptionMenu() {
        TwonkyVideoHome home = home();
        // The top bar's back-styled button opens settings with the top-level action rather than
        // going back.
        h.click(R.id.ibt_back);
        assertEquals("TwonkyVideoSettings", opened());
        assertEquals(TwonkyVideoSettings.TOPLEVEL_ACTION, h.current().getIntent().getAction());
        h.back();
        int[] items = {R.id.menu_twonky_video_help, R.id.menu_video_settings};
        for (int i = 0; i < 2; i++) {
            shadowOf(home()).clickMenuItem(items[i]);
            // Settling lets the menu's intent be started and recorded before opened() reads it.
            h.settle();
            assertEquals(i == 0 ? "HelpScreen" : "TwonkyVideoSettings", opened());
            h.back();
        }
        shadowOf(home()).clickMenuItem(R.id.menu_report_content);
        h.settle();
        Dialog report = h.dialog();
        assertEquals("Why report this video?", h.texts().get(0));
        // The report dialog is closed without choosing a reason.
        report.dismiss();
        shadowOf(home()).clickMenuItem(R.id.menu_quit);
        h.settle();
        answer("Quit", false);
        // Declining to quit keeps the same home instance in front.
        assertEquals(home, h.current());
    }

    @Test
    public void offlineBarFollowsConnectivity() {
        TwonkyVideoHome home = home();
        ViewSwitcher bar = home.findViewById(R.id.home_bar_switcher);
        h.setNetwork(false, true);
        // Asserted with no wait after the network change, so the bar must already have switched.
        assertEquals(R.id.home_bar_2, bar.getCurrentView().getId());
        h.setNetwork(true, true);
        assertEquals(R.id.home_bar_1, bar.getCurrentView().getId());
        // Home still has all three rows filled after going offline and back online.
        home();
    }

    @Test
    public void backOnHomeAsksToQuitNoStaysYesStopsTheMediaServerAndEnds() {
        TwonkyVideoHome home = home();
        h.back();
        answer("Quit", false);
        assertEquals(home, h.current());
        h.back();
        answer("Quit", true);
        h.runUntil(() -> h.current() == null, "the end");
        // Confirming quit sends the server-stopped broadcast and ends the activity, which the exit
        // count records.
        assertTrue(broadcast(ServiceActions.serverStopped(h.app)));
        assertTrue(h.exits > 0);
    }
}
