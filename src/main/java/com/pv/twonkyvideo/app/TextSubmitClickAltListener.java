/*
 * Dialog button listener that sends the field's text as obj of message 32 and then dismisses the
 * dialog.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

final class TextSubmitClickAltListener implements DialogInterface.OnClickListener {
    final EditText input;
    final Handler handler;

    TextSubmitClickAltListener(EditText text, Handler handler) {
        this.input = text;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        // For blank or whitespace-only input such as "   ", nothing is sent and dismiss is
        // skipped. When the text is sent, it goes untrimmed.
        if (text.trim().length() > 0) {
            handler.sendMessage(handler.obtainMessage(32, text));
            dialog.dismiss();
        }
    }
}
