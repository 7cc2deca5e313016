/*
 * CursorListener for the videos screen's ImageCursor that sorts errors by their text. Image-load
 * failures are ignored, while a non-positive browse level or a failed bookmark jump finishes the
 * screen. Any other error is reported on the UI thread through CursorErrorRunnable, and ready
 * events post CursorReadyRunnable so the adapter refresh happens on the UI thread.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;

final class VideosCursorObserver implements CursorListener {


    final MyCollectionVideosListScreen screen;

    VideosCursorObserver(MyCollectionVideosListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onCursorError(ImageCursor cursor, final Throwable error) {
        Log.v(MyCollectionVideosListScreen.TAG,
                "MetadataCursor.Observer onError() " + cursor + " " + error);
        // The match is on toString, which holds both the exception class name and its message, so
        // changing either wording changes which branch runs.
        if (error.toString().contains("Could not load image")) {
            Log.v(MyCollectionVideosListScreen.TAG, "Cursor updating skipped");
        } else {
            if (error.toString().contains("Browse level was <= 0. This is not allowed for a browse context.") || error.toString().contains("Go to bookmark failed. Bookmark=")) {
                Log.v(MyCollectionVideosListScreen.TAG, "Nothing to do, finishing ");
                screen.finish();
            } else {
                screen.runOnUiThread(new CursorErrorRunnable(this, error));
            }
        }
    }


    @Override
    public final void onCursorReady(ImageCursor cursor) {
        Log.v(MyCollectionVideosListScreen.TAG, "MetadataCursor.Observer onReady()");
        screen.runOnUiThread(new CursorReadyRunnable(this));
    }
}
