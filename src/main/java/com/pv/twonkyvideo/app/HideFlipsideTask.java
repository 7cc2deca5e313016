package com.pv.twonkyvideo.app;

/**
 * Run on the UI thread to hide the preview controls.
 */
final class HideFlipsideTask implements Runnable {

    final PlaybackScreen screen;

    HideFlipsideTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.hidePreviewControls();
    }
}
