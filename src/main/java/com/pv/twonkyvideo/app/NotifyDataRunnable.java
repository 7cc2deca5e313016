/*
 * On the UI thread, tells the widget's adapter that its data changed, and skips the call when no
 * adapter is set.
 */
package com.pv.twonkyvideo.app;

final class NotifyDataRunnable implements Runnable {
	final CursorListener owner;
	NotifyDataRunnable(CursorListener owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		if(owner.widget.mAdapter != null) {
			owner.widget.mAdapter.notifyDataSetChanged();
		}
	}
}
