/*
 * A runnable that routes a result message to the ShareMFActivityBase handler for the activity's
 * current action. The action is read when the task runs, not when it is created.
 */
package com.pv.twonkyvideo.app;

import android.os.Message;

final class ShareMFActionTask implements Runnable {
    final ShareMFActivityBase shareTwActivity;
    final Message msg;

    ShareMFActionTask(ShareMFActivityBase shareActivity, Message message) {
        shareTwActivity = shareActivity;
        msg = message;
    }

    @Override
    public final void run() {
        // Each of the three ShareAction values has a case. A null action would throw
        // NullPointerException in this enum switch.
        switch (shareTwActivity.action) {
            case ACTION_SHARE:
                ShareMFActivityBase.handleShareResult(shareTwActivity, msg);
                break;
            case ACTION_DELETE:
                ShareMFActivityBase.handleDeleteResult(shareTwActivity, msg);
                break;
            case ACTION_USER_INFO:
                ShareMFActivityBase.handleUserInfoResult(shareTwActivity, msg);
                break;
        }
    }
}
