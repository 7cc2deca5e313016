/*
 * Dialog button listener that sends the checkbox state to a handler as message 101 and then
 * dismisses the dialog.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;

final class CheckBoxConfirmClickListener implements DialogInterface.OnClickListener {
    final Handler handler;
    final CheckBox checkBox;

    CheckBoxConfirmClickListener(Handler handler, CheckBox box) {
        this.handler = handler;
        this.checkBox = box;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The Integer in obj is 1 when the box is ticked and 0 otherwise, and it is read at click
        // time.
        handler.sendMessage(Message.obtain(handler, 101, Integer.valueOf(checkBox.isChecked() ? 1 : 0)));
        dialog.dismiss();
    }
}
