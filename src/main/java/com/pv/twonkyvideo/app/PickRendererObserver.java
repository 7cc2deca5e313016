/*
 * Refreshes the renderer list whenever the watched cursor changes: it requeries the cursor,
 * empties the list and refills it through populateRenderers. Self-changes and a null cursor are
 * skipped. Callbacks run on the given handler.
 */
package com.pv.twonkyvideo.app;

import android.database.ContentObserver;
import android.os.Handler;

final class PickRendererObserver extends ContentObserver {
    final PickRenderer renderer;

    PickRendererObserver(PickRenderer pickRenderer, Handler handler) {
        super(handler);
        this.renderer = pickRenderer;
    }

    @Override
    public final void onChange(boolean z) {
        if (!z && this.renderer.rendererCursor != null) {
            this.renderer.rendererCursor.requery();
            this.renderer.rendererList.clearItems();
            this.renderer.populateRenderers();
        }
    }
}
