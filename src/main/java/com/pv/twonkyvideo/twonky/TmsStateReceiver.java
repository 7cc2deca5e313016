/*
 * Receives TMS broadcasts and turns three of them, serverStarted, serverStopped and serverError,
 * into listener notifications posted through the manager's postToUiThread. Other registered
 * actions are ignored. The manager fields those runnables rely on are written before each runnable
 * is posted.
 */
package com.pv.twonkyvideo.twonky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pv.service.ServiceActions;

final class TmsStateReceiver extends BroadcastReceiver
{

    final TmsManager manager;

    TmsStateReceiver(TmsManager tmsmanager)
    {
        super();
        manager = tmsmanager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(intent != null)
            if(intent.getAction().equals(ServiceActions.serverStarted(context)))
            {
                String s = intent.getStringExtra("startState");
                TmsManager tmsmanager = manager;
                boolean flag;
                // Only a startState extra equal to "running" marks TMS as running; a missing extra
                // or any other value sets false, yet onStarted is still posted.
                if(s != null && s.equals("running"))
                    flag = true;
                else
                    flag = false;
                tmsmanager.tmsRunning = flag;
                manager.stateReceived = true;
                manager.postToUiThread(new TmsStartedRunnable(this));
            } else
            if(intent.getAction().equals(ServiceActions.serverStopped(context)))
                manager.postToUiThread(new TmsStoppedRunnable(this));
            else
            if(intent.getAction().equals(ServiceActions.serverError(context)))
            {
                // Stored before posting because TmsErrorRunnable reads lastError only when it
                // runs.
                manager.lastError = intent.getStringExtra("msg");
                manager.postToUiThread(new TmsErrorRunnable(this));
            }
    }
}
