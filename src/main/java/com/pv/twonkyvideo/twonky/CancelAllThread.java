package com.pv.twonkyvideo.twonky;

import java.util.Iterator;

/**
 * Cancels every queued task, then empties the queue. An empty or uncreated queue does nothing and
 * gives no callback.
 */
final class CancelAllThread extends Thread {
    final DownloadService service;
    final CancelCallback callback;

    CancelAllThread(final DownloadService service, final CancelCallback callback) {
        super();
        this.service = service;
        this.callback = callback;
    }

    public final void run() {
        if (this.service.transferQueue != null && !this.service.transferQueue.isEmpty()) {
            for (Iterator iterator = this.service.transferQueue.iterator(); iterator != null && iterator.hasNext(); ((TransferTask) iterator.next()).cancel(false)) {
            }
            this.service.transferQueue.clear();
            if (this.callback != null) {
                this.callback.onCancelled();
            }
        }
    }
}
