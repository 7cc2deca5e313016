/*
 * One-shot pre-draw listener that adds the container's measured height to the bottom padding of
 * the waiting-animation view and then tells the screen loading is finished.
 */
package com.pv.twonkyvideo.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pv.twonkyvideo.R;

final class PreDrawPadder implements ViewTreeObserver.OnPreDrawListener {
    final BaseVideoListScreen screen;
    final ViewGroup container;
    
    PreDrawPadder(BaseVideoListScreen screen, ViewGroup container) {
        super();
        this.screen = screen;
        this.container = container;
    }

    @Override
    public final boolean onPreDraw() {
        // Read here because the height is known once layout has run before drawing.
        int viewHeight=container.getHeight();
        // extend the waiting animation's bottom padding by the container height
        View v = this.screen.findViewById(R.id.included_item_waiting_animation_playback);
        int paddingTop = v.getPaddingTop();
        int paddingLeft = v.getPaddingLeft();
        int paddingRight = v.getPaddingRight();
        int paddingBottom = v.getPaddingBottom();

        // Example: a 300 pixel container and a bottom padding of 10 give a bottom padding of 310.
        v.setPadding(paddingLeft, paddingTop, paddingRight, viewHeight + paddingBottom);
        this.screen.finishLoading();
        // Without removal, every frame would grow the padding again.
        this.container.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
