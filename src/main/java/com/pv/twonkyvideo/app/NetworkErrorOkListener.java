/*
 * OK listener for the network-error dialog that posts an empty message with what code 15 to the
 * stored handler.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class NetworkErrorOkListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	NetworkErrorOkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(15);
	}
	
}
