/*
 * Editor action listener that submits the field's text as obj of message 33 and dismisses the
 * dialog. It does so on the keyboard's search or done action, or on a hardware Enter key-down.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

final class TextSubmitEditorListener implements TextView.OnEditorActionListener {
    final EditText input;
    final Handler handler;
    final Dialog dialog;

    TextSubmitEditorListener(EditText text, Handler handler, Dialog dialog) {
        this.input = text;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled;
        // Any other action returns false, leaving the default handling in place. Matching only
        // ACTION_DOWN for Enter keeps a single key press from submitting twice.
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
            handled = false;
        } else {
            String text = input.getText().toString();
            if (text.trim().length() > 0) {
                handler.sendMessage(handler.obtainMessage(33, text));
                dialog.dismiss();
            }
            // True is returned even when the text is blank, so the key is consumed without a send
            // or a dismiss.
            handled = true;
        }
        return handled;
    }
}
