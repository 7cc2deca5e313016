/*
 * Routes authentication messages to a ParentalControlHandlerActivity. Every message's arg1 is
 * logged first. Code 90, logged as auth OK, makes the activity request ids. Code 14, logged as
 * canceled, finishes the activity. Any other code is ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AuthMessageHandler extends Handler {
    final ParentalControlHandlerActivity activity;

    AuthMessageHandler(ParentalControlHandlerActivity parentalControlHandlerActivity) {
        this.activity = parentalControlHandlerActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        Log.i(ParentalControlHandlerActivity.TAG, "handleMessage():" + message.arg1);
        switch (message.what) {
            case 90:
                Log.i(ParentalControlHandlerActivity.TAG, "Messages.MESSAGE_AUTH_OK");
                this.activity.requestIds();
                return;
            case 14:
                Log.i(ParentalControlHandlerActivity.TAG, "Authentication canceled");
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
