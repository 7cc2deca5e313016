/*
 * Click listener that moves the playback screen on to the next item whenever its view is clicked.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class PlaybackClickListener
        implements View.OnClickListener {

    final PlaybackScreen screen;

    PlaybackClickListener(PlaybackScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        screen.playNext();
    }
}
