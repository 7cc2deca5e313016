package com.pv.twonkyvideo.app;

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
            // -1 is Activity.RESULT_OK. onUserCheckDone runs whether or not the user id was
            // stored.
            case 5:
                if (activity.userIdStored) {
                    activity.setResult(-1);
                    activity.finish();
                }

                CreateNewUserActivity.onUserCheckDone(activity);
            default:
        }
    }
}
