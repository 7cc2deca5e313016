/*
 * Clears the home screen's pending add, refreshes the river rows and makes home_bar_2 the visible
 * child of the navigation bar's ViewSwitcher.
 */
package com.pv.twonkyvideo.app;

import android.widget.ViewSwitcher;

import com.pv.twonkyvideo.R;

final class HomeBarShowSecondRunnable implements Runnable {

	final TwonkyVideoHome home;
	final HomeRiverWidget widget;
	
	HomeBarShowSecondRunnable(TwonkyVideoHome home, HomeRiverWidget widget) {
		this.home = home;
		this.widget = widget;
	}
	
	@Override
	public final void run() {
		home.clearPendingAdd();
		widget.refreshRows();
		ViewSwitcher viewSwitcher = ((ViewSwitcher) home.navigationBar.findViewById(R.id.home_bar_switcher));
		// Switching only when home_bar_2 is next means repeated runs leave the second bar showing.
		if(viewSwitcher.getNextView().getId() == R.id.home_bar_2) {
			viewSwitcher.showNext();
		}
	}
}
