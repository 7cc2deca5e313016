/*
 * Stops a RendererQueue's command executor off the calling thread and then releases its renderer.
 * It deactivates the queue, shuts the executor down so that already queued commands can finish,
 * and waits up to 8 seconds.
 */
package com.media.renderers;

import android.util.Log;

import java.util.concurrent.TimeUnit;

final class ShutdownThread extends Thread {
    final RendererQueue renderer;

    ShutdownThread(RendererQueue renderer) {
        this.renderer = renderer;
    }

    @Override
    public final synchronized void run() {
        try {
            this.renderer.deactivateQueue();
            if (this.renderer.executor != null) {
                this.renderer.executor.shutdown();
                this.renderer.executor.awaitTermination(8000L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Log.e(RendererQueue.LOG_TAG,
                    "shutdownExecutor, shutdown wait interrupted: " + e.getMessage() + "["
                            + this.renderer.queueId
                            + "]");
        } finally {

            // Whether the wait ends by completion, timeout or interruption, the executor is set to
            // null and the renderer is released, so later commands need a recreated executor.
            this.renderer.executor = null;
            if (this.renderer.renderer != null) {
                String msg =
                        "shutdownExecutor release " + this.renderer.renderer + "[" + this
                                .renderer.queueId
                                + "]";
                this.renderer.renderer.release();
            }

        }

    }
}
