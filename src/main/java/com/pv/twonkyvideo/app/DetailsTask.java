/*
 * Runnable that performs the screen's details click, passing flipsideButton as the clicked view.
 */
package com.pv.twonkyvideo.app;

final class DetailsTask implements Runnable {

    final PlaybackScreen screen;

    /**
     * Constructor
     */
    DetailsTask(PlaybackScreen activity) {
        screen = activity;
    }

    public void run() {
        screen.detailsOnClick(screen.flipsideButton);
    }
}
