package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to hide the creek's wait view.
 */
final class LoadingHideTask implements Runnable {

    final PlaybackScreen screen;

    /**
     * Constructor
     */
    LoadingHideTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.animateCreekWaitStateOff();
    }
}
