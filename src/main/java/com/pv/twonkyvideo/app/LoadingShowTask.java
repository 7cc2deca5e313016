package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to show the creek's wait view while videos load.
 */
final class LoadingShowTask implements Runnable {

    final PlaybackScreen screen;

    LoadingShowTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.animateCreekWaitStateOn();
    }
}
