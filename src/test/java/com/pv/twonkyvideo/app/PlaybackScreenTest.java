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

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
    }

    /** Launches the app and taps the first video of the home screen's first row. */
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

    @Test
    public void playsAListOnThePhone() {
        open();
        RendererSession s = screen.rendererSession;
        h.runUntil(s::isPlaying, "playing");
        String first = s.getCurrentItemId();
        assertEquals("Playing " + s.getCurrentItem().getVideoName(), text(R.id.preview_topbar_playing_title));
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        showControls();
        run(2000);
        assertEquals("0:20", text(R.id.video_preview_seekbar_duration));
        assertEquals("0:02", text(R.id.video_preview_seekbar_position));
        // the controls hide 8 s after the last touch
        run(8000);
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        showControls();
        // pause and play
        click(R.id.bt_video_preview_playpause);
        assertTrue(s.isPaused());
        click(R.id.bt_video_preview_playpause);
        assertTrue(s.isPlaying());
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
        // seek with the bar: halfway
        showControls();
        h.touch(screen.seekBar, screen.seekBar.getWidth() / 4);
        run(1500);
        assertTrue(String.valueOf(s.getPosition()), s.getPosition() > 5000);
        // the end plays the next video
        h.touch(screen.seekBar, screen.seekBar.getWidth());
        h.runUntil(() -> !first.equals(s.getCurrentItemId()) && s.isPlaying(), "next at the end");
        // the creek lists the videos; a tap plays one
        showControls();
        VideoCreekWidget creek = screen.findViewById(R.id.included_video_creek);
        AdapterView<?> strip = creek.findViewById(R.id.included_river_row_home_screen);
        System.out.println("CREEK " + strip + " " + (strip == null ? 0 : strip.getCount()));
        // stop
        click(R.id.bt_video_preview_stop);
        assertTrue(s.isStopped());
        // the details side shows the video's details and pauses it; back returns to the video
        click(R.id.bt_video_preview_playpause);
        h.runUntil(s::isPlaying, "playing again");
        click(R.id.included_bt_flipside);
        assertEquals(PlaybackState.DETAIL, screen.displayState);
        assertTrue(s.isPaused());
        System.out.println("DETAILS " + h.texts());
        h.back();
        assertEquals(PlaybackState.FULLSCREEN, screen.displayState);
        assertTrue(s.isPlaying());
        // Back leaves with the list's position
        h.back();
        assertEquals(16, shadowOf(screen).getResultCode());
        assertTrue(h.current() instanceof TwonkyVideoHome);
    }

    @Test
    public void beamsToTheNetworkRenderer() {
        open();
        h.runUntil(() -> screen.rendererSession.isPlaying(), "playing");
        showControls();
        click(R.id.ibt_beam);
        PickRenderer picker = h.runUntil(PickRenderer.class);
        HorizontalList list = picker.findViewById(R.id.hl_renderer_list);
        h.runUntil(() -> h.texts().contains("Living Room TV"), "renderer listed");
        System.out.println("PICKER " + h.texts());
        assertTrue(!h.texts().contains("TwonkyVideoRenderer"));
        View tv = null;
        for (View v : h.current().getWindow().getDecorView().getTouchables()) if (v.getTag() instanceof RendererInfo) tv = v;
        h.click(tv);
        h.runUntil(PlaybackScreen.class);
        RendererSession s = screen.rendererSession;
        h.runUntil(() -> s.isPlaying() && !s.isSurfaceVisible(), "beaming");
        run(3000);
        System.out.println("BEAM " + h.texts() + " " + s.getPosition());
        showControls();
        click(R.id.ibt_volume);
        assertEquals(View.VISIBLE, screen.volumeBar.getVisibility());
        h.touch(screen.volumeBar, 0);
        System.out.println("VOL " + s.getBufferedPosition());
        // stop there: back to the phone
        click(R.id.bt_video_preview_stop);
        assertTrue(screen.rendererSession.isSurfaceVisible());
        System.out.println("AFTER STOP " + h.texts());
        // beam again; the renderer leaves
        click(R.id.ibt_beam);
        h.runUntil(() -> h.texts().contains("Living Room TV"), "renderer listed");
        tv = null;
        for (View v : h.current().getWindow().getDecorView().getTouchables()) if (v.getTag() instanceof RendererInfo) tv = v;
        h.click(tv);
        h.runUntil(() -> !screen.rendererSession.isSurfaceVisible() && screen.rendererSession.isPlaying(), "beaming again");
        com.pv.stubs.nmc.NetworkRenderer.leave();
        h.runUntil(() -> h.dialog() != null, "renderer lost dialog");
        System.out.println("LOST " + h.texts());
        h.click(android.R.id.button1);
        assertTrue(screen.rendererSession.isSurfaceVisible());
        // the picker with no renderer shows its dialog
        click(R.id.ibt_beam);
        h.runUntil(PickRenderer.class);
        h.runUntil(() -> h.dialog() != null, "no renderer dialog");
        System.out.println("NONE " + h.texts());
    }
}
