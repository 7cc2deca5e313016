/*
 * Posts the text typed into the EditText to the handler as the obj of a what-19 message; the text
 * is read at click time, not at construction.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

final class AddTagListener implements DialogInterface.OnClickListener {
	final Handler handler;
	final EditText tagInput;

	AddTagListener(Handler handler, EditText editText) {
		this.handler = handler;
		this.tagInput = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.sendMessage(Message.obtain(handler, 19, tagInput.getText().toString()));
	}
	
}
