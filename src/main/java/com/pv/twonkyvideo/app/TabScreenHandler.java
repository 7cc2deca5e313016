/*
 * Handler for a BaseTabScreen: message 1 exits the app through Navigator with the screen's
 * Application, and any other message only logs a warning under the screen's tag.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class TabScreenHandler
        extends Handler {

    final BaseTabScreen screen;

    /**
     * Constructor.
     */
    TabScreenHandler(BaseTabScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                Navigator.exit(screen.getApplication());
                break;
            default:
                Log.w(screen.tag, "another message");
        }
    }
}
