/*
 * Runnable that shows the playback screen's preview controls when run.
 */
package com.pv.twonkyvideo.app;

final class ShowControlsTask implements Runnable {

    final PlaybackScreen screen;

    ShowControlsTask(PlaybackScreen activity) {
        screen = activity;
    }

    @Override
    public final void run() {
        screen.showPreviewControls();
    }
}
