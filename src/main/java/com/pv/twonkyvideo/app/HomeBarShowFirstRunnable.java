/*
 * Resets the home river rows by releasing them, marking them refreshing and clearing them, then
 * makes home_bar_1 the visible child of the navigation bar's ViewSwitcher.
 */
package com.pv.twonkyvideo.app;

import android.widget.ViewSwitcher;

import com.pv.twonkyvideo.R;

final class HomeBarShowFirstRunnable implements Runnable {
	final TwonkyVideoHome home;
	final HomeRiverWidget widget;
	HomeBarShowFirstRunnable(TwonkyVideoHome home, HomeRiverWidget widget) {
		this.home = home;
		this.widget = widget;
	}
	@Override
	public final void run() {
		widget.releaseRows();
		widget.setRowsRefreshing(true);
		widget.clearRows();
		ViewSwitcher viewSwitcher = ((ViewSwitcher) home.navigationBar.findViewById(R.id.home_bar_switcher));
		// showNext runs only when home_bar_1 is the next child, so running this again while that
		// bar is shown does not flip to the other bar.
		if(viewSwitcher.getNextView().getId() == R.id.home_bar_1) {
			viewSwitcher.showNext();
		}
	}
}
