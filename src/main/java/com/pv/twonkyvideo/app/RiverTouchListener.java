package com.pv.twonkyvideo.app;

import android.view.MotionEvent;
import android.view.View;

/**
 * Marks the item a finger goes down on as the row's touched view. The event is not consumed, so
 * the river row's tap, long-press and scroll callbacks run next and act on that view.
 */
final class RiverTouchListener implements View.OnTouchListener {
    private final VideoGridController host;
    private final RiverRow row;

    RiverTouchListener(VideoGridController host, RiverRow row) {
        this.host = host;
        this.row = row;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the row itself, outside any item, keeps the item touched before.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v != row) {
            host.setTouchedView(v);
        }
        return false;
    }
}
