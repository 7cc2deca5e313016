/*
 * Runs after a server-started broadcast and updates the shared TmsMonitor with the RPC url and
 * start state from the intent's extras. It then refreshes the shared directory from the server
 * over HTTP.
 */
package com.pv.service;

import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

final class ServerStartThread extends Thread {
    final TmsMonitor monitor;
    final Intent intent;

    ServerStartThread(final TmsMonitor pMonitor,final Intent pIntent) {
        monitor = pMonitor;
        intent = pIntent;
    }

    @Override
    public final void run() {
        super.run();
        Log.i("TMSMonitor","Server started.");
        monitor.serverUrl = intent.getExtras().getString("rpcUrl");
        final String startState = intent.getExtras().getString("startState");

        Log.i("TMSMonitor","startState is " + startState );
        // Only "started" or "restarted" set scanning; any other state leaves the flag as it was.
        if (startState != null && (startState.equals("started") || startState.equals("restarted"))){
            Log.i("TMSMonitor","set mIsScanning = true.");
            monitor.scanning = true;
        }

        if(monitor.shareDir == null) {
            // With no known directory, one 2000 ms try asks the server; without a url the value
            // stays null.
            final String lMetadata = monitor.serverUrl != null
                ? ServiceHelper.sendRequestWithRetries(monitor.serverUrl+"get_option?"+"contentdir",2000,1)
                : null;
            Log.i("TMSMonitor","Server sharing state updated to " + lMetadata + ".");
            monitor.shareDir = lMetadata;
        }
        else {
            // This query makes up to two tries. If it fails and returns null, equals is false, so
            // shareDir becomes null.
            final String currentServerContentdir = ShareSettingsHelper.getShareSettings(monitor.serverUrl);
            final String lContentdirMessage = "onHandleServerStarted currentServerContentdir is " + currentServerContentdir;
            if(!monitor.shareDir.equals(currentServerContentdir)) {
                monitor.shareDir = currentServerContentdir;
            }
        }
        synchronized (monitor.listeners) {
            for (final WeakReference<MonitorListener> lItem : monitor.listeners) {
                lItem.get();
            }
        }
    }
}
