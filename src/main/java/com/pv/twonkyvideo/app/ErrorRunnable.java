/*
 * Runs on the UI thread after a cursor error. It detaches the widget's cursor by passing null to
 * changeCursor, shows error code 8, then prints and logs the failure.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

final class ErrorRunnable implements Runnable {
	final CursorListener owner;
	final Throwable error;
	ErrorRunnable(CursorListener owner, Throwable error) {
		this.owner = owner;
		this.error = error;
	}
	@Override
	public final void run() {
		owner.widget.changeCursor(null);
		Navigator.showError(owner.widget.getContext(),
				8, (String) null);
		error.printStackTrace();
		Log.i(VideoCreekWidget.TAG, "run()");
		Log.e(VideoCreekWidget.TAG, "Error on updating cursor");
	}
}
