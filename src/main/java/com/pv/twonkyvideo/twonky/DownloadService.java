/*
 * An Android Service that holds an ordered queue of transfer tasks and starts them from the head
 * on background threads. queueDownload and queueUpload start minimum-priority threads that build a
 * task and append it. Posting nextTransferTask on the handler launches a NextTransferThread that
 * starts the head task. transferQueue and messenger are only created in onCreate, so queueing,
 * cancelling and binding all rely on it having run. Static helpers map between file extensions and
 * MIME types through extensionTable and build sanitized local paths.
 */
package com.pv.twonkyvideo.twonky;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.types.tm_string_class_j;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {
    private static String mimeAvi;
    private static String mimeAsf;
    private static String mimeMpeg;
    private static String mimeMpeg2;
    private static String mimeMp4;
    private static String mimeQuickTime;
    private static String mimeWmv;
    private static String mimeDvr;
    private static String mimeWtv;
    private static String mimeDlnaTts;
    private static String mimeXvid;
    private static String mimeFlv;
    private static String mimeMkv;
    private static String mime3gpp;
    private static String mimePyv;
    static String[] extensionTable;
    /**
     * A QueueRunner; each post to handler spawns one attempt to start the head of the queue.
     */
    final Runnable nextTransferTask;
    /**
     * Observers attached to every task that the queueing threads build, and the receivers of queue
     * notices.
     */
    final HashSet listeners;
    /**
     * Null until onCreate. It is a CopyOnWriteArrayList, so iterators on worker threads walk a
     * snapshot while tasks are added or removed.
     */
    CopyOnWriteArrayList transferQueue;
    private Messenger messenger;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that constructs the
     * service.
     */
    final Handler handler;

    static {
        DownloadService.mimeAvi = "video/x-msvideo";
        DownloadService.mimeAsf = "video/x-ms-asf";
        DownloadService.mimeMpeg = "video/mpeg";
        DownloadService.mimeMpeg2 = "video/mpeg2";
        DownloadService.mimeMp4 = "video/mp4";
        DownloadService.mimeQuickTime = "video/quicktime";
        DownloadService.mimeWmv = "video/x-ms-wmv";
        DownloadService.mimeDvr = "video/x-ms-dvr";
        DownloadService.mimeWtv = "video/x-ms-wtv";
        DownloadService.mimeDlnaTts = "video/vnd.dlna.mpeg-tts";
        DownloadService.mimeXvid = "video/x-xvid";
        DownloadService.mimeFlv = "video/flv";
        DownloadService.mimeMkv = "video/x-matroska";
        DownloadService.mime3gpp = "video/3gpp";
        DownloadService.mimePyv = "video/vnd.ms-playready.media.pyv";

        // Each group starts with "", followed by the MIME type and its file extensions.
        DownloadService.extensionTable = new String[] {
            "", DownloadService.mimeAvi, "avi", "divx",
            "", DownloadService.mimeMpeg, "mpg", "mpe", "m1v", "vob", "mts", "m2t", "m2p", "m2v", "mp2t", "mp2p", "mpg2", "mod",
            "", DownloadService.mimeMpeg2, "mpeg2", "mpeg", "vdr", "spts", "tp", "ts", "m2ts", "tts",
            "", DownloadService.mimeMp4, "mp4", "m4v",
            "", DownloadService.mimeQuickTime, "mov",
            "", DownloadService.mimeWmv, "wmv",
            "", DownloadService.mimeAsf, "asf",
            "", DownloadService.mimeDvr, "dvr-ms",
            "", DownloadService.mimeWtv, "wtv",
            "", DownloadService.mimeXvid, "xvid",
            "", DownloadService.mimeFlv, "flv",
            "", DownloadService.mimeMkv, "mkv",
            "", DownloadService.mime3gpp, "3gpp", "3gp",
            "", DownloadService.mimeDlnaTts, "mpg-tts", "dtcp",
            "", DownloadService.mimePyv, "pyv"
        };
    }

    public DownloadService() {
        super();
        this.nextTransferTask = (Runnable) new QueueRunner(this);
        this.listeners = new HashSet();
        this.transferQueue = null;
        this.messenger = null;
        this.handler = new Handler();
    }

    static void queueDownload(final DownloadService service, final MetadataRecord source, final String destFolder,
            final String bookmark, final int itemId, final boolean startNow) {
        final Thread addThread = new AddTransferThread(service, bookmark, source, itemId, destFolder, startNow);
        // Priority 1 equals Thread.MIN_PRIORITY; this method returns at once and the task is
        // queued later.
        addThread.setPriority(1);
        addThread.start();
    }

    static void queueUpload(final DownloadService service, final String sourceId, final String folderPath,
            final String destBookmark, final boolean start) {
        final Thread queueThread = new QueueBookmarkThread(service, destBookmark, sourceId, folderPath, start);
        queueThread.setPriority(1);
        queueThread.start();
    }

    public static String getMimeType(final String extension) {
        // Starts at index 2, the first slot that can hold an extension. On a match it walks back
        // to the nearest empty entry and returns the MIME type after it. For example, m4v walks
        // back past mp4 and video/mp4 and returns video/mp4. An unknown extension returns null.
        for (int i = 2; i < DownloadService.extensionTable.length; ++i) {
            if (DownloadService.extensionTable[i].contentEquals(extension)) {
                --i;
                while (i >= 0) {
                    if (DownloadService.extensionTable[i].length() == 0) {
                        return DownloadService.extensionTable[i + 1];
                    }
                    --i;
                }
                break;
            }
        }
        return null;
    }

    static String lookupMime(final String mimeType) {
        String extension = null;
        // Returns the entry after the first one equal to mimeType, which for a MIME type is its
        // first listed extension: video/mpeg gives mpg and video/3gpp gives 3gpp. The loop stops
        // one short of the end so that i + 1 stays in bounds; no match returns null.
        for (int i = 1; i < DownloadService.extensionTable.length - 1; ++i) {
            if (DownloadService.extensionTable[i].contentEquals(mimeType)) {
                extension = DownloadService.extensionTable[i + 1];
                break;
            }
        }
        return extension;
    }

    public void onCreate() {
        // Both objects are needed by onBind and by the queueing and cancelling threads.
        this.transferQueue = new CopyOnWriteArrayList();
        this.messenger = new Messenger(new IncomingHandler(this));
    }

    /**
     * Returns null, after logging, when the native protocol-info lookup fails.
     */
    public static String getProtocolInfo(final int downloadHandle) {
        final tm_string_class_j metadata = new tm_string_class_j("");
        String result = null;
        final int ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(downloadHandle, "Resource@ProtocolInfo", 0, 0, metadata);
        if (ret != 0) {
            Log.e("DownloadService", "Error extracting protocol info of item: " + ret);
        } else {
            final String protocol = "protocol: " + metadata.Value;
            result = metadata.Value;
        }
        return result;
    }

    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return 0;
    }

    /**
     * The name is sanitized and no extension is added. For example, destFolder /sdcard/Movies and
     * fileName My Clip.v2 give /sdcard/Movies/My_Clip_v2.
     */
    protected static String buildDownloadPath(final DownloadTask transfer) {
        final String fileName = sanitizeFileName(transfer.fileName);
        final String fullPath = String.valueOf(transfer.destFolder) + "/" + fileName;
        final String s = "download path: " + fullPath;
        return fullPath;
    }

    public void onDestroy() {
        super.onDestroy();
        // Each queued task is cancelled before the queue is emptied.
        for (Iterator iterator = this.transferQueue.iterator(); iterator != null && iterator.hasNext(); ((TransferTask) iterator.next()).cancel(false)) {
        }
        this.transferQueue.clear();
    }

    public IBinder onBind(final Intent intent) {
        return this.messenger.getBinder();
    }

    /**
     * Each reserved character, the dot included, becomes '_', so dots in a title do not survive;
     * AddTransferThread keeps the extension in its own field.
     */
    static String sanitizeFileName(String name) {
        final char[] reservedChars = {' ', '/', '\\', '?', '%', '*', ':', '|', '\"', '<', '>', '.', '#'};
        for (int i = 0; i < reservedChars.length; ++i) {
            name = name.replace(reservedChars[i], '_');
        }
        return name;
    }

    /**
     * Lets the queue go on with its next transfer.
     */
    final void doTransfer() {
        this.handler.post(this.nextTransferTask);
    }

    /**
     * Returns before anything is cancelled; the callback runs on the cancel thread, and only when
     * the queue was non-empty.
     */
    public final void cancelAll(final CancelCallback callback) {
        final Thread cancelThread = new CancelAllThread(this, callback);
        cancelThread.setPriority(1);
        cancelThread.start();
    }
}
