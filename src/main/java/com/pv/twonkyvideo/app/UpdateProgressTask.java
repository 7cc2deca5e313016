package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to refresh the shown playback progress.
 */
final class UpdateProgressTask implements Runnable {

    final PlaybackScreen screen;

    UpdateProgressTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.updateProgress();
    }
}
