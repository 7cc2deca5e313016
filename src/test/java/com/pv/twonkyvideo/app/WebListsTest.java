package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pv.twonkyvideo.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Web video search and the video lists, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class WebListsTest {

    private AppHarness h;
    private TwonkyVideoHome home;

    @Before
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // the stand-in cloud's port is the app's setting: wait while another run on this machine holds it
        for (int i = 0; h == null; i++) {
            try {
                h = new AppHarness();
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        h.launch();
        home = h.runUntil(TwonkyVideoHome.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    /** Types text into the system search box the current screen opened and submits it. */
    private void submit(String text) throws Exception {
        Activity box = h.current();
        String target = box.getPackageManager().getActivityInfo(box.getComponentName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        Intent i = new Intent(Intent.ACTION_SEARCH).setComponent(new ComponentName(box,
                target.startsWith(".") ? box.getPackageName() + target : target))
                .putExtra(SearchManager.QUERY, text).putExtra(SearchManager.APP_DATA, box.getIntent().getExtras());
        box.startActivity(i);
        h.settle();
    }

    /** The list on screen (in the selected tab on the tabs screen) once it has rows. */
    private ListView list(int rows) {
        try {
            h.runUntil(() -> lv() != null && lv().getAdapter() != null && rows(lv()) >= rows, rows + " rows");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + h.texts() + (lv() == null ? "" : lv().getAdapter() + " " + lv().getAdapter().getCount()));
        }
        ListView l = lv();
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 20000);
        return l;
    }

    /** The list on screen, or on the tabs screen the list of the selected tab. */
    private ListView lv() {
        Activity a = h.current();
        View root = a == null ? null : a instanceof ActivityGroup
                ? ((ViewGroup) a.findViewById(R.id.tabcontent)).getChildAt(0) : a.getWindow().getDecorView();
        return root == null ? null : root.findViewById(android.R.id.list);
    }

    /** The list's screen. */
    private Activity screen() {
        return (Activity) lv().getContext();
    }

    private int rows(ListView l) {
        return l.getAdapter().getCount() - l.getFooterViewsCount() - l.getHeaderViewsCount();
    }

    private void dialogButton(int which) {
        h.click(((AlertDialog) h.dialog()).getButton(which));
    }

    private void addVideos(int n, String name) throws Exception {
        JSONArray videos = ((JSONObject) ReflectionHelpers.getField(h.cloud, "cat")).getJSONArray("videos");
        for (int i = 0; i < n; i++) {
            videos.put(new JSONObject(videos.getJSONObject(0).toString()).put("id", String.valueOf(600 + i))
                    .put("name", name + " " + i).put("views", String.valueOf(i)).put("rating", "1"));
        }
    }

    @Test
    public void webSearchTabsPagesAndNoResults() throws Exception {
        addVideos(30, "Kitten");
        h.click(R.id.bt_navigation_bar_left);
        assertTrue(h.current() instanceof WebSearchActivity);
        submit("kitten");
        SearchResultsTabScreen tabs = (SearchResultsTabScreen) h.current();
        ListView l = list(25);
        assertEquals(25, rows(l));
        assertTrue(h.texts().contains("Results for KITTEN"));
        // the footer loads the next page when the list reaches its end
        AbsListView.OnScrollListener s = ReflectionHelpers.getField(l, "mOnScrollListener");
        s.onScroll(l, 20, 6, l.getAdapter().getCount());
        h.runUntil(() -> rows(l) == 30, "second page");
        // most watched: the views order
        h.click(tabs.findViewById(R.id.tabs).findViewWithTag("4"));
        ListView l4 = list(25);
        System.out.println(h.texts());
        // no match: the dialog, search again opens the search box
        h.back();
        h.click(R.id.bt_navigation_bar_left);
        submit("zebra");
        h.runUntil(() -> h.dialog() != null, "no results dialog");
        assertTrue(h.texts().toString(), h.texts().contains(h.app.getString(R.string.str_dlg_no_search_results)));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        h.runUntil(TwonkyVideoHome.class);
    }
}
