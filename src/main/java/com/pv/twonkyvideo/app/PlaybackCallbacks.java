/*
 * Callbacks that report playback messages, coded warnings and errors, status and update text, an
 * int progress percentage, and completion.
 */
package com.pv.twonkyvideo.app;

public interface PlaybackCallbacks
{
    void onMessage(String message);
    void onWarning(int code, String message);
    void onError(int code, String message);
    void onFinish();
    void onStatus(String status);
    void onUpdate(String status);
    void onProgress(int percents);
}
