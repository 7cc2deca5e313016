/*
 * Listener that PlaylistLoader.populateView attaches to the result cursor it watches. A cursor
 * error whose text contains CP_ERR_NO_RESPONSE calls onFinish on every loader listener; other
 * errors and readiness are only logged.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;

final class TwonkySourceObserver implements CursorListener {

    final PlaylistLoader controller;

    TwonkySourceObserver(PlaylistLoader controller) {
        this.controller = controller;
    }

    @Override
    public final void onCursorError(ImageCursor cursor, Throwable error) {
        Log.e(PlaylistLoader.TAG, "TwonkySourceDisconnectionObserver onError", error);
        // Matched on the error's toString, so the code may appear in either the exception class
        // name or its message.
        if (error.toString().contains("CP_ERR_NO_RESPONSE")) {
            for (PlaybackCallbacks view : controller.listeners) {
                view.onFinish();
            }
        }
    }

    @Override
    public final void onCursorReady(ImageCursor cursor) {
        Log.d(PlaylistLoader.TAG, "MetadataCursor onReady");
    }
}
