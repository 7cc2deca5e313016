/*
 * Rebuilds the server list when the results cursor reports a change: requery, clear the
 * HorizontalList, then populateServerList, which also re-sends the reveal message. Self-changes
 * and a null cursor are skipped.
 */
package com.pv.twonkyvideo.app;

import android.database.ContentObserver;
import android.os.Handler;

final class ServerCursorObserver extends ContentObserver {
    final ServerSelectDialogFragment fragment;

    ServerCursorObserver(ServerSelectDialogFragment serverSelectDialogFragment, Handler handler) {
        super(handler);
        this.fragment = serverSelectDialogFragment;
    }

    @Override
    public final void onChange(boolean z) {
        if (!z && this.fragment.cursor != null) {
            this.fragment.cursor.requery();
            this.fragment.serverList.clearItems();
            this.fragment.populateServerList();
        }
    }
}
