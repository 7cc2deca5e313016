/*
 * Dialog button listener that queues empty message 152 on the handler, then dismisses the dialog,
 * for any button.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage152DismissListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage152DismissListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(152);
        dialog.dismiss();
    }
}
