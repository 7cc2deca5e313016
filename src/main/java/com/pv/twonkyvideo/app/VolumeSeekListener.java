package com.pv.twonkyvideo.app;

import com.pv.twonkyvideo.common.SeekBarListener;
import com.pv.twonkyvideo.common.VerticalSeekBar;

/**
 * A volume seekbar listener that keeps the volume control visible while it is
 * being touched and applies the chosen volume.
 */
final class VolumeSeekListener implements SeekBarListener {

    final PlaybackScreen screen;

    /**
     * Constructor.
     *
     * @param screen Playback screen.
     */
    VolumeSeekListener(PlaybackScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onProgressChanged() {
        // Any change cancels the pending MSG_VOLUME, so the control stays visible while it is
        // being touched.
        screen.uiHandler.removeMessages(MSG_VOLUME);
    }

    @Override
    public final void onStartTrackingTouch(VerticalSeekBar seekBar) {
        // Get progress.
        int value = seekBar.getValue();
        String message = "onStopTrackingTouch volume " + value;

        // rendererSession must be non-null here.
        screen.rendererSession.setRendererVolume(value);
        // MSG_VOLUME is sent again 2000 ms after the volume is applied.
        screen.uiHandler.sendEmptyMessageDelayed(MSG_VOLUME, 2000);
    }

    private static final int MSG_VOLUME = 10041;
}
