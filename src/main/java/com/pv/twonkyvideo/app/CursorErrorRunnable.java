/*
 * Runnable that VideosCursorObserver posts to the UI thread for cursor errors that it neither
 * skips nor finishes on; it prints the error's stack trace and logs two lines under the videos
 * screen's tag.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

final class CursorErrorRunnable implements Runnable {

    final VideosCursorObserver observer;
    final Throwable error;

    CursorErrorRunnable(VideosCursorObserver observer, Throwable error) {
        this.observer = observer;
        this.error = error;
    }

    @Override
    public final void run() {
        error.printStackTrace();
        Log.i(MyCollectionVideosListScreen.TAG, "run()");
        Log.e(MyCollectionVideosListScreen.TAG, "Error on updating cursor");
    }
}
