package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.DownloadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens within three touches of the start on a phone of 360 by 740 dp, drawn as the phone
 * draws them: each step is a touch on a control, and each control and text on the way has room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Fails on a shown control or text of the window in front that has no room, lies off the
     * window (a list's rows scroll) or breaks a word over two lines.
     */
    void usable() {
        h.settle();
        check(h.front(), h.front(), false);
    }

    static void check(View window, View v, boolean scrolls) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
        if (v.isClickable() || text.length() > 0) {
            String name = v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " \"" + text + "\"";
            int[] at = new int[2];
            v.getLocationInWindow(at);
            assertTrue(name + " has no room", v.getWidth() > 0 && v.getHeight() > 0);
            assertTrue(name + " is off the screen", scrolls || at[0] >= 0 && at[1] >= 0
                    && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
            Layout lines = v instanceof TextView ? ((TextView) v).getLayout() : null;
            for (int i = 1; lines != null && i < lines.getLineCount(); i++) {
                int start = lines.getLineStart(i);
                assertFalse(name + " breaks a word", Character.isLetter(lines.getText().charAt(start - 1))
                        && Character.isLetter(lines.getText().charAt(start)));
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            check(window, ((ViewGroup) v).getChildAt(i), scrolls || v instanceof AdapterView
                    || v instanceof ScrollView || v instanceof HorizontalScrollView);
        }
    }

    /** Checks the window in front, then touches the control at its middle as a finger does. */
    void tap(View control) {
        usable();
        h.touch(control, 0);
        // a list's row clicks once its pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        h.settle();
    }

    View row(int i) {
        return ((ViewGroup) h.current().findViewById(R.id.included_rivers_widget_home_screen)).getChildAt(i);
    }

    ListView list() {
        h.runUntil(() -> h.current().findViewById(android.R.id.list) instanceof ListView
                && ((ListView) h.current().findViewById(android.R.id.list)).getChildCount() > 1, "rows");
        h.settle();
        return h.current().findViewById(android.R.id.list);
    }

    @Test
    public void everyStepFromTheStartIsATouchOnAControlWithRoom() {
        h.bindable(DownloadService.class);
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
        h.runUntil(() -> ((AdapterView<?>) row(2).findViewById(R.id.included_river_row_home_screen)).getChildCount() > 0, "rows");
        // the top bar's settings button
        tap(h.current().findViewById(R.id.ibt_back));
        h.runUntil(TwonkyVideoSettings.class);
        tap(h.current().findViewById(R.id.ibt_back));
        // a row's topic opens its list, a list's row plays, and the beam button opens the picker
        h.runUntil(TwonkyVideoHome.class);
        tap(row(1).findViewById(R.id.tv_row_topic_home_screen));
        h.runUntil(PopularVideosListScreen.class);
        tap(list().getChildAt(0).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        h.runUntil(() -> h.texts().contains("Mountain bike ride"), "details");
        h.back();
        tap(list().getChildAt(0));
        h.runUntil(PlaybackScreen.class);
        tap(h.current().findViewById(R.id.ibt_beam));
        h.runUntil(() -> h.texts().contains("Living Room TV"), "renderers");
        usable();
        h.back();
        h.back();
        h.back();
        // the navigation bar: my collection's servers, and the account's sign-in dialog
        tap(h.runUntil(TwonkyVideoHome.class).findViewById(R.id.bt_navigation_bar_centre_right));
        h.runUntil(MyCollectionServersListScreen.class);
        list();
        tap(h.current().findViewById(R.id.ibt_back));
        tap(h.runUntil(TwonkyVideoHome.class).findViewById(R.id.bt_navigation_bar_right));
        assertEquals("Sign in needed", h.texts().get(0));
        tap(h.dialog().findViewById(R.id.bt_sign_in));
        h.runUntil(MyTwonkyScreen.class);
        usable();
        h.back();
        // Back on home asks to quit; No stays
        h.runUntil(TwonkyVideoHome.class);
        h.back();
        assertEquals("Quit", h.texts().get(0));
        tap(h.dialog().findViewById(R.id.negativeButton));
        assertNull(h.dialog());
    }
}
