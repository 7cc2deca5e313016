/*
 * Calls notifyStopped on the receiver's manager; postToUiThread arranges for it to run on the main
 * thread.
 */
package com.pv.twonkyvideo.twonky;

final class TmsStoppedRunnable
    implements Runnable
{

    final TmsStateReceiver receiver;

    TmsStoppedRunnable(TmsStateReceiver tmsstatereceiver)
    {
        receiver = tmsstatereceiver;
    }

    @Override
    public final void run()
    {
        receiver.manager.notifyStopped();
    }
}
