/*
 * Drives the local media server through its jobs: start, restart and stop, a rescan, a shared
 * folder that follows the Wi-Fi network, a missing SD card and an unexpected process exit. setUp
 * clears the TmsManager singleton, writes five files to external storage, turns Wi-Fi off,
 * registers the Media provider, creates the service and adds a listener that records callbacks in
 * events. Tests start work through TmsManager or by sending intents, then call await, which feeds
 * queued intents to the service through pump and runs the main looper until a condition holds.
 * While await runs, System.exit throws a SecurityException that pump counts in exits, and tearDown
 * only shuts the server down when no such exit happened.
 */
package com.pv.TMS.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.pv.service.ServiceActions;
import com.pv.service.ShareSettingsHelper;
import com.pv.service.TmsMonitor;
import com.pv.twonkyvideo.twonky.TmsListener;
import com.pv.twonkyvideo.twonky.TmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The local media server jobs, through TmsManager, the service's intents and TmsMonitor. */
@RunWith(RobolectricTestRunner.class)
public class TwonkyMobileServiceTest {
    Application app;
    ServiceController<TwonkyMobileService> tms;
    /**
     * Listener callbacks in arrival order, as "started", "stopped" or "error " plus the message;
     * tests wait on its contents and its size.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Counts the service's calls to System.exit during pump; once it is non-zero, tearDown leaves
     * the already quit service alone.
     */
    int exits;
    /**
     * External storage directory: the five files from setUp are written here, and the expected
     * share strings name it.
     */
    File media;

    final TmsListener listener = new TmsListener() {
        public void onStarted() { events.add("started"); }
        public void onStopped() { events.add("stopped"); }
        public void onError(String s) { events.add("error " + s); }
    };

    /** Stands in for the media provider; counts the queries of the thumbnail extractor. */
    public static class Media extends ContentProvider {
        /**
         * Volatile, so the condition polled in await reads the latest count; tests set it back to
         * 0 between phases.
         */
        static volatile int queries;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            queries++;
            // An empty cursor with the requested columns, so the caller finds no rows.
            return new MatrixCursor(p);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resets TmsManager's static instance, so getOrCreateInstance below builds a new manager
        // for this test instead of returning one left by an earlier test.
        java.lang.reflect.Field f = TmsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        media = Environment.getExternalStorageDirectory();
        // Each file holds its own name as bytes; only the names and extensions matter to the
        // tests.
        for (String n : new String[] {"a clip.mp4", "b song.mp3", "c photo.jpg", "d notes.txt", "e clip.m4v"}) {
            Files.write(new File(media, n).toPath(), n.getBytes());
        }
        // Wi-Fi starts off; in that state startRestartStop expects the default share of the whole
        // media directory.
        wifi(null);
        Robolectric.setupContentProvider(Media.class, "media");
        // Only created here: start commands reach the service later, when pump replays the intents
        // the app sent.
        tms = Robolectric.buildService(TwonkyMobileService.class).create();
        TmsManager.getOrCreateInstance(app).addListener(listener);
    }

    @After
    public void tearDown() {
        // Only when the service did not quit by itself: stops the server process and destroys the
        // service, so no server keeps running after the test.
        if (exits == 0) {
            tms.get().server.stopProcess();
            tms.get().onDestroy();
        }
    }

    /** Sets the Wi-Fi network; null turns Wi-Fi off. */
    void wifi(String bssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is enabled exactly when a BSSID is given, and the connection info then reports
        // that BSSID.
        wm.setWifiEnabled(bssid != null);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Hands the service the intents sent to it, as the system would; its quit is trapped. */
    void pump() {
        Intent i;
        // Robolectric queues started-service intents instead of delivering them; this loop drains
        // every queued intent.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Only actions in the app's ServiceActions namespace are handed to the service; any
            // other intent is taken off the queue and dropped.
            if (i.getAction() != null && i.getAction().startsWith(app.getPackageName() + ".ServiceActions.")) {
                try {
                    tms.withIntent(i).startCommand(0, 1);
                } catch (SecurityException exit) {
                    exits++;
                }
            }
        }
    }

    void send(String action) {
        // setPackage makes the intent explicit to this app, so it lands in the queue that pump
        // reads.
        app.startService(new Intent(action).setPackage(app.getPackageName()));
    }

