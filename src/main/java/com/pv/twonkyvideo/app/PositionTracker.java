/*
 * Keeps a view position of the VideoCreekWidget together with the data position that the widget's
 * adapter maps it to. setViewPosition updates both at once.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

public final class PositionTracker {
	final VideoCreekWidget widget;
	/**
	 * Recomputed only in setViewPosition, so it goes stale if the adapter's mapping changes before
	 * the next set.
	 */
	private int dataPosition;
	private int viewPosition;
	public PositionTracker(VideoCreekWidget widget) {
		this.widget = widget;
		viewPosition = 0;
		dataPosition = 0;
	}
	public final int getFirstViewPosition() {
		Log.v(VideoCreekWidget.TAG, "first");
		// Not a pure getter: it resets the tracker to view position 0, recomputes the data
		// position, then returns 0.
		setViewPosition(0);
		return viewPosition;
	}
	public final void setViewPosition(int position) {
		Log.v(VideoCreekWidget.TAG, "set");
		this.viewPosition = position;
		// Needs widget.mAdapter to be non-null. For view position 3, the data position becomes
		// whatever getDataPosition2(3) returns.
		dataPosition = widget.mAdapter.getDataPosition2(viewPosition);
		Log.d(VideoCreekWidget.TAG, "view position: " + viewPosition);
		Log.d(VideoCreekWidget.TAG, "data position: " + dataPosition);
	}
	public final int getViewPosition() {
		Log.v(VideoCreekWidget.TAG, "getViewPosition");
		return viewPosition;
	}
	public final int getDataPosition() {
		Log.v(VideoCreekWidget.TAG, "getDataPosition");
		return dataPosition;
	}
}
