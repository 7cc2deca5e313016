/*
 * Handles only message 1, which exits through Navigator and then finishes the home activity. Any
 * other code is ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class HomeHandler extends Handler {

	final TwonkyVideoHome home;
	
	HomeHandler(TwonkyVideoHome home) {
		this.home = home;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Navigator.exit(home);
			home.finish();
			break;
		}
	}
}