    void await(BooleanSupplier done) throws InterruptedException {
        SecurityManager old = System.getSecurityManager();
        // For the length of the wait every permission is allowed, but exit throws, so a quitting
        // service ends only its command and not the test JVM.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Checks the condition, then polls every 50 ms for up to 20 s; each round delivers
            // pending intents and runs queued main looper work, so broadcasts and listener
            // callbacks land before the next check.
            for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
                assertTrue("timed out; events " + events, System.currentTimeMillis() < end);
                pump();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Restored in finally, so a timeout assertion does not leave the exit trap in place.
            System.setSecurityManager(old);
        }
    }

    List<Intent> broadcasts(String action) {
        // Every broadcast sent with exactly this action, in the order sent.
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    void start() throws InterruptedException {
        TmsManager.getInstance().startTms();
        // Returns once the listener has reported the start.
        await(() -> events.contains("started"));
    }

    @Test
    public void startRestartStop() throws Exception {
        start();
        String data = app.getApplicationInfo().dataDir;
        // Starting unpacks the server binary, its ini file, web resources and a version file into
        // the app's data directory.
        for (String f : new String[] {"twonkymediaserver", "twonkymedia-server-default.ini", "resources/index.html",
                "resources/views/default.html", "tmsversion.txt"}) {
            assertTrue(f, new File(data, f).exists());
        }
        String url = broadcasts(ServiceActions.serverStarted(app)).get(0).getStringExtra("rpcUrl");
        // The port is whatever db.info holds after its first three characters; the rpcUrl must
        // point at that port on 127.0.0.1.
        String port = new String(Files.readAllBytes(new File(data, "db.info").toPath())).trim().substring(3);
        assertEquals("http://127.0.0.1:" + port + "/rpc/", url);
        assertEquals("+A|" + media, ShareSettingsHelper.getShareSettings(url));

        send(ServiceActions.restartTms(app));
        // A restart counts as done when a second serverStarted broadcast appears; that broadcast
        // carries startState "restarted".
        await(() -> broadcasts(ServiceActions.serverStarted(app)).size() == 2);
        assertEquals("Phone media server",
                broadcasts(ServiceActions.serverRestarting(app)).get(0).getStringExtra("friendlyname"));
        assertEquals("restarted", broadcasts(ServiceActions.serverStarted(app)).get(1).getStringExtra("startState"));
        // Reads the URL from the running server after the restart, then checks that the share
        // setting survived it.
        String url2 = tms.get().server.getUrl();
        assertEquals("+A|" + media, ShareSettingsHelper.getShareSettings(url2));

        TmsManager.getInstance().stopTms();
        // Waits for both the stopped event and the service's single exit; after the stop the share
        // settings lookup on the old URL returns null.
        await(() -> events.contains("stopped") && exits == 1);
        assertTrue(broadcasts(ServiceActions.serverStopped(app)).get(0).getBooleanExtra("stateChanged", false));
        assertNull(ShareSettingsHelper.getShareSettings(url2));
    }

    @Test
    public void rescanIsFollowedToItsEndAndPathsAreLookedUp() throws Exception {
        // Created before the server starts, so it is in place for the first scan; the
        // assertNotNull at the end keeps it referenced until then.
        TmsMonitor monitor = new TmsMonitor(app);
        start();
        String complete = ServiceActions.scanComplete(app);
        // The first scan after start must complete once, and the thumbnail extractor must query
        // the provider once.
        await(() -> broadcasts(complete).size() == 1 && Media.queries == 1);
        Media.queries = 0;
        // Asks for the scan status with rescan set, which runs a second full scan.
        app.startService(new Intent(ServiceActions.scanStatus(app)).putExtra("rescan", true).setPackage(app.getPackageName()));
        await(() -> broadcasts(complete).size() == 2 && Media.queries == 1);
        List<Intent> progress = broadcasts(ServiceActions.serverScanning(app));
        Intent last = progress.get(progress.size() - 1);
        // Two scanning broadcasts in all; the last video count is a single digit from 0 to 2,
        // since two video files were written.
        assertEquals(2, progress.size());
        assertTrue(last.getStringExtra("videos").matches("[012]"));
        // Ids map back to the written files' paths; id 5 has no path, though five files exist.
        assertEquals(new File(media, "a clip.mp4").getPath(), TmsMonitor.getPath("1"));
        assertEquals(new File(media, "c photo.jpg").getPath(), TmsMonitor.getPath("3"));
        assertEquals(new File(media, "e clip.m4v").getPath(), TmsMonitor.getPath("4"));
        assertNull(TmsMonitor.getPath("5"));
        assertNotNull(monitor);
    }

    @Test
    public void sharedFolderFollowsTheWifiNetwork() throws Exception {
        File home = new File(media, "home"), work = new File(media, "work");
        home.mkdir();
        work.mkdir();
        // Two folders, each saved with its own share string for its own BSSID.
        ShareSettingsHelper.saveSharePref(app, "00:00:00:00:00:01", "+A|" + home, true);
        ShareSettingsHelper.saveSharePref(app, "00:00:00:00:00:02", "+V|" + work, true);
        // Joins the first network before the start, so the server starts with that network's
        // share.
        wifi("00:00:00:00:00:01");
        start();
        String url = tms.get().server.getUrl();
        assertEquals("+A|" + home, ShareSettingsHelper.getShareSettings(url));
        String changed = ServiceActions.shareChanged(app);
        // Switches to the second network and then back to the first; each switch must send one
        // shareChanged broadcast with that network's contentdir and update the running server at
        // the same URL.
        for (String[] net : new String[][] {{"00:00:00:00:00:02", "+V|" + work}, {"00:00:00:00:00:01", "+A|" + home}}) {
            int before = broadcasts(changed).size();
            wifi(net[0]);
            // A connected Wi-Fi network info in a connectivity broadcast, as the system sends when
            // the network changes.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED)));
            await(() -> broadcasts(changed).size() == before + 1);
            assertEquals(net[1], broadcasts(changed).get(before).getStringExtra("contentdir"));
            assertEquals(net[1], ShareSettingsHelper.getShareSettings(url));
        }
    }

    @Test
    public void noSdCardIsReported() throws Exception {
        // External storage points at a folder that does not exist.
        ShadowEnvironment.setExternalStorageDirectory(new File(media, "missing").toPath());
        TmsManager.getInstance().startTms();
        // The only event must be the error, and the service must exit once.
        await(() -> events.size() == 1 && exits == 1);
        assertTrue(events.get(0), events.get(0).contains("No SD card"));
    }

    @Test
    public void unexpectedExitIsReported() throws Exception {
        start();
        String data = app.getApplicationInfo().dataDir;
        // The server writes its process id to mediaserver.pid in the data directory.
        long pid = Long.parseLong(new String(Files.readAllBytes(new File(data, "mediaserver.pid").toPath())).trim());
        ProcessHandle.of(pid).get().destroyForcibly();
        // After the kill, events holds "started" and then exactly one error, and the service has
        // quit once.
        await(() -> events.size() == 2 && exits == 1);
        assertEquals("error Media server error: twonkymediaserver stopped unexpectedly. Code=137", events.get(1));
    }
}
