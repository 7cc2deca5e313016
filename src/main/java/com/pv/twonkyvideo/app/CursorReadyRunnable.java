/*
 * Runs on the UI thread once VideosCursorObserver hears the cursor is ready, and tells the
 * screen's cursor adapter, if one exists, to redraw its list.
 */
package com.pv.twonkyvideo.app;

final class CursorReadyRunnable implements Runnable {

    final VideosCursorObserver observer;

    CursorReadyRunnable(VideosCursorObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        if (observer.screen.getCursorAdapter() != null) {
            observer.screen.getCursorAdapter().notifyDataSetChanged();
        }
    }
}
