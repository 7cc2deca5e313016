package com.pv.twonkyvideo.app;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A class to detect gestures on the playback screen. Double taps are consumed,
 * single taps flip the display state.
 *
 * @see android.view.GestureDetector SimpleOnGestureListener
 */
final class PlaybackGestureListener
        extends GestureDetector.SimpleOnGestureListener {

    final PlaybackScreen screen;

    /**
     * Constructor.
     */
    PlaybackGestureListener(PlaybackScreen screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Returning true consumes double taps, so they trigger nothing.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {

        // A single tap in FULLSCREEN or TRANSITIONING goes to PREVIEW, and a tap in PREVIEW goes
        // to FULLSCREEN. Taps in other states are ignored.
        if ((screen.displayState == PlaybackState.FULLSCREEN)
                || (screen.displayState == PlaybackState.TRANSITIONING)) {
            if (screen.displayState != PlaybackState.INITIAL) {
                // Flip to preview state.
                screen.setDisplayState(PlaybackState.PREVIEW);
            }
        } else if (screen.displayState == PlaybackState.PREVIEW) {
            // Flip to full screen state.
            screen.setDisplayState(PlaybackState.FULLSCREEN);
        }
        // Single taps are always reported as consumed.
        return true;
    }
}
