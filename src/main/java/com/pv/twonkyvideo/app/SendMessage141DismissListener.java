/*
 * Dialog button listener that queues empty message 141 on the handler and then dismisses the
 * dialog, for any button.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage141DismissListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage141DismissListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(141);
        dialog.dismiss();
    }
}
