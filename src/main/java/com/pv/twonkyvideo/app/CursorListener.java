/*
 * Relays ImageCursor callbacks to the VideoCreekWidget by moving the work onto the playback
 * screen's UI thread with runOnUiThread. An error runs ErrorRunnable, and readiness runs
 * NotifyDataRunnable.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

import com.pv.b.b.ImageCursor;

/**
 * Implements the com.pv.b.b interface of the same name, which is why that interface is written
 * fully qualified.
 */
final class CursorListener implements com.pv.b.b.CursorListener {
	final VideoCreekWidget widget;
	CursorListener(VideoCreekWidget widget) {
		this.widget = widget;
	}
	@Override
	public final void onCursorError(ImageCursor cursor, Throwable error) {
		Log.v(VideoCreekWidget.TAG, "onError()");
		widget.mPlaybackScreen.runOnUiThread(new ErrorRunnable(this, error));
	}
	@Override
	public final void onCursorReady(ImageCursor cursor) {
		Log.v(VideoCreekWidget.TAG, "onReady()");
		widget.mPlaybackScreen.runOnUiThread(new NotifyDataRunnable(this));
	}
}
