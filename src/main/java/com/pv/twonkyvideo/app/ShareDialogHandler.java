/*
 * Handles messages for the share dialog activity. Message 14 clears the stored credentials through
 * CredentialStore using the application context, and every other code is logged as unknown under
 * the activity's tag.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.common.CredentialStore;

final class ShareDialogHandler extends Handler {
    final ShareDialogActivity shareDialogActivity;

    ShareDialogHandler(ShareDialogActivity shareDialogActivity1) {
        // The byte argument is ignored; the public constructor only forwards to the private one.
        this(shareDialogActivity1, (byte) 0);
    }

    private ShareDialogHandler(ShareDialogActivity shareDialogActivity1, byte b1) {
        super();
        shareDialogActivity = shareDialogActivity1;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 14:
                CredentialStore.clearCredentials(shareDialogActivity.getApplicationContext());
                break;
            default:
                Log.w(shareDialogActivity.logTag, (new StringBuilder()).append("handleMessage: ").append("unknown message").toString());
                break;
        }
    }
}
