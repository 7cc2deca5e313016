package com.pv.twonkyvideo.twonky;

import java.util.Iterator;

/**
 * Cancels and removes every task queued when it runs; a task added meanwhile stays queued. An
 * empty or uncreated queue does nothing and gives no callback.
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
            for (Iterator iterator = this.service.transferQueue.iterator(); iterator != null && iterator.hasNext(); ) {
                final TransferTask task = (TransferTask) iterator.next();
                task.cancel(false);
                this.service.transferQueue.remove(task);
            }
            if (this.callback != null) {
                this.callback.onCancelled();
            }
        }
    }
}
