/*
 * Playback states the renderer tracks and reports to its listener.
 */
package com.media.renderers;

public enum PlayerState
{
    IDLE,
    PREPARING,
    PREPARED,
    BUFFERING,
    ERROR,
    PAUSED,
    PLAYING,
    COMPLETED
}
