package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to stop playback on the screen.
 */
final class StopPlaybackTask implements Runnable {

    final PlaybackScreen screen;

    StopPlaybackTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.stopPlayback();
    }
}
