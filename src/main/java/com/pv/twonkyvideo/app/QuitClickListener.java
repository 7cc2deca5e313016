/*
 * Posts an empty what-1 message to the handler and does not dismiss the dialog itself.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class QuitClickListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	QuitClickListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendEmptyMessage(1);
	}
	
}
