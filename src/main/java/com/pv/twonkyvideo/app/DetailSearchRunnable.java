/*
 * Loads the detail result for the screen's transferId from SearchManager2 and binds its first row
 * to the VideoDetailsScreen, or shows an error when nothing came back.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.util.Log;

import com.pv.twonkyvideo.managers.SearchManager2;

final class DetailSearchRunnable implements Runnable {
	final VideoDetailsScreen screen;
	DetailSearchRunnable(VideoDetailsScreen screen) {
		this.screen = screen;
	}
	@Override
	public final void run() {
		Cursor tmpCursor = SearchManager2.getInstance().getResults2(screen.transferId);
		// A null cursor and a cursor with zero rows are treated alike: error code 5 is shown and
		// nothing is bound.
		if (tmpCursor == null || tmpCursor.getCount() == 0) {
			Log.w(VideoDetailsScreen.logTag, "No data in detail search");
			Navigator.showError(screen.getApplicationContext(),
					5, (String) null);
			return;
		}
		screen.startManagingCursor(tmpCursor);
		// A freshly returned cursor sits before its first row, so it is moved onto the first row
		// before binding.
		tmpCursor.moveToFirst();
		screen.bindVideoDetails(tmpCursor);
		if (screen.sourceId != 2 && screen.sourceId != 1) {
		}
	}
}
