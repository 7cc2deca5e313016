package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to pause playback on the screen.
 */
final class PausePlaybackTask implements Runnable {

    final PlaybackScreen screen;

    PausePlaybackTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.pausePlayback();
    }
}
