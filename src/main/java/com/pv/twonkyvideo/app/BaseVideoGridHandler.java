/*
 * Handles messages for a video grid screen on the handler's thread. Message 1 exits the
 * application through Navigator, and any other code is only logged under the screen's tag.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class BaseVideoGridHandler extends Handler {
    final BaseVideoGridScreen screen;

    BaseVideoGridHandler(BaseVideoGridScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                Navigator.exit(screen.getApplication());
                break;

            default:
                Log.w(screen.tag, 
                      (new StringBuilder()).append("another message")
                      .toString());
                break;
        }
    }
}
