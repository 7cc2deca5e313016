/*
 * Handles two message codes for TwonkyVideoMain: 1 finishes the activity and 2000 calls
 * startLuServices. Other codes are ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final TwonkyVideoMain main;
	MainHandler(TwonkyVideoMain main) {
		this.main = main;
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			main.finish();
			break;
		case 2000:
			main.startLuServices();
			break;
		}
	}
}
