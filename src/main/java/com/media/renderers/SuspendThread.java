/*
 * Shuts down a RendererQueue's executor on a background thread without releasing the renderer. It
 * deactivates the queue, lets queued commands finish for up to 8 seconds, and logs the start and
 * end of the wait. The finally block sets the executor to null even on timeout or interruption, so
 * getExecutor has to build a new one.
 */
package com.media.renderers;

import android.util.Log;

import java.util.concurrent.TimeUnit;

final class SuspendThread extends Thread {
    final RendererQueue renderer;

    SuspendThread(RendererQueue renderer) {
        this.renderer = renderer;
    }

    @Override
    public final synchronized void run() {
        try {
            this.renderer.deactivateQueue();
            if (this.renderer.executor != null) {
                Log.w(RendererQueue.LOG_TAG,
                        "suspendExecutor: shutdown start[" + this.renderer.queueId + "]");
                this.renderer.executor.shutdown();
                this.renderer.executor.awaitTermination(8000L, TimeUnit.MILLISECONDS);
                Log.w(RendererQueue.LOG_TAG,
                        "suspendExecutor: shutdown stop[" + this.renderer.queueId + "]");
            }
        } catch (InterruptedException e) {
            Log.e(RendererQueue.LOG_TAG,
                    "suspendExecutor: shutdown wait interrupted: " + e.getMessage() + "["
                            + this.renderer.queueId
                            + "]");
        } finally {

            this.renderer.executor = null;

        }

    }
}
