/*
 * Runnable that gives the screen's cursor adapter a new cursor and then notifies its observers so
 * attached views rebind to the new rows.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;

final class CursorUpdater implements Runnable {
    final BaseVideoListScreen screen;
    final Cursor cursor;
    
    CursorUpdater(BaseVideoListScreen screen, Cursor cursor) {
        this.screen = screen;
        this.cursor = cursor;
    }
    
    @Override
    public final void run() {
        this.screen.cursorAdapter.changeCursor(this.cursor);
        this.screen.cursorAdapter.notifyDataSetChanged();
    }
}
