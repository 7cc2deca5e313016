package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to show the playback screen's top bar.
 */
final class TransitionUiTask implements Runnable {

    final PlaybackScreen screen;

    TransitionUiTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.showTopBar();
    }
}
