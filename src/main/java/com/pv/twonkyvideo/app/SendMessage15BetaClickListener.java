/*
 * Dialog button listener that sends empty message 15 to the handler whichever button is pressed,
 * and leaves the dialog open.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;

final class SendMessage15BetaClickListener implements DialogInterface.OnClickListener {
    final Handler handler;

    SendMessage15BetaClickListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.sendEmptyMessage(15);
    }
}
