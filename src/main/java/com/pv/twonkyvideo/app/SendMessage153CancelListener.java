/*
 * Cancel listener that sends empty message 153 when the dialog is cancelled, for example by the
 * back key.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage153CancelListener implements DialogInterface.OnCancelListener {
    final Handler handler;

    SendMessage153CancelListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        handler.sendEmptyMessage(153);
    }
}
