/*
 * Runs off the main thread to turn a bookmark into a queued DownloadTask. It opens a native
 * context through tm_dms_cp_j and moves it to the bookmark. It then reads the item's protocol info
 * and size, works out the file extension and media type from them, fills a task from the
 * MetadataRecord and appends it to the service queue. If any step fails, every service listener
 * instead gets a TRANSFER_QUEUE_ERROR notice and nothing is queued. On success the listeners
 * become observers of the task and get a TRANSFER_QUEUE_ADDED notice, and startNow asks the
 * service to start the next transfer.
 */
package com.pv.twonkyvideo.twonky;

import android.text.TextUtils;
import android.util.Log;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonkyvideo.R;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.Iterator;
import java.util.Observer;

final class AddTransferThread extends Thread {
    final DownloadService service;
    final String bookmark;
    final MetadataRecord source;
    final int itemId;
    final String destFolder;
    final boolean startNow;

    AddTransferThread(final DownloadService service, final String bookmark, final MetadataRecord source,
            final int itemId, final String destFolder, final boolean startNow) {
        super();
        this.service = service;
        this.bookmark = bookmark;
        this.source = source;
        this.itemId = itemId;
        this.destFolder = destFolder;
        this.startNow = startNow;
    }

    public final void run() {
        // Out-parameter: the native call fills Value, which is read back below as the context
        // handle.
        final tm_int32_class_j downloadHandle = new tm_int32_class_j(0);
        int ret = tm_dms_cp_j.tm_dmscp_create_context_jni(downloadHandle);

        // A nonzero return code marks failure for each native call in this method.
        if (ret != 0) {
            Log.e("DownloadService", "Error creating context: " + ret);
            final String errMsg = this.service.getString(R.string.str_err_downloading);
            final TransferNotice notice = new TransferNotice(this.service, errMsg, TransferState.TRANSFER_QUEUE_ERROR);
            Iterator iterator = this.service.listeners.iterator();
            // The error notice goes out with a new DownloadTask that never enters the queue.
            final DownloadTask task = new DownloadTask(this.service);
            while (iterator != null && iterator.hasNext()) {
                final Observer listener = (Observer) iterator.next();
                final String msg = "notifying queueDownload listener: " + listener;
                listener.update(task, notice);
            }
        } else {
            final int handle = downloadHandle.Value;
            ret = tm_dms_cp_j.tm_dmscp_go_bookmark_jni(handle, this.bookmark);
            if (ret != 0) {
                Log.e("DownloadService", "Error going to bookmark: " + ret);
                final String errMsg = this.service.getString(R.string.str_err_downloading);
                final TransferNotice notice = new TransferNotice(this.service, errMsg, TransferState.TRANSFER_QUEUE_ERROR);
                Iterator iterator = this.service.listeners.iterator();
                final DownloadTask task = new DownloadTask(this.service);
                while (iterator != null && iterator.hasNext()) {
                    final Observer listener = (Observer) iterator.next();
                    final String msg = "notifying queueDownload listener: " + listener;
                    listener.update(task, notice);
                }
            } else {
                // getProtocolInfo returns null when extraction fails; isEmpty treats both null and
                // an empty string as failure.
                final String protocolInfo = DownloadService.getProtocolInfo(handle);
                if (TextUtils.isEmpty((CharSequence) protocolInfo)) {
                    Log.e("DownloadService", "queueDownload: Error extracting protocol info");
                    final String errMsg = this.service.getString(R.string.str_err_downloading);
                    final TransferNotice notice = new TransferNotice(this.service, errMsg, TransferState.TRANSFER_QUEUE_ERROR);
                    Iterator iterator = this.service.listeners.iterator();
                    final DownloadTask task = new DownloadTask(this.service);
                    while (iterator != null && iterator.hasNext()) {
                        final Observer listener = (Observer) iterator.next();
                        final String msg = "notifying queueDownload listener: " + listener;
                        listener.update(task, notice);
                    }
                } else {
                    final String msg2 = "protocol: " + protocolInfo;
                    final tm_string_class_j metaValue = new tm_string_class_j("");
                    // On failure the size is forced to "0", so the totalSize check below takes the
                    // error path.
                    ret = tm_dms_cp_j.tm_dmscp_extract_metadata_jni(handle, "Resource@Size", 0, 0, metaValue);
                    if (ret != 0) {
                        Log.e("DownloadService", "Error extracting size of item: " + ret);
                        metaValue.Value = "0";
                    }
                    // Value must parse as a decimal long; otherwise the Long constructor throws
                    // NumberFormatException.
                    final long totalSize = new Long(metaValue.Value).longValue();
                    // Zero and negative sizes are rejected, and so is a failed size lookup.
                    if (totalSize <= 0) {
                        Log.e("DownloadService", "totalSize is " + totalSize);
                        final String errMsg = this.service.getString(R.string.str_err_downloading);
                        final TransferNotice notice = new TransferNotice(this.service, errMsg, TransferState.TRANSFER_QUEUE_ERROR);
                        Iterator iterator = this.service.listeners.iterator();
                        final DownloadTask task = new DownloadTask(this.service);
                        while (iterator != null && iterator.hasNext()) {
                            final Observer listener = (Observer) iterator.next();
                            final String msg = "notifying queueDownload listener: " + (Object) listener;
                            listener.update(task, notice);
                        }
                    } else {
                        final String msg3 = "totalSize is " + totalSize;
                        final String fileName = this.source.getString("Title");
                        final String artist = this.source.getString("Artist");
                        // Protocol info has the form "protocol:network:mime-type:additional-info".
                        String extension = "";
                        if (protocolInfo != null && protocolInfo.length() > 0) {
                            final String protocolInfoLowerCase = protocolInfo.toLowerCase();
                            // 58 is the char code of ':', and the MIME type sits between the
                            // second and third colons. For example, http-get:*:video/mp4:extra has
                            // colons at 8, 10 and 20, which gives the substring video/mp4, and
                            // lookupMime turns that into .mp4.
                            int mimeBegin = protocolInfoLowerCase.indexOf(58);
                            if (mimeBegin != -1) {
                                mimeBegin = protocolInfoLowerCase.indexOf(58, mimeBegin + 1);
                            }
                            if (mimeBegin != -1) {
                                final int mimeEnd = protocolInfoLowerCase.indexOf(58, mimeBegin + 1);
                                // A missing third colon or an empty MIME field leaves the
                                // extension empty.
                                if (mimeEnd != -1 && mimeEnd > mimeBegin + 1) {
                                    extension = "." + DownloadService.lookupMime(protocolInfoLowerCase.substring(mimeBegin + 1, mimeEnd));
                                }
                            }
                        }
                        final String msg4 = "extractExtension returning: " + extension;
                        MediaType fileType = MediaType.UNKNOWN;
                        // Matching runs on the original protocol text, not the lowercased copy, so
                        // it is case-sensitive. music and audio take precedence over photo and
                        // image, and those take precedence over video.
                        if (protocolInfo.contains((CharSequence) "music") || protocolInfo.contains((CharSequence) "audio")) {
                            fileType = MediaType.MUSIC;
                        } else if (protocolInfo.contains((CharSequence) "photo") || protocolInfo.contains((CharSequence) "image")) {
                            fileType = MediaType.PHOTO;
                        } else if (protocolInfo.contains((CharSequence) "video")) {
                            fileType = MediaType.VIDEO;
                        }
                        if (MediaType.UNKNOWN == fileType) {
                            // When the protocol text has no match, the type comes from
                            // MediaType.fromCode applied to itemId.
                            fileType = MediaType.fromCode(this.itemId);
                        }
                        final String msg5 = "file type: " + fileType;
                        final DownloadTask task2 = new DownloadTask(this.service);
                        task2.setTitle(fileName);
                        task2.fileName = fileName;
                        task2.artist = artist;
                        task2.destFolder = this.destFolder;
                        // The record's nmc:icon bitmap is requested at 70 by 70.
                        task2.thumbnail = this.source.getBitmap("nmc:icon", 70, 70);
                        task2.extension = extension;
                        task2.mediaType = fileType;
                        // The native context opened above is handed to the task for its transfer.
                        task2.setContext(handle);
                        task2.totalBytes = totalSize;
                        task2.folderPath = this.source.getString("share");
                        // Must follow the fileName and destFolder assignments, because
                        // buildDownloadPath reads both from the task.
                        task2.setLocalPath(DownloadService.buildDownloadPath(task2));
                        // Listeners observe the task before it is queued, so they receive its
                        // updates once it runs.
                        Iterator iterator = this.service.listeners.iterator();
                        while (iterator != null && iterator.hasNext()) {
                            final Observer listener = (Observer) iterator.next();
                            task2.addObserver(listener);
                        }
                        final String msg6 = "Adding " + task2 + " to queue";
                        // transferQueue is a CopyOnWriteArrayList, so threads already iterating it
                        // keep their snapshot and do not see this task.
                        this.service.transferQueue.add(task2);
                        final TransferNotice notice2 = new TransferNotice(this.service, TransferState.TRANSFER_QUEUE_ADDED);
                        iterator = this.service.listeners.iterator();
                        while (iterator != null && iterator.hasNext()) {
                            final Observer listener;
                            final String msg7 = "notifying queueDownload listener: " + (Object) (listener = (Observer) iterator.next());
                            listener.update(task2, notice2);
                        }
                        if (this.startNow) {
                            // The runner is posted to the service handler, which starts a
                            // NextTransferThread for the head of the queue; without startNow the
                            // task waits for a later post.
                            this.service.handler.post(this.service.nextTransferTask);
                        }
                    }
                }
            }
        }
    }
}
