/*
 * Handles message 5, the end of the user check. When the activity's userIdStored flag is set, the
 * activity first returns RESULT_OK and finishes. Every other message is ignored.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class CreateUserHandler extends Handler {
    final CreateNewUserActivity activity;

    CreateUserHandler(CreateNewUserActivity pActivity) {
        super();
        activity = pActivity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            // onUserCheckDone runs whether or not the user id was stored.
            case 5:
                // finish() is only requested here, so the activity's callback below still runs.
                if (activity.userIdStored) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }

                CreateNewUserActivity.onUserCheckDone(activity);
            default:
        }
    }
}
