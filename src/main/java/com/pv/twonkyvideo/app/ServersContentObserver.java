/*
 * Content observer for the servers screen that redraws the existing cursor through showCursor when
 * the change comes from another source. It skips self-caused changes and a missing or closed
 * cursor, and the handler passed in decides which thread onChange runs on.
 */
package com.pv.twonkyvideo.app;

import android.database.ContentObserver;
import android.os.Handler;

final class ServersContentObserver extends ContentObserver {

    final MyCollectionServersListScreen screen;

    ServersContentObserver(MyCollectionServersListScreen screen, Handler handler) {
        super(handler);
        this.screen = screen;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (!selfChange && screen.mCursor != null && !screen.mCursor.isClosed()) {
            screen.showCursor(screen.mCursor);
        }
    }

}
