/*
 * Callbacks that TmsManager invokes for TMS start, stop and error events.
 */
package com.pv.twonkyvideo.twonky;

public interface TmsListener
{

    public abstract void onStarted();

    public abstract void onError(String s);

    public abstract void onStopped();
}
