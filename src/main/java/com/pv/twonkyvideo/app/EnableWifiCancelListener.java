/*
 * Negative-button listener that posts an empty what-7 message to the handler, whichever button
 * index it receives.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class EnableWifiCancelListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	EnableWifiCancelListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(7);
	}
	
}
