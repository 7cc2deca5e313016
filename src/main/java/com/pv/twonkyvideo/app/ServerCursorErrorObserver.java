/*
 * Handles errors reported by the server-list cursor. Each error is logged. Navigator.showError
 * with 8 is called only while the fragment is still waiting, has found no server and is attached
 * to an activity. Ready callbacks do nothing.
 */
package com.pv.twonkyvideo.app;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;

final class ServerCursorErrorObserver implements CursorListener {
    final ServerSelectDialogFragment fragment;

    ServerCursorErrorObserver(ServerSelectDialogFragment serverSelectDialogFragment) {
        this.fragment = serverSelectDialogFragment;
    }

    @Override
    public final void onCursorError(ImageCursor imageCursor, Throwable th) {
        Log.e(ServerSelectDialogFragment.TAG, "MetadataCursorObserver onError()", th);
        // Once any server is listed, or the timeout has cleared waitingForServers, later errors
        // stay silent.
        if (this.fragment.waitingForServers && !this.fragment.serverFound) {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity != null) {
                Navigator.showError(activity, 8, (String) null);
            }
        }
    }

    @Override
    public final void onCursorReady(ImageCursor imageCursor) {
    }
}
