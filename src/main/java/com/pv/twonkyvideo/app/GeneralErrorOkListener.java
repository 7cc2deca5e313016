/*
 * OK listener that posts an empty message with what code 15 to the handler, the same code as
 * several other error OK listeners.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class GeneralErrorOkListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	GeneralErrorOkListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(15);
	}
	
}
