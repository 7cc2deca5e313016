package com.pv.twonkyvideo.app;

/**
 * A class that can be posted to handler, so that playback for
 * a Twonky item can be initiated.
 */
final class PlaybackItemTask implements Runnable {

    final PlaybackScreen screen;
    /**
     * The item is captured at construction and played when the task runs.
     */
    final VideoItem item;
    
    /**
     * Constructor.
     * 
     * @param screen Playback screen.
     * @param item Playlist item.
     */    
    PlaybackItemTask(PlaybackScreen screen, VideoItem item) {
        this.screen = screen;
        this.item = item;
        }

    @Override
    public void run() {
        // Runs on the thread of whichever handler the task is posted to.
        screen.doUpdateTitle(item);
    }
}
