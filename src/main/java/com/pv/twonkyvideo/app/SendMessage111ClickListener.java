/*
 * Dialog button listener that sends message 111, with no payload, to the handler on any button;
 * the dialog is not dismissed here.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class SendMessage111ClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage111ClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendMessage(Message.obtain(handler, 111));
    }
}
