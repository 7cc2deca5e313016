package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to call the screen's refresh.
 */
final class RefreshTask implements Runnable {

    final PlaybackScreen screen;

    /**
     * Constructor
     */
    RefreshTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.refresh();
    }
}
