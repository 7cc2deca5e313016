/*
 * Runs the NmcService control point against FolderMediaServer, which serves a temporary folder as
 * one media server. shareFolder builds that folder (two clips, an image, an empty folder and a Sub
 * folder of 52 clips), waits for the server list and keeps the server's bookmark. Tests then
 * browse by setting a bookmark on a FilterTable, wait for the listener's ready count to rise and
 * read columns with column(), which polls until every row has its value. Browse bookmarks are the
 * server bookmark, a comma and a path such as "0" or "video/Empty".
 */
package com.pv.cp.cache;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.cp.NmcException;
import com.pv.cp.NmcService;
import com.pv.d.context.NmcServerContext;
import com.pv.d.context.Query;
import com.pv.d.table.FilterTable;
import com.pv.d.table.SummaryTable;
import com.pv.nmc.tm_nmc_ioctl;
import com.pv.stubs.nmc.FolderMediaServer;
import com.pv.stubs.nmc.ShadowDmsCp;
import com.pv.stubs.nmc.ShadowNmcCommon;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control point's jobs (start, server list, browse, search, rescan) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ControlPointTest {

    /**
     * A new folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bookmark of the single server; browse bookmarks start with it.
     */
    private String server;

    /** Records what a table tells its listeners. */
    static final class Events implements CursorListener {
        /**
         * Set by table callbacks and read by await's polling.
         */
        volatile int ready;
        volatile Throwable error;

        @Override
        public void onCursorReady(ImageCursor cursor) {
            ready++;
        }

        @Override
        public void onCursorError(ImageCursor cursor, Throwable ex) {
            error = ex;
        }
    }

    @Before
    public void shareFolder() throws Exception {
        File root = tmp.newFolder("Shared");
        // b.mp4 lasts 125 s and a.mp4 5 s; b.png shares b's base name and is served as b's icon.
        clip(new File(root, "b.mp4"), 125);
        Files.write(new File(root, "b.png").toPath(), new byte[] {1, 2, 3});
        clip(new File(root, "a.mp4"), 5);
        new File(root, "Empty").mkdir();
        new File(root, "Sub").mkdir();
        // Sub gets 52 clips, v00 beach to v51 beach, lasting 0 to 51 s.
        for (int i = 0; i < 52; i++)
            clip(new File(root, String.format("Sub/v%02d beach.mp4", i)), i);
        FolderMediaServer.setFolder(root);
        NmcService.getInstance();
        SummaryTable servers = NmcService.openItemContext();
        await(servers::isComplete);
        // Keeps the first server's bookmark and closes the list.
        server = row(servers, 0, "nmc:bookmark");
        servers.close();
    }

    /** A movie header of the given length, all the server reads of a video. */
    public static void clip(File f, int seconds) throws Exception {
        // A 116-byte moov box wrapping an mvhd box. By the MP4 mvhd layout, the ints after the
        // header are version and flags, creation and modification times, a timescale of 1 and the
        // duration, so the duration reads as seconds; 125 shows as 0:02:05. The remaining bytes
        // stay zero.
        ByteBuffer b = ByteBuffer.allocate(116).putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        Files.write(f.toPath(), b.putInt(0).putInt(0).putInt(0).putInt(1).putInt(seconds).array());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of running the main looper and sleeping 10 ms, about 30 s; the final
        // assert fails if the condition never held.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static String row(ImageCursor c, int position, String column) {
        // Null when the position is out of range, which the callers treat as not loaded.
        return c.moveToPosition(position) ? c.getStringByName(column) : null;
    }

    /** Waits until every row has loaded the column, and returns its values. */
    static List<String> column(ImageCursor c, String name) throws InterruptedException {
        List<String> values = new ArrayList<String>();
        // Rows may fill in later, so the values are collected again on each poll until none is
        // null.
        await(() -> {
            values.clear();
            for (int i = 0; i < c.getCount(); i++)
                values.add(row(c, i, name));
            return !values.contains(null);
        });
        return values;
    }

    private FilterTable browse(String bookmark, Events events) throws Exception {
        FilterTable table = new FilterTable(NmcService.itemFilter);
        table.addListener(events);
        table.setFilter(bookmark);
        return table;
    }

    @Test
    public void startsAndStopsTheControlPoint() throws Exception {
        // Destroys any running instance, so getInstance below starts a new control point; mode is
        // reset so the assertion proves this start set it.
        NmcService.destroy();
        ShadowDmsCp.mode = null;
        NmcService nmc = NmcService.getInstance();
        assertTrue(ShadowNmcCommon.running);
        assertEquals("Standalone", ShadowDmsCp.mode);
        assertEquals("TwonkyMedia-NMC DLNADOC/1.50 mobileview", ShadowDmsCp.userAgent);
        // A second getInstance returns the running instance.
        assertSame(nmc, NmcService.getInstance());
        NmcService.destroy();
        assertFalse(ShadowNmcCommon.running);
    }

    @Test
    public void listsServersAsTheyComeAndGo() throws Exception {
        SummaryTable table = NmcService.openItemContext();
        await(table::isComplete);
        assertEquals(1, table.getCount());
        assertEquals("Shared", row(table, 0, "friendlyName"));
        assertEquals("Server", row(table, 0, "ObjectType"));
        assertEquals(server, row(table, 0, "nmc:bookmark"));
        assertEquals("false", row(table, 0, "isLocalDevice"));
        assertEquals("false", row(table, 0, "isProxyServer"));

        // With no folder the server goes away and the open table drops its row; a new folder comes
        // back as a server named after the folder.
        FolderMediaServer.setFolder(null);
        await(() -> table.getCount() == 0);
        FolderMediaServer.setFolder(tmp.newFolder("Den"));
        await(() -> "Den".equals(row(table, 0, "friendlyName")));
        assertEquals(1, table.getCount());
    }

    @Test
    public void browsesRootFolderAndBackInWindows() throws Exception {
        Events events = new Events();
        // The root lists only a Videos entry.
        FilterTable table = browse(server + ",0", events);
        await(() -> events.ready == 1);
        assertEquals(List.of("Videos"), column(table, "Title"));

        table.setSearchText(server + ",video");
        await(() -> events.ready == 2);
        // The video level lists All Videos and the two folders before the clips a and b; b.png
        // does not appear.
        assertEquals(List.of("All Videos", "Empty", "Sub", "a", "b"), column(table, "Title"));
        assertEquals(List.of("Directory", "Directory", "Directory", "Video", "Video"), column(table, "ObjectType"));
        assertEquals("true", row(table, 1, "nmc:isDirectory"));
        assertEquals("0:02:05", row(table, 4, "Resource@Duration"));
        table.moveToPosition(4);
        // The icon URL of row 4 (b) serves b.png's three bytes.
        try (InputStream in = new URL(table.getItem().getResolvedUrl("nmc:icon", 72, 72)).openStream()) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
        String sub = row(table, 2, "nmc:bookmark");

        table.setSearchText(sub);
        await(() -> events.ready == 3);
        // column waits until all 52 rows of Sub have loaded; the last one, index 51, is v51 beach.
        assertEquals(52, column(table, "Title").size());
        assertEquals("v51 beach", row(table, 51, "Title"));
        // The parent's metadata arrives separately, after the rows.
        await(() -> table.getFilterModel().parentMetadata != null);
        assertEquals("Sub", table.getFilterModel().parentMetadata.getString("Title"));

        // Browsing back to the video level fires a fourth ready and shows its five rows again.
        table.setSearchText(server + ",video");
        await(() -> events.ready == 4);
        assertEquals(5, column(table, "Title").size());
        assertNull(events.error);
    }

    @Test
    public void searchesTitles() throws Exception {
        Events events = new Events();
        FilterTable table = browse(server + ",0", events);
        await(() -> events.ready == 1);
        // "V5" with contains matches v50 beach and v51 beach; the result is sorted by ObjectType
        // descending, then by Title.
        table.getFilterModel().search(server + ",video/all", new Query("dc:title", "contains", "V5"),
                new CompositeComparator("ObjectType", "-").thenBy("Title", "+"));
        await(() -> events.ready == 2 && table.getCount() == 2);
        assertEquals(List.of("v50 beach", "v51 beach"), column(table, "Title"));
    }

    @Test
    public void rescanShowsNewFiles() throws Exception {
        Events events = new Events();
        FilterTable table = browse(server + ",video", events);
        await(() -> events.ready == 1);
        assertEquals(5, column(table, "Title").size());
        File later = new File(tmp.getRoot(), "Shared/c.mp4");
        clip(later, 1);
        // After a new clip is added, a RESCAN ioctl makes the already open table grow to six rows,
        // with c last.
        new NmcServerContext().collectItemResources(tm_nmc_ioctl.RESCAN);
        await(() -> table.getCount() == 6);
        assertEquals("c", column(table, "Title").get(5));
    }

    @Test
    public void reportsUnknownBookmarksEmptyFoldersAndFailedSearches() throws Exception {
        // An unknown server and an empty folder each end in error 701; a search on genre ends in
        // error 402.
        Events unknown = new Events();
        browse("nosuchserver,0", unknown);
        Events empty = new Events();
        browse(server + ",video/Empty", empty);
        Events search = new Events();
        FilterTable table = browse(server + ",0", search);
        await(() -> search.ready == 1);
        table.getFilterModel().search(server + ",video/all", new Query("upnp:genre", "=", "Drama"), null);
        await(() -> unknown.error != null && empty.error != null && search.error != null);
        assertEquals(701, ((NmcException) unknown.error).getErrorCode());
        assertEquals(701, ((NmcException) empty.error).getErrorCode());
        assertEquals(402, ((NmcException) search.error).getErrorCode());
    }
}
