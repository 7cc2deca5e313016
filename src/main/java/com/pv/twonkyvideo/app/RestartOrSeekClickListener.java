/*
 * On click, goes to the previous item while playback is still within hideControlsDelayMs of the
 * start, otherwise restarts the current video; does nothing without a renderer session.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class RestartOrSeekClickListener
        implements View.OnClickListener {

    final PlaybackScreen screen;

    RestartOrSeekClickListener(PlaybackScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {

        if (screen.rendererSession != null) {
            if (screen.rendererSession.getPosition() < PlaybackScreen.hideControlsDelayMs.intValue()) {
                screen.playPrevious();
            } else {
                screen.seekTo(0);
            }
        }
    }
}
