/*
 * Dialog button listener that dismisses the dialog and then posts message 15, obtained from the
 * handler, on any button.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class DismissSendClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    DismissSendClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.sendMessage(Message.obtain(handler, 15));
    }
}
