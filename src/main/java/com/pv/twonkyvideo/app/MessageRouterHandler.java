/*
 * Handler bound to an ErrorHandlerActivity that acts on message codes 14, 35 and 36. Each of them
 * ends by finishing the activity, and any other code is ignored.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.common.CredentialStore;

final class MessageRouterHandler extends Handler {
    final ErrorHandlerActivity activity;

    MessageRouterHandler(ErrorHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        String text = "Handling event: " + message.what;
        // Once the activity is finishing, every message is dropped, so none of these actions runs
        // against an activity that is already closing.
        if (!activity.isFinishing()) {
            switch (message.what) {
                case 14:
                    // Code 14 overwrites the saved credentials with empty strings through the
                    // application context before it finishes.
                    CredentialStore.saveCredentials("", "", activity.getApplicationContext());
                    activity.finish();
                    break;
                case 35:
                    Log.w(ErrorHandlerActivity.TAG, "Sholud not come here");
                    activity.finish();
                    break;
                case 36:
                    // Code 36 opens the home screen through Navigator with the application context
                    // before it finishes.
                    Navigator.openTwonkyHome(activity.getApplicationContext());
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
