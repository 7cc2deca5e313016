/*
 * Listens for errors on a PickRenderer cursor. Each error is logged. Navigator.showError with 8 is
 * called only while the renderer is still waiting and has not yet added a renderer. Ready events
 * are ignored.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;

final class PickRendererErrorObserver implements CursorListener {
    final PickRenderer renderer;

    PickRendererErrorObserver(PickRenderer pickRenderer) {
        this.renderer = pickRenderer;
    }

    @Override
    public final void onCursorError(ImageCursor imageCursor, Throwable th) {
        Log.e(PickRenderer.TAG, "MetadataCursor.Observer:onError()", th);
        if (this.renderer.waitingForRenderers && !this.renderer.rendererAdded) {
            Navigator.showError(this.renderer.getApplicationContext(), 8, (String) null);
        }
    }

    @Override
    public final void onCursorReady(ImageCursor imageCursor) {
    }
}
