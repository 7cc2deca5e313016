/*
 * States held in PlaybackScreen.displayState, which gesture handling switches between.
 */
package com.pv.twonkyvideo.app;

enum PlaybackState {

    NULL,
    INITIAL,
    FULLSCREEN,
    PREVIEW,
    TRANSITIONING,
    DETAIL;
}
