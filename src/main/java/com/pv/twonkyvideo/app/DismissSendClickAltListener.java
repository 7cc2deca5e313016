/*
 * Dialog button listener that dismisses the dialog first and then sends message 15 to the stored
 * handler, for whichever button is pressed.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

final class DismissSendClickAltListener implements DialogInterface.OnClickListener {
    final Handler handler;

    DismissSendClickAltListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handler.sendMessage(Message.obtain(handler, 15));
    }
}
