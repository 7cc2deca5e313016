/*
 * A runnable that logs a JavaScript interface error and then posts message 90 to the share
 * activity's handler, so the pending request is sent anyway.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;

final class ShareMFJsErrorTask implements Runnable {
    final ShareMFActivityBase shareActivity;

    ShareMFJsErrorTask(ShareMFActivityBase shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public final void run() {
        Log.e(ShareMFActivityBase.TAG, "WebJavaScriptInterface ERROR ");
        shareActivity.handler.sendEmptyMessage(90);
    }
}
