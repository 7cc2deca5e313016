/*
 * Drives RendererManager sessions the way the playback screen does and records what its
 * PlaybackCallback hears. setUp starts a local HttpServer: /watch redirects with 302 to an HLS
 * playlist, any .m3u8 path returns that playlist, and every other path gets 404. open builds a
 * session whose playlist comes from a MatrixCursor. settle and run advance the main looper and
 * drain the renderer's executor, so transport calls finish before the assertions. Private renderer
 * objects are reached by field name through ReflectionHelpers, so renaming those fields breaks
 * these tests. tearDown releases the RendererManager singleton and clears the static Wi-Fi lock,
 * so each test starts fresh.
 */
package com.pv.twonkyvideo.managers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.media.renderers.PCSLoaderService;
import com.media.renderers.PlayerState;
import com.media.renderers.RendererManager;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.luautil.LuaActions;
import com.pv.luautil.LuaUtility;
import com.pv.stubs.cloud.CloudServer;
import com.pv.stubs.nmc.FolderMediaServer;
import com.pv.stubs.nmc.NetworkRenderer;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.app.VideoList;
import com.pv.twonkyvideo.ui.PlaybackCallback;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playback engine as the playback screen drives it: a RendererManager session, its playlist,
 * transport calls and the callbacks it reports, on Android's MediaPlayer, the HLS player, the
 * stand-in network renderer and the embedded renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class PlaybackEngineTest {

    /** What the screen hears, in order. */
    final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer web;
    /**
     * Started only by the HLS test, where it supplies the master script to the Lua service.
     */
    final CloudServer cloud = new CloudServer(new File("stubs/cloud"));
    /**
     * Set after web.start, since the port is chosen by the system when bound to port 0.
     */
    String base;
    /**
     * Set by open; settle and player read the renderer behind it.
     */
    RendererSession session;
    SurfaceView surface;

    /**
     * Turns each callback into a string: sizes, status and error codes, PlayerState names, "next"
     * for a new URL and "end" for the end message. Tests check what heard contains and sometimes
     * the order.
     */
    final PlaybackCallback screen = new PlaybackCallback() {
        public void onProgressChanged(int w, int h) { heard.add("size:" + w + "x" + h); }
        public void onStatusChanged(String id, int code) { heard.add("status:" + code); }
        public void onEnabledChanged(boolean ready) { }
        public void onErrorReported(int code, String msg) { heard.add("error:" + code); }
        public void onRendererSelected2(PlayerState state) { heard.add(state.name()); }
        public void onTitleChanged(String id) { }
        public void onUrlReceived(String id) { heard.add("next"); }
        public void onMessageReceived(String id) { heard.add("end"); }
    };

    @Before
    public void setUp() throws Exception {
        // the stream host: an HLS playlist, a link that redirects to it, nothing else
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            String p = x.getRequestURI().getPath();
            // Two segments of 4.0 and 2.5 seconds, 6500 ms in all, which the HLS test expects as
            // the duration.
            byte[] body = "#EXTM3U\n#EXTINF:4.0,\na.ts\n#EXTINF:2.5,\nb.ts\n#EXT-X-ENDLIST\n".getBytes();
            // base is set once the server has started, before any request arrives, so the redirect
            // target is complete.
            if (p.equals("/watch")) x.getResponseHeaders().set("Location", base + "/live/x.m3u8");
            // A length of -1 tells HttpServer that no body follows, which fits the 302 and 404
            // answers.
            x.sendResponseHeaders(p.equals("/watch") ? 302 : p.endsWith(".m3u8") ? 200 : 404, p.endsWith(".m3u8") ? body.length : -1);
            if (p.endsWith(".m3u8")) x.getResponseBody().write(body);
            // Closing the exchange ends the response for every path.
            x.close();
        });
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
    }

    @After
    public void tearDown() {
        RendererManager.getInstance().release();
        // the Wi-Fi lock holder is static: the next test's app takes a lock of its own
        ReflectionHelpers.setStaticField(com.pv.wifilock.WifiLockManager.class, "lock", null);
        // Stops at once without waiting for open exchanges.
        web.stop(0);
        cloud.stop();
    }

    /** Opens a session on the renderer with a playlist of (id, url, mime) rows from one source. */
    RendererSession open(String renderer, int source, String... rows) {
        // Registering the listener first means events from the surface and playlist steps below
        // are heard.
        session = RendererManager.getInstance().getRenderer(renderer, "Renderer");
        session.registerListener(screen);
        surface = new SurfaceView(app);
        session.setSurface(surface);
        MatrixCursor c = new MatrixCursor(new String[] {"_id", "videoName", "streamUrl", "type"});
        // Rows are read three strings at a time as id, URL and MIME type, e.g. six strings give
        // two rows; each videoName is "Video " plus the id.
        for (int i = 0; i < rows.length; i += 3) c.addRow(new Object[] {rows[i], "Video " + rows[i], rows[i + 1], rows[i + 2]});
        session.playlist = new VideoList(c, source);
        return session;
    }

    /** The MediaPlayer of the local session's default renderer. */
    MediaPlayer player() {
        // The session's renderer holds a routing object whose defaultRenderer owns the
        // MediaPlayer.
        Object routing = ReflectionHelpers.getField(session.renderer, "renderer");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(routing, "defaultRenderer"), "mediaPlayer");
    }

    /** Runs the main looper and the renderer queue until both are quiet. */
    void settle() throws Exception {
        // Eight rounds, so work passed from the looper to the executor and back again has time to
        // settle.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            ExecutorService ex = session == null || session.renderer == null ? null : ReflectionHelpers.getField(session.renderer, "executor");
            // Waiting on an empty task lets tasks already queued on the renderer's executor
            // finish; a missing or shut-down executor is skipped.
            if (ex != null && !ex.isShutdown()) ex.submit(() -> { }).get();
        }
    }

    void run(Duration d) throws Exception {
        // Advancing the looper clock is what moves the shadow player's playback position forward.
        shadowOf(getMainLooper()).idleFor(d);
        settle();
    }

    /** The surface appears, as it does once the screen is laid out. */
    void showSurface() throws Exception {
        SurfaceHolder h = surface.getHolder();
        // The callbacks are copied, so a callback that registers or removes one while it runs does
        // not disturb the loop; every callback sees a 320x240 surface.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(h);
            cb.surfaceChanged(h, 0, 320, 240);
        }
        settle();
    }

    void media(String url, int ms) {
        // Registers a duration in ms with no preparation delay. The data source must match how the
        // player sets it: http URLs as Uri sources, paths as plain strings, or the shadow has no
        // info for it.
        ShadowMediaPlayer.addMediaInfo(url.startsWith("http") ? DataSource.toDataSource(app, android.net.Uri.parse(url))
                : DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    @Test
    public void playsLocallyOnMediaPlayerAndAdvancesToTheNextItem() throws Exception {
        media("/sdcard/a.mp4", 5000);
        media("/sdcard/b.mp4", 4000);
        open("localRenderer", 2, "1", "/sdcard/a.mp4", "video/mp4", "2", "/sdcard/b.mp4", "video/mp4");
        session.playVideo("1");
        settle();
        // The surface comes after playVideo, as it would once the screen is laid out.
        showSurface();
        MediaPlayer mp = player();
        assertTrue(heard.contains("PLAYING"));
        assertTrue(mp.isPlaying());
        run(Duration.ofSeconds(2));
        // This first call and settle refresh the position, so the asserted call below returns the
        // value after two seconds.
        session.getPosition();
        settle();
        assertEquals(5000, session.getDuration());
        assertEquals(2000, session.getPosition(), 100);

        session.pause();
        settle();
        assertTrue(session.isPaused());
        assertFalse(mp.isPlaying());
        session.resume();
        settle();
        assertTrue(mp.isPlaying());
        session.seek(4000);
        settle();
        assertEquals(4000, mp.getCurrentPosition(), 100);
        session.setRendererVolume(40);
        settle();
        // The volume is given in percent, so 40 becomes 0.4 on the player.
        assertEquals(0.4f, shadowOf(mp).getLeftVolume(), 0.001f);

        // the end of the clip plays the next item of the playlist
        heard.clear();
        // Playback stood at 4000 of 5000 ms, so two more seconds pass the end of the clip.
        run(Duration.ofSeconds(2));
        assertEquals(heard.toString(), 0, heard.indexOf("next"));
        assertTrue(heard.contains("COMPLETED"));
        assertEquals("2", session.getCurrentItemId());
        assertTrue(mp.isPlaying());
        session.stopPlayback();
        settle();
        assertTrue(session.isStopped());
        assertFalse(mp.isPlaying());
    }

    @Test
    public void reportsMediaPlayerErrors() throws Exception {
        media("/sdcard/a.mp4", 5000);
        open("localRenderer", 2, "1", "/sdcard/a.mp4", "video/mp4");
        session.playVideo("1");
        settle();
        showSurface();
        // a stream the player cannot open (HTTP 404) is a bad URL
        shadowOf(player()).invokeErrorListener(1, -1);
        settle();
        assertTrue(heard.contains("error:13"));
    }

    @Test
    public void beamsAServerVideoToTheNetworkRenderer() throws Exception {
        FolderMediaServer.setFolder(new File("stubs/media"));
        String item = serverItem("video/all/Beach Walk.mp4", false);
        // Server items carry no URL or MIME type; the bookmark alone identifies the video.
        open(NetworkRenderer.BOOKMARK, 1, item, null, null);
        session.playVideo(item);
        settle();
        assertTrue(heard.toString(), heard.contains("PLAYING"));
        run(Duration.ofSeconds(3));
        session.getPosition();
        settle();
        assertEquals(190000, session.getDuration());
        // The network renderer reports the position exactly, so no tolerance is used here.
        assertEquals(3000, session.getPosition());

        session.setRendererVolume(30);
        session.pause();
        settle();
        assertTrue(session.isPaused());
        run(Duration.ofSeconds(2));
        session.resume();
        settle();
        assertTrue(session.isPlaying());
        assertEquals(30, session.getBufferedPosition());
        session.seek(180000);
        settle();
        run(Duration.ofSeconds(1));
        session.getPosition();
        settle();
        // Seeking to 180000 ms and running one more second gives 181000.
        assertEquals(181000, session.getPosition());
        // a seek the renderer refuses is a failed control command
        session.seek(500000);
        settle();
        assertTrue(heard.contains("status:1008"));

        // the end of the video ends the one-item playlist
        heard.clear();
        session.playVideo(item);
        settle();
        // 200 seconds is more than the 190000 ms duration, so playback reaches the end.
        run(Duration.ofSeconds(200));
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("COMPLETED", "end")));

        session.playVideo(item);
        settle();
        session.stopPlayback();
        settle();
        assertTrue(session.isStopped());
        // the renderer leaves the network
        NetworkRenderer.leave();
        settle();
        assertTrue(heard.containsAll(Arrays.asList("status:1002", "error:22")));
    }

    @Test
    public void playsAServerVideoOnTheEmbeddedRenderer() throws Exception {
        FolderMediaServer.setFolder(new File("stubs/media"));
        String item = serverItem("video/all/City Night.mp4", false);
        open("localRenderer", 1, item, null, null);
        Object routing = ReflectionHelpers.getField(session.renderer, "renderer");
        // the embedded renderer shows up in the renderer list of the control point
        for (int i = 0; i < 100 && ReflectionHelpers.getField(routing, "remoteRenderer") == null; i++) settle();
        MediaPlayer mp = ReflectionHelpers.getField(ReflectionHelpers.getField(routing, "twonkyRenderer"), "mediaPlayer");
        // The duration is registered under the item's resource URL, which is the source the
        // embedded renderer's player opens.
        media(serverItem(item, true), 4000);
        session.playVideo(item);
        settle();
        showSurface();
        assertTrue(heard.toString(), heard.contains("PLAYING"));
        assertTrue(mp.isPlaying());
        session.pause();
        settle();
        assertTrue(heard.contains("PAUSED"));
        assertFalse(mp.isPlaying());
        session.resume();
        // Up to 30 one-second steps, stopping once both the completion and the end have been
        // heard.
        for (int i = 0; i < 30 && !heard.containsAll(Arrays.asList("COMPLETED", "end")); i++) run(Duration.ofSeconds(1));
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("COMPLETED", "end")));
    }

    /** Runs the next started service of this kind as the platform would. */
    <T extends android.app.IntentService> void runService(Class<T> type, String action) throws Exception {
        Intent i;
        // Skips started services until one of the given class with the given action is found.
        do {
            i = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(i.getComponent().getClassName()) || !action.equals(i.getAction()));
        T service = Robolectric.buildIntentService(type, i).create().get();
        // onHandleIntent is protected and normally runs on the IntentService worker thread;
        // calling it directly runs the work on the test thread before settle.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, i));
        settle();
    }

    @Test
    public void unravelsAnHttpStreamAndPlaysItsHlsPlaylistOnThePcsPlayer() throws Exception {
        // the cloud server holds the master script; the application started the Lua service and
        // the HLS player loader
        String addr = app.getString(R.string.cfg_mf_default_server_addr);
        // Same port derivation as the default server address used by the application.
        cloud.start(Integer.parseInt(addr.substring(addr.indexOf(':') + 1)));
        runService(LuaUtility.class, LuaActions.ACTION_INIT);
        runService(PCSLoaderService.class, "LoadPVPCS");
        // Item 1 goes through the redirect to the playlist; item 2 points at a path that answers
        // 404.
        open("localRenderer", 2, "1", base + "/watch", "application/x-mpegurl", "2", base + "/gone", "video/mp4");
        session.playVideo("1");
        settle();
        // the link is unravelled: no script matches, its redirect is followed
        runService(LuaUtility.class, LuaActions.ACTION_UNRAVEL);
        assertTrue(heard.toString(), heard.contains("PLAYING"));
        Object routing = ReflectionHelpers.getField(session.renderer, "renderer");
        assertNotNull(ReflectionHelpers.getField(routing, "pcsRenderer"));
        run(Duration.ofSeconds(2));
        session.getPosition();
        settle();
        // 4000 + 2500 ms from the playlist's two segments.
        assertEquals(6500, session.getDuration());
        assertEquals(2000, session.getPosition());
        // the end plays the next item, whose link leads nowhere: opening it fails
        run(Duration.ofSeconds(5));
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("COMPLETED", "next")));
        // The failure is registered before item 2 is unravelled and opened, so opening it throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, android.net.Uri.parse(base + "/gone")), new IOException("404"));
        runService(LuaUtility.class, LuaActions.ACTION_UNRAVEL);
        assertTrue(heard.toString(), heard.containsAll(Arrays.asList("ERROR", "status:1006")));
    }

    /** The bookmark of an item of the stand-in media server (url false) or its resource URL. */
    static String serverItem(String path, boolean url) {
        // The control point calls return values through holder objects; ctx receives the new
        // context's handle in Value.
        tm_int32_class_j ctx = new tm_int32_class_j(0);
        tm_dms_cp_j.tm_dmscp_create_context_jni(ctx);
        tm_string_class_j s = new tm_string_class_j("");
        if (url) {
            // Resource form: go to the bookmark and read the URI of its first resource.
            tm_dms_cp_j.tm_dmscp_go_bookmark_jni(ctx.Value, path);
            tm_dms_cp_j.tm_dmscp_extract_metadata_jni(ctx.Value, "Resource@URI", 0, 0, s);
        } else {
            // Bookmark form: take the bookmark of the entry at index 0 and append "," plus the
            // path.
            tm_dms_cp_j.tm_dmscp_go_index_jni(ctx.Value, 0);
            tm_dms_cp_j.tm_dmscp_get_bookmark_jni(ctx.Value, 0, s);
            s.Value += "," + path;
        }
        // The context is deleted on both paths before the value is returned.
        tm_dms_cp_j.tm_dmscp_delete_context_jni(ctx.Value);
        return s.Value;
    }
}
