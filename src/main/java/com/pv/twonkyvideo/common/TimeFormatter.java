package com.pv.twonkyvideo.common;

/**
 * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on, the form the server
 * gives durations in.
 */
public final class TimeFormatter {

    public String formatDuration(int ms) {
        final int seconds = Math.max(ms, 0) / 1000;
        final int h = seconds / 3600;
        final int m = (seconds / 60) % 60;
        final int s = seconds % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%d:%02d", m, s);
    }

    // position and duration labels of the playback screen
    public String format(int ms) {
        return formatDuration(ms);
    }
}
