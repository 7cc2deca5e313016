/*
 * Stages of the fragment's wifi check that drive onResume's follow-up actions.
 */
package com.pv.twonkyvideo.app;

enum ServerSelectState {
    UNKNOWN,
    CONNECTED,
    DLG_PENDING,
    DLG_SHOWN,
    SETTINGS_ENTERED
}
