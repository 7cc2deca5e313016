package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to hide the top bar for fullscreen playback.
 */
final class FullscreenUiTask implements Runnable {

    final PlaybackScreen screen;

    FullscreenUiTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.hideTopBar();
    }
}
