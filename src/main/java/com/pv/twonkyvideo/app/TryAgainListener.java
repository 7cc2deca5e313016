/*
 * Closes the dialog first and then posts a what-31 message to the handler, whichever button index
 * it receives.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class TryAgainListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	TryAgainListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.sendMessage(Message.obtain(handler, 31));
	}
	
}
