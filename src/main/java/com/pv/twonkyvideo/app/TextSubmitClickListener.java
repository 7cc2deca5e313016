/*
 * Dialog button listener that sends the field's text as obj of message 33 and then dismisses the
 * dialog.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

final class TextSubmitClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final Handler handler;

    TextSubmitClickListener(EditText text, Handler handler) {
        this.input = text;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        // For blank or whitespace-only input, nothing is sent and dismiss is skipped. Text that
        // does pass is sent untrimmed, so "  ab" arrives with its spaces.
        if (text.trim().length() > 0) {
            handler.sendMessage(handler.obtainMessage(33, text));
            dialog.dismiss();
        }
    }
}
