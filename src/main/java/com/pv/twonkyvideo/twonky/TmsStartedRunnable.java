/*
 * Calls notifyStarted on the receiver's manager; postToUiThread arranges for it to run on the main
 * thread.
 */
package com.pv.twonkyvideo.twonky;

final class TmsStartedRunnable
    implements Runnable
{

    final TmsStateReceiver receiver;

    TmsStartedRunnable(TmsStateReceiver tmsstatereceiver)
    {
        receiver = tmsstatereceiver;
    }

    @Override
    public final void run()
    {
        receiver.manager.notifyStarted();
    }
}
