/*
 * Handles message 3 from a worker on the handler's thread: it reads the loaded bitmap back from
 * the cache and sets it on the action's target view. Any other message is only logged.
 */
package com.pv.twonkyvideo.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ImageHandler extends Handler {
    final ImageCache imageCache;

    ImageHandler(final ImageCache imageCache) {
        this.imageCache = imageCache;
    }
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 3:
                final ImageAction imageAction = (ImageAction) msg.obj;
                final String key = imageAction.getKey();
                final Bitmap bitmap = imageCache.getCachedBitmap(key);
                // A bitmap already reclaimed from the soft cache leaves the view unchanged.
                if (bitmap != null) {
                    imageAction.getTarget().setImageBitmap(bitmap);
                }
                break;
            default:
                final String s = "another message";
                Log.w(ImageCache.TAG, s);
        }
    }
}
