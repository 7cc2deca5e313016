/*
 * Worker loop run by each pool thread. It waits on the shared request stack until a request is
 * pushed, then pops the newest one under the stack's lock. It loads and caches that request's
 * bitmap and posts message 3 to the cache's handler when matchesTag holds.
 */
package com.pv.twonkyvideo.common;

import android.graphics.Bitmap;
import android.os.Message;

final class ImageWorker implements Runnable {
    final ImageCache imageCache;

    ImageWorker(final ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public final void run() {
        try {
            for (;;) {
                for (;;) {
                    if (imageCache.requestStack.empty()) {
                        synchronized (imageCache.requestStack) {
                            if (imageCache.requestStack.empty()) {
                                imageCache.requestStack.wait();
                            }
                        }
                    } else {
                        final ImageAction imageAction;
                        synchronized (imageCache.requestStack) {
                            // Another worker may have taken the last request since the unlocked
                            // check, so emptiness is checked again under the lock.
                            if (imageCache.requestStack.empty()) {
                                continue;
                            }
                            imageAction = (ImageAction) imageCache.requestStack.pop();
                        }
                        final Bitmap bitmap = imageCache.fetchBitmap2(imageAction.getKey());
                        imageCache.putBitmap(imageAction.getKey(), bitmap);
                        if (imageAction.matchesTag()) {
                            imageCache.handler.sendMessage(Message.obtain(imageCache.handler, 3, 0, 0, imageAction));
                        }
                    }
                    // The loop ends on interruption, either here between requests or through
                    // InterruptedException while waiting.
                    if (Thread.interrupted()) {
                        return;
                    }
                }
            }
        } catch (final InterruptedException e) {
            return;
        }
    }
}
