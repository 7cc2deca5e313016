package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to show the creek of the preview.
 */
final class PreviewUiTask implements Runnable {

    final PlaybackScreen screen;

    PreviewUiTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.showCreek();
    }
}
