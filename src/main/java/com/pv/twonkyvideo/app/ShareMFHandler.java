/*
 * Handles messages for the share activity. It finishes the activity, repeats the pending request
 * after authorization, or asks the session registry for a status and shows progress.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SessionRegistry;

final class ShareMFHandler extends Handler {
    final ShareMFActivityBase shareTwActivity;

    ShareMFHandler(ShareMFActivityBase shareActivity) {
        super();
        shareTwActivity = shareActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Case 91 has no break: after the failure toast it falls through to case 5 and
            // finishes the activity too.
            case 91:
                ToastHelper.makeText(shareTwActivity.getApplicationContext(), shareTwActivity.getString(R.string.str_toast_share_failed), Toast.LENGTH_SHORT).show();
            case 5:
                shareTwActivity.finish();
                break;
            case 90:
                // Message 90 repeats the pending request. ACTION_DELETE has no branch here, so
                // nothing is sent for it.
                if (shareTwActivity.action == ShareAction.ACTION_SHARE) {
                    shareTwActivity.sendShare();
                } else if (shareTwActivity.action == ShareAction.ACTION_USER_INFO) {
                    shareTwActivity.requestUserInfo();
                }
                break;
            case 92:
                // Asks the session registry for the status of the selected option's session and
                // keeps the returned value as the request id before showing progress.
                final SessionRegistry registry = SessionRegistry.getInstance();
                final int sessionId = shareTwActivity.selectedOption.getId();
                shareTwActivity.requestId = registry.getStatus(sessionId);
                shareTwActivity.showProgress();
                break;
            default:
                break;
        }
    }
}
