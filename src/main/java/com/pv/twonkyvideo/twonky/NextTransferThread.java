/*
 * Tries to start the transfer at the head of the service queue. If start reports failure, the task
 * is removed and the runner is posted again so that the next head is tried. On success the task
 * stays queued. An empty queue broadcasts an Intent with the action queue empty instead.
 */
package com.pv.twonkyvideo.twonky;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

final class NextTransferThread extends Thread {
    final QueueRunner owner;

    NextTransferThread(final QueueRunner owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        Log.e("DownloadService", "running NextTransfer thread");
        if (!this.owner.service.transferQueue.isEmpty()) {
            final Iterator iterator = this.owner.service.transferQueue.iterator();
            if (iterator.hasNext()) {
                final TransferTask transfer = (TransferTask) iterator.next();
                final String msg = "going to start transfer: " + transfer.getTitle();
                if (!transfer.start()) {
                    Log.e("DownloadService", "startTransfer failed: removing task and processing next...");
                    final String msg2 = "removeFailedTransfer: " + transfer.getTitle();
                    this.owner.service.transferQueue.remove(transfer);
                    this.owner.service.handler.post(this.owner.service.nextTransferTask);
                }
            }
        } else {
            this.owner.service.sendBroadcast(new Intent("queue empty"));
        }
    }
}
