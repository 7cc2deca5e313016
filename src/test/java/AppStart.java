import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.AppHarness;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.app.TwonkyVideoHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a phone does (run: mvn -q test -Dtest=AppStart): the stand-ins, the launcher
 * intent, then the main looper until the home screen shows with its rows; prints each screen that
 * opened and the text the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness h = new AppHarness();
        try {
            h.launch();
            TwonkyVideoHome home = h.runUntil(TwonkyVideoHome.class);
            // each row shows the first items of its query
            ViewGroup rows = home.findViewById(R.id.included_rivers_widget_home_screen);
            h.runUntil(() -> {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if (((AdapterView<?>) rows.getChildAt(i).findViewById(R.id.included_river_row_home_screen)).getCount() == 0) {
                        return false;
                    }
                }
                return true;
            }, "home rows filled");
            System.out.println("Screens opened: " + String.join(" -> ", h.opened));
            System.out.println("Home screen shows:");
            for (String t : h.texts()) {
                System.out.println("  " + t);
            }
        } finally {
            h.stop();
        }
    }
}
