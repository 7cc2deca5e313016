package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to take the creek away when the preview is left.
 */
final class ShowPreviewTask implements Runnable {

    final PlaybackScreen screen;

    ShowPreviewTask(PlaybackScreen activity) {
        this.screen = activity;
    }

    @Override
    public final void run() {
        screen.hideCreek();
    }
}
