/*
 * Creates the image worker threads one step below normal priority, so the scheduler favours
 * normal-priority threads over thumbnail loading.
 */
package com.pv.twonkyvideo.common;

import java.util.concurrent.ThreadFactory;

final class PriorityThreadFactory implements ThreadFactory {
    final ImageCache imageCache;

    PriorityThreadFactory(final ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public final Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    }
}
