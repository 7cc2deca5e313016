/*
 * Posts a what-11 message with no arguments; the content type chosen in this dialog reaches the
 * handler only through earlier what-13 messages.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class SendContentTypeListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	SendContentTypeListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendMessage(Message.obtain(handler, 11));
	}
	
}
