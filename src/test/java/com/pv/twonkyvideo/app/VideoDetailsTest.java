/*
 * Opens the video details screen from the app's home and checks what it shows and what each
 * control does. Before each test, the media files are copied into two temporary folders. One is
 * served by the folder media server; the other holds the phone's videos, with names prefixed "My
 * ". After each test both are pointed back at their default folders. Helpers walk to a list, lay
 * it out, tap a row's details button and wait for the title. Effects on the cloud are read from
 * its catalog JSON, taken from a private field. The tests cover web, server and phone videos,
 * bookmarking, downloads, uploads, content reports and the bottom bar.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.stubs.host.FolderMediaStore;
import com.pv.stubs.nmc.FolderMediaServer;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.DownloadService;
import com.pv.twonkyvideo.twonky.TransferNotice;
import com.pv.twonkyvideo.twonky.TransferState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video details screen from the app's start on the stand-ins: details of web, server and
 * phone videos, play, bookmark, download, upload, report and the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class VideoDetailsTest {
    /**
     * Both folders are created in it and removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHarness h;
    /** The stand-in server's folder and the phone's videos folder. */
    File shared, phone;

    @Before
    public void start() throws Exception {
        // Made before the harness, so the servers read these folders from the start.
        shared = tmp.newFolder("Shared");
        phone = tmp.newFolder("Phone");
        // Copies each plain file of the media folder twice, once as served and once with the "My "
        // prefix for the phone.
        for (File f : new File("stubs/media").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(shared, f.getName()).toPath());
                Files.copy(f.toPath(), new File(phone, "My " + f.getName()).toPath());
            }
        }
        // a video of several transfer chunks
        Files.write(new File(shared, "Beach Walk.mp4").toPath(), new byte[20000], StandardOpenOption.APPEND);
        // Set before the harness is built, so the app finds these folders on start.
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
        // the stand-ins' folders as the other tests find them
        FolderMediaServer.setFolder(new File(System.getProperty(FolderMediaServer.FOLDER_PROPERTY, "stubs/media")));
        // The phone store's default comes from the system property, else the same media folder.
        FolderMediaStore.folder = new File(System.getProperty("media.stub.folder", "stubs/media"));
    }

    /** The list on screen once it has rows, laid out so each row is a child. */
    ListView list(int rows) {
        // Counts adapter rows minus footers, so a footer alone never meets the wanted number of
        // rows.
        h.runUntil(() -> {
            ListView l = h.current().findViewById(android.R.id.list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() - l.getFooterViewsCount() >= rows;
        }, rows + " rows");
        ListView l = h.current().findViewById(android.R.id.list);
        // A fixed 480 by 20000 measure and layout lets the list create a child view for each row
        // that fits. Without it, getChildAt may return null for rows not yet laid out.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 20000);
        return l;
    }

    /** Taps the details button of the list's row (counting rows that have one). */
    VideoDetailsScreen details(int row) {
        // Waits for at least row + 1 rows, enough for the wanted row to exist.
        ListView l = list(row + 1);
        for (int i = 0; i < l.getChildCount(); i++) {
            View b = l.getChildAt(i).findViewById(R.id.ibt_item_web_video_details);
            // The countdown only advances on rows with a visible details button. For row = 1, the
            // first such row takes row from 1 to 0; the second matches 0 and is clicked.
            if (b != null && b.getVisibility() == View.VISIBLE && row-- == 0) {
                h.click(b);
                break;
            }
        }
        // Either the error screen or loaded details ends the wait; the error case returns null.
        h.runUntil(() -> h.current() instanceof ErrorHandlerActivity
                || h.current() instanceof VideoDetailsScreen && text(R.id.list_video_title).length() > 0, "details");
        return h.current() instanceof VideoDetailsScreen ? (VideoDetailsScreen) h.current() : null;
    }

    /** Home, Popular (most viewed first), the details of a row. */
    VideoDetailsScreen webDetails(int row) {
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        // Row 1's topic on home opens the popular list.
        h.click(rows.getChildAt(1).findViewById(R.id.tv_row_topic_home_screen));
        return details(row);
    }

    /** My Collection, then row 0 (the phone's videos) or 1 (the stand-in server), a video's details. */
    VideoDetailsScreen collectionDetails(int source) {
        h.click(R.id.bt_navigation_bar_centre_right);
        h.runUntil(MyCollectionServersListScreen.class);
        // Row 0 is the phone's videos and row 1 the server; list(2) makes both exist.
        h.click(list(2).getChildAt(source));
        return details(0);
    }

    String text(int id) {
        return ((TextView) h.current().findViewById(id)).getText().toString();
    }

    /** The bottom bar's button. */
    View bar(int i) {
        return ((ViewGroup) h.current().findViewById(R.id.video_details_bottom_bar)).getChildAt(i);
    }

    String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString();
    }

    /** Whether a dialog with this text was shown. */
    boolean shown(String text) {
        // Looks through every dialog shown so far, not only the open one, so a progress dialog
        // that has already closed still counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<View> found = new java.util.ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Signs in as alice from the sign-in dialog, back to the details. */
    void signIn() {
        h.click(R.id.bt_sign_in);
        MyTwonkyScreen account = h.runUntil(MyTwonkyScreen.class);
        ((EditText) account.findViewById(R.id.etx_username)).setText("alice");
        ((EditText) account.findViewById(R.id.etx_password)).setText("secret");
        // Calls the sign-in handler directly with a null view, after filling in the two fields.
        account.onClickSignIn(null);
        h.runUntil(VideoDetailsScreen.class);
    }

    JSONObject catalog() {
        // The catalog object itself, not a copy, so edits to it here change what later requests to
        // the cloud see.
        return ReflectionHelpers.getField(h.cloud, "cat");
    }

    /** Runs until the error screen shows its dialog; returns its texts. */
    List<String> error() {
        // Waits for the error screen to show its dialog, then reads the dialog's texts in order.
        h.runUntil(() -> h.current() instanceof ErrorHandlerActivity && h.dialog() != null, "error dialog");
        return h.texts();
    }

    // ---- details and play

    @Test
    public void webVideoDetailsComeFromTheCloudAndPlay() {
        // Row 1 of the popular list. The texts at positions 3 to 9 are the title, category,
        // length, views, date, tags and description.
        VideoDetailsScreen s = webDetails(1);
        assertEquals(List.of("Cat sleeping", "Clips", "0:42", "1,500 views", "Jul 7, 2011", "Tags: cats     ",
                "A cat naps in the sun."), h.texts().subList(3, 10));
        ImageButton thumb = s.findViewById(R.id.ibt_play_video);
        // The thumbnail counts as loaded once its drawable is a bitmap.
        h.runUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, "thumbnail");

        // the player is started for this video (the playback screen is tested on its own)
        thumb.performClick();
        android.content.Intent play = shadowOf(h.app).getNextStartedActivity();
        assertEquals(PlaybackScreen.class.getName(), play.getComponent().getClassName());
        assertEquals("102", play.getStringExtra("com.pv.twonkyvideo.videoId"));
    }

    @Test
    public void detailsOfAVideoGoneFromTheCloudShowAnError() throws Exception {
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        h.click(rows.getChildAt(1).findViewById(R.id.tv_row_topic_home_screen));
        // Loads the rows first, then drops the second video from the catalog, so the details
        // request for row 1 finds nothing and the error dialog shows.
        list(2);
        catalog().getJSONArray("videos").remove(1);
        details(1);
        assertEquals(List.of("No results", "Nothing was found.", "OK"), error());
    }

    // ---- bookmark

    @Test
    public void bookmarkAsksToSignInThenFollowsTheCloudsFavourites() throws Exception {
        VideoDetailsScreen s = webDetails(1);
        // Bar button 0 is bookmark. Signed out, it asks to sign in first.
        h.click(bar(0));
        assertEquals("Sign in needed", h.texts().get(0));
        signIn();
        // the button follows the cloud once its answer is in
        BookmarkStatusHandler b = ReflectionHelpers.getField(s, "bookmarkHelper");
        // Waits until the bookmark helper's requests to the cloud are answered, so the button
        // shows the cloud's state before it is touched.
        h.runUntil(b::hasNoPendingRequests, "bookmark state");

        h.click(bar(0));
        h.runUntil(() -> ((TextView) bar(0)).getText().toString().equals("Bookmarked"), "bookmarked");
        JSONArray favs = catalog().getJSONArray("favourites");
        // The newest favourite is this video, id 102.
        assertEquals("102", favs.getJSONObject(favs.length() - 1).getString("itemId"));

        h.click(bar(0));
        h.runUntil(() -> ((TextView) bar(0)).getText().toString().equals("Bookmark"), "not bookmarked");
        // Removing the bookmark brings the favourites back down to one entry.
        assertEquals(1, catalog().getJSONArray("favourites").length());
    }

    // ---- download

    @Test
    public void downloadsAServerVideoWithProgressAndNotice() throws Exception {
        // Block count, free and available blocks of 1000 each, so the download finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        collectionDetails(1);
        // On a server video bar button 0 reads "Download file".
        assertEquals(List.of("Details: Shared", "More", "Back", "Beach Walk", "0:03:10", "Tags: none", "Download file"),
                h.texts().subList(0, 7));
        h.click(bar(0));
        // The saved file's name has the space replaced by an underscore.
        File target = new File(Environment.getExternalStorageDirectory(), "Beach_Walk.mp4");
        h.runUntil(() -> ShadowToast.getLatestToast() != null, "completion notice");
        assertTrue(toast(), toast().contains("Beach Walk"));
        // The progress dialog was shown and has closed by the time the notice appears.
        assertTrue(shown("Downloading"));
        assertNull(h.dialog());
        // The copy matches byte for byte, including the padding appended in start.
        assertArrayEquals(Files.readAllBytes(new File(shared, "Beach Walk.mp4").toPath()), Files.readAllBytes(target.toPath()));
        // Back, then another video: the closed screen hears no more, so the notice and the one
        // progress dialog are the new video's
        h.back();
        // Back on the server list, the details of its second row that has a details button.
        details(1);
        String name = text(R.id.list_video_title);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Cleared so that only this download's notices are counted.
        ShadowToast.reset();
        h.click(bar(0));
        h.runUntil(() -> ShadowToast.getLatestToast() != null, "second notice");
        h.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Downloaded " + name, toast());
        // Exactly one dialog is added for this download, the new video's progress dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size() - dialogs);
    }

    @Test
    public void cancelsADownload() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // a slow network: the transfer waits after its first chunk until go
        CountDownLatch go = new CountDownLatch(1);
        List<Object> notices = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Records each notice type. It blocks only on the first progress notice, when its index is
        // the list's last. For example, with two notices held and the first progress as the
        // second, indexOf is 1 = size - 1. Later progress notices fail that test, since the list
        // keeps growing.
        Observer slow = (task, notice) -> {
            notices.add(((TransferNotice) notice).getType());
            try {
                if (((TransferNotice) notice).getType() == TransferState.TRANSFER_PROGRESS
                        && notices.indexOf(TransferState.TRANSFER_PROGRESS) == notices.size() - 1) {
                    go.await(20, java.util.concurrent.TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        // Hands the observer to the download service through its binder: a Message with what 100
        // and the observer as its object.
        new Messenger(h.services.get(DownloadService.class).get().onBind(null)).send(Message.obtain(null, 100, slow));
        collectionDetails(1);
        h.click(bar(0));
        h.runUntil(() -> h.texts().contains("Cancel"), "progress dialog");
        // Cancel is pressed while the transfer is held after its first chunk.
        h.click(R.id.negativeButton);
        go.countDown();
        // The transfer reports its cancellation once released.
        h.runUntil(() -> notices.contains(TransferState.TRANSFER_CANCELLED), "cancelled");
        h.settle();
        assertNull(h.dialog());
        assertNull(ShadowToast.getLatestToast());
        // No dialog, no toast, and no file starting with "Beach" is left in storage.
        assertEquals(List.of(), List.of(Environment.getExternalStorageDirectory().list((d, n) -> n.startsWith("Beach"))));
    }

    @Test
    public void aDownloadThatFindsNoRoomFails() {
        // Zero free blocks, so the file cannot be created and the error screen shows the failure.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 0, 0, 0);
        collectionDetails(1);
        h.click(bar(0));
        assertEquals(List.of("Download failed", "Unable to create the file for Beach_Walk.", "OK"), error());
    }

    // ---- upload

    @Test
    public void uploadsAPhoneVideoToThePickedServer() throws Exception {
        collectionDetails(0);
        // Phone videos carry the "My " prefix from start.
        assertEquals(List.of("Details: Phone video", "More", "Back", "My Beach Walk"), h.texts().subList(0, 4));
        h.click(bar(0));
        h.runUntil(() -> h.texts().contains("Shared"), "server listed");
        assertEquals("UPLOAD MY BEACH WALK TO", h.texts().get(0));
        // The first child of the device list's first child is the first server, here the folder
        // server.
        h.click(((ViewGroup) ((ViewGroup) h.dialog().findViewById(R.id.hl_device_list)).getChildAt(0)).getChildAt(0));
        h.runUntil(() -> ShadowToast.getLatestToast() != null, "completion notice");
        assertTrue(toast(), toast().contains("Shared"));
        assertTrue(shown("Uploading"));
        // Waits until the uploaded file has content, then compares its length with the phone's
        // copy.
        h.runUntil(() -> new File(shared, "My Beach Walk.mp4").length() > 0, "uploaded " + List.of(shared.list()));
        assertEquals(new File(phone, "My Beach Walk.mp4").length(), new File(shared, "My Beach Walk.mp4").length());
    }

    @Test
    public void uploadFindsNoServerOrARefusingOne() throws Exception {
        collectionDetails(0);
        // With no folder, no server is found and the upload reports that.
        FolderMediaServer.setFolder(null);
        h.click(bar(0));
        h.runUntil(() -> h.texts().contains("No media servers were found."), "no servers");
        h.click(R.id.positiveButton);

        // A read-only folder makes the server refuse the upload.
        Files.setPosixFilePermissions(shared.toPath(), PosixFilePermissions.fromString("r-xr-xr-x"));
        FolderMediaServer.setFolder(shared);
        h.click(bar(0));
        h.runUntil(() -> h.texts().contains("Shared"), "server listed");
        h.click(((ViewGroup) ((ViewGroup) h.dialog().findViewById(R.id.hl_device_list)).getChildAt(0)).getChildAt(0));
        assertEquals("Upload not supported", error().get(0));
        // Restores write access so the temporary folder can be deleted after the test.
        Files.setPosixFilePermissions(shared.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
    }

    // ---- report content

    @Test
    public void reportsContentWithReasonsAndType() throws Exception {
        webDetails(1);
        // Opens the report from the screen's options menu.
        shadowOf(h.current()).clickMenuItem(R.id.menu_report_content);
        h.settle();
        AlertDialog reasons = (AlertDialog) h.dialog();
        // Picks reason 4, then type 3 in the next dialog; the cloud records them as item 102, mask
        // 64 and type VIDEO.
        reasons.getListView().performItemClick(null, 4, 4);
        h.click(reasons.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog types = (AlertDialog) h.dialog();
        // Confirming the reasons opens a separate dialog for the type.
        assertNotSame(reasons, types);
        types.getListView().performItemClick(null, 3, 3);
        h.click(types.getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits until the cloud has recorded a flag.
        h.runUntil(() -> catalog().optJSONArray("flags").length() > 0, "flagged");
        JSONObject flag = catalog().getJSONArray("flags").getJSONObject(0);
        assertEquals("102 64 VIDEO", flag.getString("item") + " " + flag.getInt("mask") + " " + flag.getString("text"));
    }

    // ---- bottom bar: save as channel, share, more like this

    @Test
    public void aVideoShownFromAChannelsResultsSharesItsOwnLink() throws Exception {
        // ids that are no bookmark: the details come from the channel's results, not the cloud
        JSONArray videos = catalog().getJSONArray("videos");
        // Prefixing each id with "-" leaves them matching no bookmark, so the details are taken
        // from the channel's results.
        for (int i = 0; i < videos.length(); i++) {
            videos.getJSONObject(i).put("id", "-" + videos.getJSONObject(i).getString("id"));
        }
        ViewGroup rows = h.current().findViewById(R.id.included_rivers_widget_home_screen);
        // Touches the item tagged "201" in home row 0, which opens the featured channels list.
        h.touch(rows.getChildAt(0).findViewById(R.id.included_river_row_home_screen).findViewWithTag("201"), 0);
        h.runUntil(FeaturedChannelsListScreen.class);
        details(1);
        String name = text(R.id.list_video_title);
        h.click(bar(2));
        // The link handed to the share picker.
        String url = h.runUntil(ShareDialogActivity.class).getIntent().getStringExtra("com.pv.twonkyvideo.url");
        String stream = null;
        // Finds the video shown by its name and takes its stream path from the catalog.
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("name").equals(name)) {
                stream = videos.getJSONObject(i).getString("stream");
            }
        }
        // The shared link must end with that video's own stream path.
        assertTrue(name + " " + url, stream != null && url.endsWith(stream));
    }

    @Test
    public void savesAsChannelSharesAndShowsMoreLikeThis() throws Exception {
        webDetails(1);
        // Bar button 1 is save as channel. Signed out, it asks to sign in, then a second touch
        // opens the naming dialog.
        h.click(bar(1));
        signIn();
        h.click(bar(1));
        // The channel name is prefilled with the video's title.
        assertEquals("Cat sleeping", ((EditText) h.dialog().findViewById(R.id.etx_channel_name)).getText().toString());
        h.click(R.id.positiveButton);
        // After saving, a dialog with "Yes" offers to open the channel; accepting leads to the
        // channels screen.
        h.runUntil(() -> h.texts().contains("Yes"), "go to channel");
        JSONArray channels = catalog().getJSONArray("channels");
        // The newest channel in the catalog carries the saved name.
        assertEquals("Cat sleeping", channels.getJSONObject(channels.length() - 1).getString("name"));
        h.click(R.id.positiveButton);
        h.runUntil(MyChannels.class);
        h.back();

        h.runUntil(VideoDetailsScreen.class);
        h.click(bar(2));
        ShareDialogActivity share = h.runUntil(ShareDialogActivity.class);
        // The shared link is the video's file on the server, 102.mp4.
        assertTrue(share.getIntent().getStringExtra("com.pv.twonkyvideo.url").endsWith("/files/102.mp4"));
        h.back();

        h.runUntil(VideoDetailsScreen.class);
        // Bar button 3 opens videos like this one; list(2) waits for two rows.
        h.click(bar(3));
        h.runUntil(RelatedVideoListScreen.class);
        list(2);
        assertTrue(h.texts().toString(), h.texts().containsAll(List.of("Cats at play", "Cats and dogs")));
    }
}
