/*
 * Dialog button listener that posts an empty message with what code 15 to the stored handler,
 * whichever button index it receives.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class ActionFailedOkListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	ActionFailedOkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(15);
	}
	
}
