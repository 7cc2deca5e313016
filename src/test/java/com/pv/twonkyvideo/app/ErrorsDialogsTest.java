/*
 * Robolectric tests that drive the app from its home screen through an AppHarness: the error
 * screen for each error code, the renderer picker's Wi-Fi dialog, and the sign-in sent again when
 * the network returns. Each test gets a fresh harness that is launched and run until
 * TwonkyVideoHome shows, and it is stopped afterwards. Each test begins and ends at the home
 * screen with no dialog, so one step's leftovers cannot hide the next. The sign-in test listens on
 * the SearchManager2 singleton and removes its observer before it ends.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.provider.Settings;
import android.widget.AdapterView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The error screen for each error code, the shared dialogs the screens show with their buttons,
 * and the sign-in again when the connection comes back; from the home screen as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class ErrorsDialogsTest {

    /**
     * Built anew for every test in start and released in stop, so no screen or dialog carries over
     * between tests.
     */
    private AppHarness h;

    @Before
    public void start() throws Exception {
        h = new AppHarness();
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void eachErrorCodeShowsItsDialogAndOkCloses() {
        // Each pair is {error code, title string id}; 0 marks a code that must open no screen
        // (99). Some codes share a title (6 and 30; 40, 41 and 43). Code 2 comes again after 99,
        // so the loop also checks that a known code still opens its screen after an unknown one.
        int[][] codes = {{2, R.string.str_dlg_title_general_error}, {4, R.string.str_dlg_title_network_error},
            {5, R.string.str_dlg_title_no_videos}, {6, R.string.str_dlg_title_no_content_results},
            {30, R.string.str_dlg_title_no_content_results}, {8, R.string.str_dlg_title_nmc_error},
            {24, R.string.str_dlg_title_no_search_results}, {29, R.string.str_dlg_title_no_search_results_browse},
            {31, R.string.str_dlg_title_upload_video_failed}, {32, R.string.str_dlg_title_upload_video_not_supported},
            {33, R.string.str_dlg_title_download_video_failed}, {37, R.string.str_dlg_title_action_failed},
            {40, R.string.str_dlg_title_auth_error}, {41, R.string.str_dlg_title_auth_error},
            {43, R.string.str_dlg_title_auth_error}, {42, R.string.str_dlg_title_auth}, {99, 0}, {2, R.string.str_dlg_title_general_error}};
        for (int[] c : codes) {
            // "Shelf" is the name passed with the error; code 5 puts it into its text, checked
            // below as "No videos found on Shelf".
            Navigator.showError(h.app, c[0], "Shelf");
            h.settle();
            if (c[1] == 0) {
                // an unknown code closes the screen at once
                assertTrue(h.current() instanceof TwonkyVideoHome);
                assertNull(h.dialog());
                continue;
            }
            // The code and h.opened go into the failure message, so a failing row of the table
            // names itself.
            assertTrue(c[0] + " " + h.opened, h.current() instanceof ErrorHandlerActivity);
            assertTrue(c[0] + " " + h.texts(), h.texts().contains(h.app.getString(c[1])));
            if (c[0] == 5) {
                assertTrue(h.texts().contains("No videos found on Shelf"));
            }
            // OK, or Offline on the sign-in dialog
            h.click(c[0] == 42 ? R.id.bt_dismiss : R.id.positiveButton);
            // Back at home with no dialog before the next code, so every code starts from the same
            // state.
            assertTrue(c[0] + " " + h.current(), h.current() instanceof TwonkyVideoHome);
            assertNull(h.dialog());
        }
    }

    @Test
    public void pickerWithoutWifiOffersItsSettings() {
        // the Wi-Fi dialog of the renderer picker, from the playback screen's beam button
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        // the first row of videos (a channel row's adapter is a RiverCursorAdapter)
        h.runUntil(() -> video(rows) != null && video(rows).getChildCount() > 0, "videos");
        h.touch(video(rows).getChildAt(0), 0);
        PlaybackScreen screen = h.runUntil(PlaybackScreen.class);
        WifiManager wifi = (WifiManager) h.app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off only after playback starts, so the beam button below meets the
        // picker's enable-Wi-Fi dialog.
        wifi.setWifiEnabled(false);
        // Wi-Fi settings: the user turns it on there and comes back to the renderers
        h.click(screen.findViewById(R.id.ibt_beam));
        h.runUntil(PickRenderer.class);
        assertTrue(h.texts().contains(h.app.getString(R.string.str_dlg_title_enable_wifi)));
        h.click(R.id.positiveButton);
        // The last entry of h.opened is the newest thing started; the dialog's positive button
        // must have opened the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, h.opened.get(h.opened.size() - 1));
        wifi.setWifiEnabled(true);
        // Wi-Fi is back on before the return, so the picker can list the network renderer "Living
        // Room TV".
        h.comeBack();
        h.runUntil(() -> h.texts().contains("Living Room TV"), "renderers");
    }

    /**
     * Returns the first home row whose adapter has items and is not a RiverCursorAdapter (a
     * channel row). It returns null while no row qualifies, so the runUntil above keeps polling.
     */
    private static AdapterView<?> video(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            AdapterView<?> r = rows.getChildAt(i).findViewById(R.id.included_river_row_home_screen);
            if (r.getAdapter() != null && r.getAdapter().getCount() > 0 && !(r.getAdapter() instanceof RiverCursorAdapter)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void signedInUserSignsInAgainWhenTheConnectionComesBack() {
        // Synchronized so the observer's adds and the test's reads share one lock on the list.
        List<Message> replies = java.util.Collections.synchronizedList(new ArrayList<>());
        // Keeps a copy of each notified Message, so arg2 can be read after the notifier is done
        // with the original.
        Observer o = (obs, m) -> replies.add(Message.obtain((Message) m));
        SearchManager2.getInstance().addObserver(o);
        try {
            // signed out: no sign-in when the connection comes back
            h.setNetwork(false, true);
            h.setNetwork(true, true);
            // The condition is true at once; it gives the harness a pass over pending work before
            // the count of replies is checked.
            h.runUntil(() -> true, "");
            assertEquals(0, replies.size());
            // Saving credentials with user id "11" makes the user signed in. The next reconnect
            // must then send a sign-in whose result bundle carries that id.
            CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
            h.setNetwork(false, true);
            h.setNetwork(true, true);
            h.runUntil(() -> !replies.isEmpty(), "sign-in reply");
            // arg2 of the first reply is the key to its result bundle in SearchManager2.
            assertEquals("11", SearchManager2.getInstance().getResultBundle(replies.get(0).arg2).getString("userId"));
        } finally {
            // Removed in finally so a failed assertion does not leave the observer on the
            // singleton for later tests.
            SearchManager2.getInstance().deleteObserver(o);
        }
    }
}
