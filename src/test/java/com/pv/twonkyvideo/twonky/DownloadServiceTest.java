/*
 * Tests DownloadService through its Messenger. setUp writes two files into a temporary shared
 * folder served by FolderMediaServer, waits for NmcService's server list and keeps the first
 * server's bookmark. It then sets storage stats for external storage, binds the service and sends
 * message 100 with an observer that records each TransferNotice as "TYPE text". Downloads are
 * queued with message 102, carrying a MetadataRecord and its bookmark. Uploads use 105, carrying a
 * file path and a destination bookmark, and 110 resumes the queue. Tests then poll the recorded
 * notices with await.
 */
package com.pv.twonkyvideo.twonky;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.cp.NmcService;
import com.pv.d.table.FilterTable;
import com.pv.d.table.SummaryTable;
import com.pv.stubs.nmc.FolderMediaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Downloads from and uploads to the control point's stand-in server through DownloadService's messages. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * A fresh folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File shared, phone;
    String server;
    DownloadService service;
    Messenger messenger;
    /**
     * Guarded by its own lock, since notices may be added by the service's threads while the test
     * reads them through seen.
     */
    final List<String> notices = new ArrayList<>();
    final Observer observer = (task, notice) -> {
        TransferNotice n = (TransferNotice) notice;
        synchronized (notices) {
            notices.add(n.getType() + " " + n.getText());
        }
    };

    @Before
    public void setUp() throws Exception {
        shared = tmp.newFolder("Shared");
        byte[] clip = new byte[20000];
        // A nonzero last byte means a copy whose tail was left as zeros differs from the source.
        clip[19999] = 7;
        Files.write(new File(shared, "a.mp4").toPath(), clip);
        Files.write(new File(shared, "b.mp4").toPath(), new byte[100]);
        FolderMediaServer.setFolder(shared);
        NmcService.getInstance();
        SummaryTable servers = NmcService.openItemContext();
        await(servers::isComplete);
        servers.moveToPosition(0);
        server = servers.getStringByName("nmc:bookmark");
        phone = Environment.getExternalStorageDirectory();
        // Gives external storage free blocks, so a download has room to be written.
        ShadowStatFs.registerStats(phone, 1000, 1000, 1000);
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Passing null to onBind is enough here to obtain the service's Messenger binder.
        messenger = new Messenger(service.onBind(null));
        send(100, observer, new Bundle());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, idling the main looper each time; the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    void send(int what, Object obj, Bundle data) throws Exception {
        Message m = Message.obtain(null, what, obj);
        m.setData(data);
        messenger.send(m);
        // Idling runs the service's handler, so the message is handled before send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean seen(String notice) {
        synchronized (notices) {
            return notices.contains(notice);
        }
    }

    /** Queues the download of a video of the shared folder. */
    void download(String title, boolean start) throws Exception {
        FilterTable videos = new FilterTable(NmcService.itemFilter);
        videos.setFilter(server + ",video");
        // The title match below would miss rows whose metadata is not loaded yet, so it waits for
        // the third row's Title.
        await(() -> videos.getCount() == 3 && videos.moveToPosition(2) && videos.getStringByName("Title") != null);
        for (int i = 0; i < videos.getCount(); i++) {
            videos.moveToPosition(i);
            if (title.equals(videos.getStringByName("Title"))) {
                MetadataRecord item = videos.getItem();
                Bundle data = new Bundle();
                data.putString("bookmark", videos.getStringByName("nmc:bookmark"));
                // With false the transfer is queued but not started until message 110.
                data.putBoolean("startImmediately", start);
                send(102, item, data);
            }
        }
    }

    void upload(String path, String dest) throws Exception {
        Bundle data = new Bundle();
        data.putString("destserver_bookmark", dest);
        data.putBoolean("startImmediately", true);
        send(105, path, data);
    }

    @Test
    public void downloadsAVideoWhenTheQueueIsResumed() throws Exception {
        download("a", false);
        await(() -> seen("TRANSFER_QUEUE_ADDED "));
        // Resumes the queue holding the paused download.
        send(110, null, new Bundle());
        File target = new File(phone, "a.mp4");
        await(() -> seen("TRANSFER_COMPLETE " + target.getPath()));
        assertTrue(seen("TRANSFER_STARTED 20000"));
        assertTrue(seen("TRANSFER_PROGRESS 20000"));
        assertArrayEquals(Files.readAllBytes(new File(shared, "a.mp4").toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void uploadsAPhoneVideoAndReportsARefusal() throws Exception {
        File video = new File(phone, "phone_clip.mp4");
        Files.write(video.toPath(), new byte[10000]);
        upload(video.getPath(), server + ",video");
        File target = new File(shared, "phone_clip.mp4");
        // The notice alone is not enough; the file must also reach its full 10000 bytes.
        await(() -> seen("TRANSFER_COMPLETE ") && target.length() == 10000);
        assertTrue(seen("TRANSFER_STARTED 10000"));

        // a video is no folder to upload into
        upload(video.getPath(), server + ",video/b.mp4");
        await(() -> seen("TRANSFER_ERROR Error while uploading."));
    }

    @Test
    public void cancelsAllQueuedTransfers() throws Exception {
        download("a", false);
        download("b", false);
        await(() -> service.transferQueue.size() == 2);
        boolean[] called = new boolean[1];
        // The callback runs once cancelling is done; each of the two queued downloads then reports
        // TRANSFER_CANCELLED.
        service.cancelAll(() -> called[0] = true);
        await(() -> called[0]);
        assertTrue(service.transferQueue.isEmpty());
        assertEquals(2, notices.stream().filter(n -> n.startsWith("TRANSFER_CANCELLED")).count());
    }
}
