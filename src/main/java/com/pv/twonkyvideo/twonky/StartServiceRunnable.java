/*
 * Runnable that sends the TMS start request on whichever thread runs it; the stored manager is
 * never read.
 */
package com.pv.twonkyvideo.twonky;

final class StartServiceRunnable
    implements Runnable
{

    final TmsManager manager;

    StartServiceRunnable(TmsManager tmsmanager)
    {
        manager = tmsmanager;
    }

    @Override
    public final void run()
    {
        TmsManager.startTmsService();
    }
}
