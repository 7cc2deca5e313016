/*
 * Dialog button listener that sends empty message 10 to the stored handler for any button; it
 * never dismisses the dialog itself.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage10AltClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage10AltClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(10);
    }
}
