package com.pv.twonkyvideo.app;

/**
 * Posted to a handler to release the screen's player.
 */
final class ReleasePlayerTask implements Runnable {

    final PlaybackScreen screen;

    ReleasePlayerTask(PlaybackScreen activity) {
        this.screen = activity;
    }

    @Override
    public final void run() {
        screen.releasePlayer();
    }
}
