/*
 * OK listener for the no-content-results dialog that posts an empty message with what code 15 to
 * the handler.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class NoContentResultsOkListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	NoContentResultsOkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(15);
	}
	
}
