/*
 * Dialog button listener that sends empty message 14 to the stored handler on any button, without
 * dismissing.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage14ClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage14ClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(14);
    }
}
