/*
 * Handler for the servers screen's messages: what 1 exits the app through Navigator, 50 sets the
 * loading indicator from arg1, 51 hides it, and other codes are ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class ServersListHandler extends Handler {

	final MyCollectionServersListScreen screen;

	ServersListHandler(MyCollectionServersListScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message msg) {
		String message = "handleMessage() " + msg.what;
		switch (msg.what) {
		case 1:
			Navigator.exit(screen.getApplication());
			break;

		case 50:
			// arg1 tells whether the loading indicator is shown
			boolean triggerScan = msg.arg1 != 0;
			// Any non-zero arg1 turns the indicator on, not only 1.
			screen.setLoadingIndicator(triggerScan);
			break;

		case 51: {
			screen.hideLoadingIndicator();
		}
			break;
		}
	}
}
