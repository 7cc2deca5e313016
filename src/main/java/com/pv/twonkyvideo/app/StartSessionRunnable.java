/*
 * Resets TmsCursorHelper, registers TwonkyVideoMain as a TmsManager listener, then calls stopTms.
 */
package com.pv.twonkyvideo.app;

import com.pv.twonkyvideo.twonky.TmsCursorHelper;
import com.pv.twonkyvideo.twonky.TmsManager;

final class StartSessionRunnable implements Runnable {

	final TwonkyVideoMain main;
	
	StartSessionRunnable(TwonkyVideoMain main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		TmsCursorHelper.reset();
		// Adding the listener before stopTms means main is already registered when the stop is
		// requested.
		TmsManager.getInstance().addListener(main);

		TmsManager.getInstance().stopTms();
	}
}
