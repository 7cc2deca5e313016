package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to flip to the detail side.
 */
final class DetailsShowTask implements Runnable {

    final PlaybackScreen screen;

    DetailsShowTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.flipToFlipSide();
    }
}
