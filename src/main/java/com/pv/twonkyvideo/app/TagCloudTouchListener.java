/*
 * Forwards every touch on the view to the screen's gesture detector and reports the touch as
 * consumed exactly when the detector handled it.
 */
package com.pv.twonkyvideo.app;

import android.view.MotionEvent;
import android.view.View;

final class TagCloudTouchListener implements View.OnTouchListener {
    final TagCloudScreen screen;

    TagCloudTouchListener(TagCloudScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return screen.gestureDetector.onTouchEvent(event);
    }
}
