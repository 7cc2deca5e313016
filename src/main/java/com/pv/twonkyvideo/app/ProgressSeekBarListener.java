/*
 * Handles touches on the playback progress bar: while dragging it moves the shown position, and on
 * release it either seeks or, for a short touch, may toggle pause. onStartTrackingTouch must run
 * first, because it stores the starting progress in screen.retryCount and sets pendingFlag, and
 * onStopTrackingTouch reads both to tell a tap from a drag.
 */
package com.pv.twonkyvideo.app;

import android.widget.SeekBar;

final class ProgressSeekBarListener
        implements SeekBar.OnSeekBarChangeListener {

    final PlaybackScreen screen;

    ProgressSeekBarListener(PlaybackScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Removes pending progress updates so they cannot move the thumb during the drag, then
        // posts message 10033 after 200 ms.
        screen.userSeeking = true;
        screen.uiHandler.removeMessages(MSG_PROGRESS);
        screen.pendingFlag = true;
        screen.uiHandler.sendEmptyMessageDelayed(
                10033, 200);
        screen.retryCount =
                seekBar.getProgress();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser
                && (screen.rendererSession != null)) {
            String message = "onProgressChanged: value= " + progress;
            // Scale the seek bar value to a position within the duration.
            long newPositionBufferMs = (long) screen.rendererSession.getDuration() * progress
                    / PlaybackScreen.seekBarMax.longValue();
            // Cast to long before multiplying so duration times progress cannot overflow int; with
            // a duration of 7,200,000 ms, progress 500 and a maximum of 1000 this gives 3,600,000
            // ms.
            screen.setProgress((int) newPositionBufferMs);
            screen.updatePositionLabel((int) newPositionBufferMs);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        String message;
        message =
                "onStopTrackingTouch mPause " + screen.pendingFlag
                + " movement " + Math.abs(screen.retryCount - seekBar.getProgress())
                + " limit " + (seekBar.getMax() >> PlaybackScreen.retryLimit.intValue());
        // userSeeking is cleared before the null check, so it is reset even when no session
        // exists.
        screen.userSeeking = false;
        if (screen.rendererSession == null) {
            return;
        }
        // A short movement counts as a tap, anything else as a seek.
        if (!screen.pendingFlag
                || (Math.abs(screen.retryCount - seekBar.getProgress()) >= (seekBar.getMax() >> PlaybackScreen.retryLimit.intValue()))) {
            // rendererSession is non-null here, because it was checked above.
            long newPositionBufferMs;
            // With a maximum of 1000 and retryLimit 4 the threshold is 1000 >> 4 = 62, so a
            // movement of 62 steps or more, or a cleared pendingFlag, leads to a seek.
            newPositionBufferMs =
                    (long) screen.rendererSession.getDuration()
                    * seekBar.getProgress()
                    / PlaybackScreen.seekBarMax.longValue();

            message = "onStopTrackingTouch seekTo = " + newPositionBufferMs;
            screen.seekTo((int) newPositionBufferMs);
            screen.updatePositionLabel((int) newPositionBufferMs);
            // Message 10035 is posted only after a seek, not after a short touch.
            screen.uiHandler.sendEmptyMessage(
                    10035);
        } else if (PlaybackScreen.falseValue) {
            // A short touch pauses a playing session or resumes a paused one, then locks the
            // play/pause control.
            if (screen.rendererSession.isPlaying()) {
                screen.rendererSession.pause();
            } else if (screen.rendererSession.isPaused()) {
                screen.rendererSession.resume();
            }
            screen.lockPlayPause();
        }
    }

    /**
     * Progress update message, removed when a drag starts.
     */
    static final int MSG_PROGRESS = 10024;
}
