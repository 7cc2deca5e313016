/*
 * Handles messages for a BaseSearchActivity: code 1 calls Navigator.exit with the activity's
 * application, and every other code is dropped without effect.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class BaseSearchHandler extends Handler {
    final BaseSearchActivity activity;

    BaseSearchHandler(BaseSearchActivity baseSearchActivity) {
        this.activity = baseSearchActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                Navigator.exit(this.activity.getApplication());
                return;
            default:
                return;
        }
    }
}
