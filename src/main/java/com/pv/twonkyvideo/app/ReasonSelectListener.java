/*
 * Sends the selection array itself as obj of a what-12 message; it is the array the multi-choice
 * list updates, so it holds the choices at click time.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class ReasonSelectListener implements DialogInterface.OnClickListener {
	final Handler handler;
	final boolean[] selectedFlags;
	
	ReasonSelectListener(Handler handler, boolean[] selectedFlags) {
		this.handler = handler;
		this.selectedFlags = selectedFlags;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendMessage(Message.obtain(handler, 12, selectedFlags));
	}
	
}
