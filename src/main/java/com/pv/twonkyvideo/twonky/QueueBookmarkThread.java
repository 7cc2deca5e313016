/*
 * Builds an UploadTask from the source id, folder path and destination bookmark, makes every
 * service listener an observer of it and appends it to the queue. Unlike the download path, it
 * makes no native calls and sends listeners no queue notice. With start set, it posts the runner
 * so that the head of the queue begins.
 */
package com.pv.twonkyvideo.twonky;

import java.util.Iterator;
import java.util.Observer;

final class QueueBookmarkThread extends Thread {
    final DownloadService service;
    final String destBookmark;
    final String sourceId;
    final String folderPath;
    final boolean start;

    QueueBookmarkThread(final DownloadService service, final String destBookmark, final String sourceId,
            final String folderPath, final boolean start) {
        super();
        this.service = service;
        this.destBookmark = destBookmark;
        this.sourceId = sourceId;
        this.folderPath = folderPath;
        this.start = start;
    }

    public final void run() {
        final String msg = "  destBookmark=" + this.destBookmark;
        final UploadTask transfer = new UploadTask(this.service);
        transfer.setSourceId(this.sourceId);
        transfer.folderPath = this.folderPath;
        transfer.setDestBookmark(this.destBookmark);
        Iterator iterator = this.service.listeners.iterator();
        while (iterator != null && iterator.hasNext()) {
            final Observer listener = (Observer) iterator.next();
            transfer.addObserver(listener);
        }
        final String msg2 = "Adding " + transfer.getTitle() + " to queue";
        this.service.transferQueue.add(transfer);
        if (this.start) {
            this.service.handler.post(this.service.nextTransferTask);
        }
    }
}
