package com.pv.twonkyvideo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import java.io.File;
import java.nio.file.Files;
import com.pv.stubs.nmc.FolderMediaServer;
import com.pv.stubs.host.FolderMediaStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class VideoDetailsTest {
    AppHarness h;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File shared, phone;

    @Before
    public void start() throws Exception {
        shared = tmp.newFolder("Shared");
        phone = tmp.newFolder("Phone");
        for (File f : new File("stubs/media").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(shared, f.getName()).toPath());
                Files.copy(f.toPath(), new File(phone, "My " + f.getName()).toPath());
            }
        }
        FolderMediaServer.setFolder(shared);
        FolderMediaStore.folder = phone;
        h = new AppHarness();
        h.bindable(DownloadService.class);
        h.launch();
        h.runUntil(TwonkyVideoHome.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    ListView list(int rows) {
        h.runUntil(() -> {
            ListView l = h.current().findViewById(android.R.id.list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() >= rows;
        }, rows + " rows");
        ListView l = h.current().findViewById(android.R.id.list);
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 20000);
        return l;
    }

    void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            h.settle();
        }
    }

    void show(String what) {
        System.out.println("### " + what + ": " + h.opened + " dialog=" + h.dialog() + " texts=" + h.texts());
    }

    View bar(int i) {
        return ((ViewGroup) h.current().findViewById(R.id.video_details_bottom_bar)).getChildAt(i);
    }

    @Test
    public void server() throws Exception {
        h.click(R.id.bt_navigation_bar_centre_right);
        h.runUntil(MyCollectionServersListScreen.class);
        ListView l = list(2);
        show("servers");
        for (int i = 0; i < l.getChildCount(); i++) System.out.println("### row " + i + " " + l.getChildAt(i).getTag());
        h.click(l.getChildAt(1));
        h.runUntil(MyCollectionVideosListScreen.class);
        l = list(2);
        show("folder");
        int row = -1;
        for (int i = 0; i < l.getChildCount(); i++) {
            View d = l.getChildAt(i).findViewById(R.id.ibt_item_web_video_details);
            System.out.println("### row " + i + " " + (d == null ? null : d.getVisibility()));
            if (d != null && d.getVisibility() == View.VISIBLE && row < 0) row = i;
        }
        h.click(l.getChildAt(row).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        idle();
        show("server details");
        h.click(bar(0));
        idle();
        show("download");
        idle(); idle();
        show("download2");
        System.out.println("### ext " + java.util.Arrays.toString(android.os.Environment.getExternalStorageDirectory().list()));
        h.back(); idle(); h.back(); idle(); h.back(); idle();
        show("phone back");
        h.click(R.id.bt_navigation_bar_centre_right);
        h.runUntil(MyCollectionServersListScreen.class);
        l = list(2);
        h.click(l.getChildAt(0));
        idle();
        show("phone");
        l = list(2);
        h.click(l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        idle();
        show("phone details");
        h.click(bar(0));
        idle();
        show("picker");
    }

    @Test
    public void web() throws Exception {
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        h.click(rows.getChildAt(1).findViewById(R.id.tv_row_topic_home_screen));
        ListView l = list(2);
        h.click(l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.ibt_item_web_video_details));
        h.runUntil(VideoDetailsScreen.class);
        idle();
        show("details");
        h.click(bar(0));
        show("bookmark signed out");
        h.click(R.id.bt_sign_in);
        idle();
        show("sign in");
        ((android.widget.EditText) h.current().findViewById(R.id.etx_username)).setText("alice");
        ((android.widget.EditText) h.current().findViewById(R.id.etx_password)).setText("secret");
        h.current().findViewById(R.id.sign_in_layout).findViewsWithText(new java.util.ArrayList<>(), "x", 0);
        ((MyTwonkyScreen) h.current()).onClickSignIn(null);
        idle();
        show("signed in");
        h.click(bar(0));
        idle();
        show("bookmarked");
        h.click(bar(0));
        idle();
        show("unbookmarked");
        System.out.println("### favs " + org.robolectric.util.ReflectionHelpers.getField(h.cloud, "cat").toString());
        h.click(bar(1));
        show("save as channel");
        h.click(R.id.positiveButton);
        idle();
        show("channel saved");
        h.click(R.id.positiveButton);
        idle();
        show("go to channel");
        h.back(); idle();
        show("back");
        h.click(bar(2));
        idle();
        show("share");
        h.back(); idle();
        h.click(bar(3));
        idle();
        show("more");
    }
}
