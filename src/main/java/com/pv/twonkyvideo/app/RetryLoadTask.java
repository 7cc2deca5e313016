package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to retry loading on the screen.
 */
final class RetryLoadTask implements Runnable {

    final PlaybackScreen screen;

    RetryLoadTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.retryLoad();
    }
}
