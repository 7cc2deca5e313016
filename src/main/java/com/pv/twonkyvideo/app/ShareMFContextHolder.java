package com.pv.twonkyvideo.app;

import android.content.Context;

/**
 * Pairs a share activity with a context. Only the context can be reassigned.
 */
public final class ShareMFContextHolder {
    final ShareMFActivityBase activity;
    Context context;

    public ShareMFContextHolder(ShareMFActivityBase activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Called by the authorization page's script when the account is authorized: the pending
     * action is sent again (message 90) at once instead of after the script's timeout.
     */
    public void authOk() {
        activity.handler.removeCallbacks(activity.updateRunnable);
        // the pending share goes now (90): its reply must not send it once more
        activity.awaitingAuth = false;
        activity.handler.sendEmptyMessage(90);
    }

    /**
     * Called by the authorization page's script when authorization failed (message 91).
     */
    public void authFailed() {
        activity.handler.removeCallbacks(activity.updateRunnable);
        activity.handler.sendEmptyMessage(91);
    }
}
