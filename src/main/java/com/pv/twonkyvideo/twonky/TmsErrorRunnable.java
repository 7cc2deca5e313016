/*
 * Sends the manager's lastError to its listeners, reading the message when run rather than when
 * created.
 */
package com.pv.twonkyvideo.twonky;

final class TmsErrorRunnable
    implements Runnable
{

    final TmsStateReceiver receiver;

    TmsErrorRunnable(TmsStateReceiver tmsstatereceiver)
    {
        receiver = tmsstatereceiver;
    }

    @Override
    public final void run()
    {
        receiver.manager.notifyError(receiver.manager.lastError);
    }
}
