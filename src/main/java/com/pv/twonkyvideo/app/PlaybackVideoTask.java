package com.pv.twonkyvideo.app;

/**
 * A class to post to the handler so that a video playback can be initiated.
 */

final class PlaybackVideoTask implements Runnable {

    final PlaybackScreen screen;
    /**
     * The id is fixed at construction, so run plays the id that was captured then.
     */
    final String videoId;

    /**
     * Constructor.
     *
     * @param screen Playback screen.
     * @param videoId Video id.
     */

    PlaybackVideoTask(PlaybackScreen screen, String videoId) {
        this.screen = screen;
        this.videoId = videoId;
    }

    /**
     * Runs on the thread of whichever handler the task is posted to.
     */
    public void run() {
        screen.onUpdateDetails(videoId);
    }
}
