/*
 * Notified from the cancel thread after a non-empty queue is cancelled.
 */
package com.pv.twonkyvideo.twonky;

public interface CancelCallback {
    void onCancelled();
}
