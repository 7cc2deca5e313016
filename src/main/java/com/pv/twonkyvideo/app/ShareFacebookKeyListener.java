/*
 * A key listener for the Facebook share screen that sends the share when Enter is pressed.
 */
package com.pv.twonkyvideo.app;

import android.view.KeyEvent;
import android.view.View;

final class ShareFacebookKeyListener implements View.OnKeyListener {
    final ShareFacebookActivity shareFbActivity;

    ShareFacebookKeyListener(ShareFacebookActivity shareFbActivity1) {
        super();
        shareFbActivity = shareFbActivity1;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean pressed = false;
        // Action 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so the share fires once per
        // press and not again on release; true consumes that event, and every other key is passed
        // on.
        if (event.getAction() == 0 && keyCode == 66) {
            shareFbActivity.sendShare();
            pressed = true;
        }
        return pressed;
    }
}
