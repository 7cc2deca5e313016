/*
 * Dialog button listener that sends empty message 5 to the handler whichever button is pressed,
 * and never dismisses.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage5AltClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage5AltClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(5);
    }
}
