package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.RendererSession;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The playback screen, reached from the home screen: play here, control, beam. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class PlaybackScreenTest {

    AppHarness h;
    PlaybackScreen screen;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
        String addr = h.app.getString(R.string.cfg_mf_default_server_addr);
        for (int i = 101; i <= 105; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(h.app, android.net.Uri.parse("http://" + addr + "/files/" + i + ".mp4")),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
    }

    @After
    public void tearDown() {
        h.stop();
        com.media.renderers.RendererManager.getInstance().release();
    }

    /** Launches the app and taps a video of the home screen's first row of videos. */
    PlaybackScreen open() {
        h.launch();
        TwonkyVideoHome home = h.runUntil(TwonkyVideoHome.class);
        ViewGroup rows = home.findViewById(R.id.included_rivers_widget_home_screen);
        h.runUntil(() -> video(rows) != null && video(rows).getChildCount() > 0, "home row of videos");
        AdapterView<?> row = video(rows);
        h.touch(row.getChildAt(0), 0);
        screen = h.runUntil(PlaybackScreen.class);
        SurfaceView surface = screen.findViewById(R.id.surface_video_view);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 320, 240);
        }
        h.settle();
        return screen;
    }

    /** The first home row of videos (a channel row's adapter is a RiverCursorAdapter). */
    static AdapterView<?> video(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            AdapterView<?> r = rows.getChildAt(i).findViewById(R.id.included_river_row_home_screen);
            if (r.getAdapter() != null && !(r.getAdapter() instanceof RiverCursorAdapter)) return r;
        }
        return null;
    }

    void run(int ms) {
        h.runUntil(new java.util.function.BooleanSupplier() {
            int left = ms / 100;
            public boolean getAsBoolean() { return left-- <= 0; }
        }, ms + " ms");
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void click(int id) {
        h.click(screen.findViewById(id));
    }

    /** Taps the video: the controls show. */
    void showControls() {
        h.touch(screen.findViewById(R.id.surface_video_view), 0);
        run(400);
        assertEquals(PlaybackState.PREVIEW, screen.displayState);
        assertEquals(View.VISIBLE, screen.previewControls.getVisibility());
    }

    /** The video view was shown again: the system gives it a surface. */
    void surface() {
        SurfaceView v = screen.findViewById(R.id.surface_video_view);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(v.getHolder());
            cb.surfaceChanged(v.getHolder(), 0, 320, 240);
        }
        h.settle();
    }

    /** Beams the current video: the beam button, then the renderer in the picker if it opens. */
    void beam() {
        click(R.id.ibt_beam);
        if (h.current() instanceof PickRenderer) {
            h.runUntil(() -> h.texts().contains("Living Room TV"), "renderer listed");
            // the phone's own renderer is not offered
            assertEquals(Arrays.asList("Beam " + screen.rendererSession.getCurrentItem().getVideoName() + " to",
                    "Living Room TV", "Cancel"), h.texts());
            for (View v : h.current().getWindow().getDecorView().getTouchables()) {
                if (v.getTag() instanceof RendererInfo) h.click(v);
            }
        }
        h.runUntil(() -> screen.rendererSession.isPlaying() && !screen.rendererSession.isSurfaceVisible(), "beaming");
    }

    /** The creek's strip of videos. */
    static AdapterView<?> creek(PlaybackScreen screen) {
        return (AdapterView<?>) ((ViewGroup) screen.findViewById(R.id.included_video_creek)).getChildAt(0);
    }

    /** The media player of one of the local session's renderers (defaultRenderer, twonkyRenderer). */
    android.media.MediaPlayer player(String renderer) {
        Object routing = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.rendererSession, "renderer"), "renderer");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(routing, renderer), "mediaPlayer");
    }

    /** Taps the creek's last video shown; returns its id. */
    String tapCreek() {
        AdapterView<?> strip = creek(screen);
        assertEquals(5, strip.getCount());
        View v = strip.getChildAt(strip.getChildCount() - 1);
        h.touch(v, 0);
        return (String) v.getTag();
    }

    @Test
    public void playsAListOnThePhone() {
        open();
        RendererSession s = screen.rendererSession;
        h.runUntil(s::isPlaying, "playing");
        // the cloud's http link was unravelled first
        assertTrue(h.services.containsKey(com.pv.luautil.LuaUtility.class));
        String first = s.getCurrentItemId();
        assertEquals("Playing " + s.getCurrentItem().getVideoName(), text(R.id.preview_topbar_playing_title));
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        showControls();
        String at = text(R.id.video_preview_seekbar_position);
        run(2000);
        assertEquals("0:20", text(R.id.video_preview_seekbar_duration));
        assertTrue(!text(R.id.video_preview_seekbar_position).equals(at));
        // the controls hide 8 s after the last touch
        run(8000);
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        showControls();
        click(R.id.bt_video_preview_playpause);
        assertTrue(s.isPaused());
        click(R.id.bt_video_preview_playpause);
        assertTrue(s.isPlaying());
        // mute silences the phone's player; the next tap gives back its full level
        h.clickText("Mute");
        assertEquals(0f, shadowOf(player("defaultRenderer")).getLeftVolume(), 0f);
        h.clickText("Mute");
        assertEquals(1f, shadowOf(player("defaultRenderer")).getLeftVolume(), 0f);
        // previous past 5 s restarts the video; next, then previous under 5 s, go back
        click(R.id.bt_video_preview_prev);
        assertEquals(first, s.getCurrentItemId());
        assertTrue(s.getPosition() < 1000);
        click(R.id.bt_video_preview_next);
        h.runUntil(s::isPlaying, "next playing");
        assertTrue(!first.equals(s.getCurrentItemId()));
        showControls();
        click(R.id.bt_video_preview_prev);
        h.runUntil(s::isPlaying, "previous playing");
        assertEquals(first, s.getCurrentItemId());
        showControls();
        h.touch(screen.seekBar, screen.seekBar.getWidth() / 4);
        run(1500);
        assertTrue(String.valueOf(s.getPosition()), s.getPosition() > 5000);
        // the end plays the next video
        h.touch(screen.seekBar, screen.seekBar.getWidth());
        h.runUntil(() -> !first.equals(s.getCurrentItemId()) && s.isPlaying(), "next at the end");
        // the creek lists the videos; a tap on one plays it
        showControls();
        String tapped = tapCreek();
        h.runUntil(() -> tapped.equals(s.getCurrentItemId()) && s.isPlaying(), "creek video playing");
        click(R.id.bt_video_preview_stop);
        assertTrue(s.isStopped());
        click(R.id.bt_video_preview_playpause);
        surface();
        h.runUntil(s::isPlaying, "playing again");
        // the details side shows the video's details and pauses it; back returns to the video
        click(R.id.included_bt_flipside);
        assertEquals(PlaybackState.DETAIL, screen.displayState);
        assertTrue(s.isPaused());
        assertTrue(h.texts().contains(s.getCurrentItem().getDetails().getDescription()));
        h.back();
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        assertTrue(s.isPlaying());
        // the end of the last video ends the list
        VideoList list = ReflectionHelpers.getField(s, "playlist");
        String last = list.getItem(list.size() - 1).getVideoId();
        while (!last.equals(s.getCurrentItemId())) {
            showControls();
            click(R.id.bt_video_preview_next);
            h.runUntil(s::isPlaying, "next playing");
        }
        showControls();
        h.touch(screen.seekBar, screen.seekBar.getWidth());
        h.runUntil(s::isStopped, "list ended");
        assertEquals(last, s.getCurrentItemId());
        assertEquals(PlaybackState.PREVIEW, screen.displayState);
        // Back leaves with the list's position, and the closed screen's loader hears no more results
        PlaylistLoader loader = screen.playlistLoader;
        h.back();
        assertEquals(16, shadowOf(screen).getResultCode());
        assertTrue(h.current() instanceof TwonkyVideoHome);
        int observers = SearchManager2.getInstance().countObservers();
        SearchManager2.getInstance().deleteObserver(loader);
        assertEquals(observers, SearchManager2.getInstance().countObservers());
    }

    @Test
    public void beamsToTheNetworkRenderer() throws Exception {
        h.streams(AirPlayTest.LENGTHS);
        open();
        RendererSession here = screen.rendererSession;
        h.runUntil(here::isPlaying, "playing");
        showControls();
        // the picker cancelled: the video plays on here
        click(R.id.ibt_beam);
        h.runUntil(() -> h.texts().contains("Living Room TV"), "renderer listed");
        h.back();
        h.runUntil(here::isPlaying, "playing here again");
        showControls();
        beam();
        RendererSession s = screen.rendererSession;
        String name = s.getCurrentItem().getVideoName();
        run(3000);
        assertEquals(Arrays.asList("Beaming " + name, "to Living Room TV"), h.texts().subList(1, 3));
        assertTrue(s.getPosition() >= 2000 && !text(R.id.video_preview_seekbar_position).isEmpty());
        showControls();
        click(R.id.ibt_volume);
        assertEquals(View.VISIBLE, screen.volumeBar.getVisibility());
        h.touch(screen.volumeBar, 0);
        h.settle();
        assertEquals(screen.volumeBar.getValue(), s.getBufferedPosition());
        // mute there sets the renderer's volume to 0; the next tap gives back the bar's level
        h.clickText("Mute");
        h.runUntil(() -> s.getBufferedPosition() == 0, "renderer muted");
        h.clickText("Mute");
        h.runUntil(() -> s.getBufferedPosition() == screen.volumeBar.getValue(), "renderer unmuted");
        // the end there: the renderer moves on to the next video, shown with its own length
        String first = s.getCurrentItemId();
        showControls();
        h.touch(screen.seekBar, screen.seekBar.getWidth());
        h.runUntil(() -> !first.equals(s.getCurrentItemId()) && s.isPlaying()
                && s.getDuration() == AirPlayTest.length(s.getCurrentItemId()), "the next video there");
        name = s.getCurrentItem().getVideoName();
        // stop there: back to the phone
        click(R.id.bt_video_preview_stop);
        assertTrue(screen.rendererSession.isSurfaceVisible());
        assertEquals("Playing " + name, text(R.id.preview_topbar_playing_title));
        // beam again; the renderer leaves
        beam();
        com.pv.stubs.nmc.NetworkRenderer.leave();
        h.runUntil(() -> h.dialog() != null, "renderer lost dialog");
        assertTrue(h.texts().contains("Device lost"));
        h.click(R.id.positiveButton);
        assertTrue(screen.rendererSession.isSurfaceVisible());
    }

    @Test
    public void detailsSideActionsAndErrors() {
        open();
        RendererSession s = screen.rendererSession;
        h.runUntil(s::isPlaying, "playing");
        // (the next video has related ones)
        showControls();
        click(R.id.bt_video_preview_next);
        h.runUntil(s::isPlaying, "playing");
        VideoItem item = s.getCurrentItem();
        click(R.id.included_bt_flipside);
        // bookmark, signed out: the sign-in dialog
        click(R.id.bt_bookmark);
        assertTrue(h.texts().contains("Sign in needed"));
        h.click(R.id.bt_dismiss);
        // share: the share picker with the video's link
        click(R.id.bt_share);
        assertTrue(h.current() instanceof ShareDialogActivity);
        assertEquals(item.getUriString(), h.current().getIntent().getStringExtra("com.pv.twonkyvideo.url"));
        h.back();
        // signed in: save the list as a channel under a name
        com.pv.twonkyvideo.common.CredentialStore.saveCredentialsWithUser("alice", "secret", "11", h.app);
        click(R.id.bt_save_as_channel);
        assertEquals(Arrays.asList("New channel", item.getVideoName(), "OK", "Cancel"), h.texts());
        ((TextView) h.dialog().findViewById(R.id.etx_channel_name)).setText("My cats");
        h.click(R.id.positiveButton);
        h.runUntil(() -> h.dialog() != null, "channel made");
        assertTrue(h.texts().contains("Channel created"));
        h.click(R.id.negativeButton);
        // more like this: the creek holds the related videos
        click(R.id.bt_more_videos);
        h.runUntil(() -> s.getSourceId() == 6, "related videos");
        // (the creek shows the others of its tag)
        assertEquals(2, creek(screen).getCount());
        // a tap on one of them that is not the session's current item plays it, under its title
        // the strip shows the current one at its left edge and the earlier ones off the screen: it moves to the first
        creek(screen).setSelection(0);
        run(400);
        View other = AppHarness.first(creek(screen), v -> v.getTag() instanceof String && !v.getTag().equals(s.getCurrentItemId()));
        h.touch(other, 0);
        h.runUntil(() -> other.getTag().equals(s.getCurrentItemId()) && s.isPlaying()
                && text(R.id.preview_topbar_playing_title).equals("Playing " + s.getCurrentItem().getVideoName()), "related video playing");
        // a renderer error: a video the phone cannot play progressively offers its download
        shadowOf(player("defaultRenderer")).invokeErrorListener(200, 0);
        h.settle();
        assertTrue(h.texts().contains("Download video"));
        h.click(R.id.negativeButton);
        // the picker with no renderer shows its dialog after 20 s, and goes on scanning
        com.pv.stubs.nmc.NetworkRenderer.leave();
        click(R.id.ibt_beam);
        PickRenderer picker = h.runUntil(PickRenderer.class);
        h.runUntil(() -> h.dialog() != null, "no renderer dialog");
        assertTrue(h.texts().contains("No devices"));
        assertTrue(picker.handler.hasMessages(2001));
    }

    @Test
    public void losingWifiWhilePlayingAServerListKeepsTheCreekAndReportsTheNetworkError() {
        // the stand-in server shares its default folder, whatever an earlier test shared
        com.pv.stubs.nmc.FolderMediaServer.setFolder(new java.io.File("stubs/media"));
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.click(R.id.bt_navigation_bar_centre_right);
        MyCollectionServersListScreen servers = h.runUntil(MyCollectionServersListScreen.class);
        h.runUntil(() -> MyCollectionTest.titles(servers).size() > 1, "servers");
        h.click(MyCollectionTest.row(servers, "media"));
        MyCollectionVideosListScreen list = h.runUntil(MyCollectionVideosListScreen.class);
        h.runUntil(() -> MyCollectionTest.titles(list).contains("City Night"), "server list");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        h.click(MyCollectionTest.row(list, "City Night"));
        screen = h.runUntil(PlaybackScreen.class);
        surface();
        AdapterView<?> creek = creek(screen);
        h.runUntil(() -> creek.getCount() == 2 && screen.rendererSession.isPlaying(), "creek and playing");
        // the receiver hands the creek no cursor: it keeps the list it shows
        h.setNetwork(false, true);
        assertEquals(2, creek.getCount());
        assertEquals("City Night", screen.rendererSession.getCurrentItem().getVideoName());
        assertEquals(screen, h.current());
        // the phone's renderer fails: with no network at all that is the network error
        shadowOf(player("twonkyRenderer")).invokeErrorListener(1, 0);
        h.runUntil(() -> h.dialog() != null, "network error dialog");
        assertTrue(h.texts().toString(), h.texts().contains(h.app.getString(R.string.str_dlg_network_error)));
    }

    @Test
    public void nowBeamingButtonOfAListScreenOpensThePlayback() {
        open();
        h.runUntil(screen.rendererSession::isPlaying, "playing");
        showControls();
        beam();
        h.back();
        h.runUntil(TwonkyVideoHome.class);
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        h.click(rows.getChildAt(1).findViewById(R.id.tv_row_topic_home_screen));
        h.runUntil(PopularVideosListScreen.class);
        View button = h.current().findViewById(R.id.top_bar_now_beaming_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        h.click(button);
        assertTrue(h.runUntil(PlaybackScreen.class).getIntent().getBooleanExtra("com.pv.twonkyvideo.beamingInBackground", false));
    }
}
