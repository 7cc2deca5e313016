package com.pv.twonkyvideo.app;

import android.util.Log;

import com.pv.data.cursor.AsyncCursor;
import com.pv.data.cursor.AsyncCursorListener;

final class CursorListener implements AsyncCursorListener {
	final VideoCreekWidget widget;
	CursorListener(VideoCreekWidget widget) {
		this.widget = widget;
	}
	@Override
	public final void onCursorError(AsyncCursor cursor, Throwable error) {
		Log.v(VideoCreekWidget.TAG, "onError()");
		// Both callbacks pass their work to the playback screen's UI thread because it touches the
		// widget and its adapter.
		widget.playbackScreen.runOnUiThread(new ErrorRunnable(this, error));
	}
	@Override
	public final void onCursorReady(AsyncCursor cursor) {
		Log.v(VideoCreekWidget.TAG, "onReady()");
		widget.playbackScreen.runOnUiThread(new NotifyDataRunnable(this));
	}
}
