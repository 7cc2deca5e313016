package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to hide the screen's controls.
 */
final class HideControlsTask implements Runnable {

    final PlaybackScreen screen;

    HideControlsTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.hideControls();
    }
}
