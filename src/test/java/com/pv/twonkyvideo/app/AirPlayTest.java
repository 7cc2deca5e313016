/*
 * Tests renderer devices found over mDNS in the playback screen's renderer picker. setUp borrows
 * PlaybackScreenTest's harness and helpers, serves clips of the lengths in LENGTHS, opens the
 * playback screen and starts an AirPlayDevice named Kitchen TV. Each test joins a Wi-Fi network
 * through wifi, which sets the shadowed connection info and sends a connectivity broadcast, then
 * opens the picker with ibt_beam and waits for the device's row. tearDown makes the device leave
 * and then joins a network with address 0.0.0.0.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.pv.stubs.airplay.AirPlayDevice;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.RendererSession;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Apple devices found over mDNS (a stand-in Apple TV on 127.0.0.1) in the renderer picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class AirPlayTest {
    /**
     * Each test instance has its own PlaybackScreenTest, and setUp runs its setUp, so h, click,
     * run, text and open all work on that test's harness and screen.
     */
    PlaybackScreenTest p = new PlaybackScreenTest();
    AppHarness h;
    AirPlayDevice tv;
    /** The lengths (s) of videos 101, 102, ..: the home row starts with 104, then 102. */
    static final int[] LENGTHS = {47, 12, 20, 34, 25};

    @Before
    public void setUp() throws Exception {
        p.setUp();
        h = p.h;
        // The clips are served before open, so the screen loads this catalog.
        h.streams(LENGTHS);
        p.open();
        tv = new AirPlayDevice("Kitchen TV", "AA:BB:CC:DD:EE:FF");
    }

    @After
    public void tearDown() throws Exception {
        // tv is null when a test has already made the device leave, so leave runs only once.
        if (tv != null) tv.leave();
        // a network without an address: the app drops its devices and finds none (for later tests)
        wifi("00:00:00:00:00:00", "0.0.0.0");
        p.tearDown();
    }

    /** The phone joins Wi-Fi network bssid, on 127.0.0.1. */
    void wifi(String bssid) throws Exception {
        wifi(bssid, "127.0.0.1");
    }

    void wifi(String bssid, String ip) throws Exception {
        WifiManager wm = (WifiManager) h.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setBSSID(bssid);
        shadowOf(wi).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wm).setConnectionInfo(wi);
        ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast carries the Wi-Fi NetworkInfo as ConnectivityManager reports it now, and
        // settle lets the receiver react.
        h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        h.settle();
    }

    static int length(String id) {
        // Gives milliseconds: "102" gives index 1, 12 s, 12000. Ids outside 101..105 fail with an
        // array index exception.
        return LENGTHS[Integer.parseInt(id) - 101] * 1000;
    }

    int listed() {
        // Counts exact "Kitchen TV" texts in front, so a device listed twice shows as 2.
        return Collections.frequency(h.texts(), "Kitchen TV");
    }

    /** The Kitchen TV's row in the picker, or null. */
    View kitchen() {
        // A picker row is found by its tag, a RendererInfo whose name matches.
        for (View v : h.current().getWindow().getDecorView().getTouchables()) {
            if (v.getTag() instanceof RendererInfo && ((RendererInfo) v.getTag()).name.equals("Kitchen TV")) return v;
        }
        return null;
    }

    @Test
    public void listedOnceAndLeaves() throws Exception {
        wifi("00:00:00:00:00:02");
        p.click(R.id.ibt_beam);
        h.runUntil(() -> listed() > 0, "Kitchen TV listed");
        // Lets three more seconds of discovery pass, so a repeated answer would show as a second
        // row.
        p.run(3000);
        assertEquals(1, listed());
        tv.leave();
        // Cleared so tearDown does not make the device leave a second time.
        tv = null;
        h.runUntil(() -> listed() == 0, "Kitchen TV gone");
    }

    @Test
    public void beamsWithTheDevicesEvents() throws Exception {
        wifi("00:00:00:00:00:02");
        p.click(R.id.ibt_beam);
        h.runUntil(() -> listed() > 0, "Kitchen TV listed");
        h.click(kitchen());
        RendererSession s = p.screen.rendererSession;
        String first = s.getCurrentItemId();
        // Waits until the device reports playing and the session has played at least 2000 ms.
        h.runUntil(() -> "playing".equals(tv.state()) && s.isPlaying() && s.getPosition() >= 2000, "playing on the TV");
        // The third visible text names the renderer.
        assertEquals("to Kitchen TV", h.texts().get(2));
        // the TV's own remote: its events reach the screen
        tv.remote("paused");
        h.runUntil(s::isPaused, "paused");
        tv.remote("playing");
        h.runUntil(s::isPlaying, "playing again");
        // stopped: the next video goes to the TV, with its own length and never the ended one's
        assertEquals(length(first), s.getDuration());
        List<Integer> lengths = new ArrayList<>();
        tv.remote("stopped");
        // Records the duration each time the next item is playing on the device. It stops only
        // when that duration matches the new item's own length: if the next item is 102, it waits
        // for 12000.
        h.runUntil(() -> {
            boolean next = !first.equals(s.getCurrentItemId()) && "playing".equals(tv.state()) && s.isPlaying();
            if (next) lengths.add(s.getDuration());
            return next && s.getDuration() == length(s.getCurrentItemId());
        }, "next on the TV");
        // None of the recorded durations is the ended video's, for example 34000 when 104 played
        // first.
        assertFalse(lengths.contains(length(first)));
        // Video 102's 12 s, written as m:ss.
        h.runUntil(() -> p.text(R.id.video_preview_seekbar_duration).equals("0:12"), "its length shown");
        // an error: the screen says so
        String name = s.getCurrentItem().getVideoName();
        tv.remote("error");
        h.runUntil(() -> ShadowToast.shownToastCount() > 0, "error shown");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message);
        assertEquals("Content not supported: " + name, toast.getText().toString());
    }

    @Test
    public void wifiChangeRestartsDiscovery() throws Exception {
        wifi("00:00:00:00:00:02");
        p.click(R.id.ibt_beam);
        h.runUntil(() -> listed() > 0, "Kitchen TV listed");
        // The bookmark of the row as first found.
        String before = ((RendererInfo) kitchen().getTag()).bookmark;
        // another network: the device is dropped and found again
        wifi("00:00:00:00:00:03");
        // Found again means one row whose bookmark differs, a new entry rather than the old one
        // kept.
        h.runUntil(() -> listed() == 1 && !before.equals(((RendererInfo) kitchen().getTag()).bookmark), "found again");
    }
}
