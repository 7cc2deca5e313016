/*
 * Forwards each single-choice tap to the handler as a what-13 message whose obj is the tapped
 * item's index, autoboxed to an Integer.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class ContentTypeSelectListener implements DialogInterface.OnClickListener {
	final Handler handler;
	
	ContentTypeSelectListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendMessage(Message.obtain(handler, 13, which));
	}
	
}
