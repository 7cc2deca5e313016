/*
 * Callback interface that reports one boolean outcome through onResult.
 */
package com.pv.twonkyvideo.app;

public interface BooleanListener {
    void onResult(boolean success);
}
