/*
 * A Handler whose handleMessage ignores every message it receives.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class EmptyHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
	}
}
