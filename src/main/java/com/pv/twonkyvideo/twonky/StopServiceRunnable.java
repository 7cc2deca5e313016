/*
 * Runnable that sends the TMS stop request on whichever thread runs it; the stored manager is
 * never read.
 */
package com.pv.twonkyvideo.twonky;

final class StopServiceRunnable
    implements Runnable
{

    final TmsManager manager;

    StopServiceRunnable(TmsManager tmsmanager)
    {
        manager = tmsmanager;
    }

    @Override
    public final void run()
    {
        TmsManager.stopTmsService();
    }
}
