/*
 * View click listener that queues empty message 14 on the handler and then dismisses the stored
 * dialog, so it can be attached to a plain view inside a custom dialog.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

final class SendMessage14DismissListener implements View.OnClickListener {
    final Handler handler;
    final Dialog dialog;

    SendMessage14DismissListener(Handler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        handler.sendEmptyMessage(14);
        dialog.dismiss();
    }
}
