package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to resume playback on the screen.
 */
final class ResumePlaybackTask implements Runnable {

    final PlaybackScreen screen;

    ResumePlaybackTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.resumePlayback();
    }
}
