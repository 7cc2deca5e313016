/*
 * Handles the local server broadcasts that TmsMonitor registers for and turns each action into
 * state on that monitor: the scanning flag, the server RPC url and the shared content directory.
 * Actions are matched against the package-prefixed names from ServiceActions, so the same Context
 * must be used for building and matching them. A server start hands its work to a
 * ServerStartThread, so the HTTP queries it makes run off the thread that delivers broadcasts. A
 * completed scan also starts thumbnail extraction on a background thread. Any action that is not
 * recognized is only logged.
 */
package com.pv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pv.thumbs.ThumbnailExtractor;

import java.lang.ref.WeakReference;

/**
 * ServerEventReceiver listens to the TMS intents and updates the server monitor.
 */
final class ServerEventReceiver extends BroadcastReceiver {

    /**
     * The monitor whose package-private fields this receiver writes directly.
     */
    final TmsMonitor monitor;

    ServerEventReceiver(final TmsMonitor pMonitor) {
        super();
        monitor = pMonitor;
    }

    @Override
    public final void onReceive(final Context pContext, final Intent pIntent) {
        if ((null != pIntent) && (null != pIntent.getAction())) {
            final String lEventMessage = "Local server " + hashCode() + " event " + pIntent.getAction();
        }

        // A null intent or action ends handling before any string comparison.
        if ( pIntent == null || pIntent.getAction() == null ) {
            return;
        }
        if (pIntent.getAction().equals(ServiceActions.serverScanning(pContext))) {
            monitor.scanning = true;
            Log.i("TMSMonitor","Server scanning started.");
            for (int i = 0;i < monitor.listeners.size();i++) {
                monitor.listeners.get(i).get();
            }
        } else if (pIntent.getAction().equals(ServiceActions.scanComplete(pContext))) {
            monitor.scanning = false;
            Log.i("TMSMonitor","Server scanning complete.");


            for (int i = 0;i < monitor.listeners.size();i++) {
                monitor.listeners.get(i).get();
            }

            // Start thumbnails extraction for API >= 7.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
                // The extractor runs at minimum priority so it gives way to other work.
                final Thread lThumbnailExtract = new Thread(new ThumbnailExtractor(monitor.context));
                lThumbnailExtract.setPriority(Thread.MIN_PRIORITY);
                lThumbnailExtract.start();
            }
            else Log.i("ServiceHelper","Platform does not support Thumbnails Extraction");

        } else if (pIntent.getAction().equals(ServiceActions.serverStarted(pContext))) {
            // The server URL and share directory are filled in later by that thread, not when this
            // method returns.
            new ServerStartThread(monitor,pIntent).start();
        } else if (pIntent.getAction().equals(ServiceActions.serverRestarting(pContext))) {
            // serverUrl is static in TmsMonitor, so clearing it also makes TmsMonitor.getPath
            // return null for every monitor until the next start.
            monitor.serverUrl = null;
            Log.w("TMSMonitor","Server restarted."); 
            synchronized (monitor.listeners) {
                for (final WeakReference<MonitorListener> lItem : monitor.listeners) {
                    lItem.get();
                }
            }
        } else if (pIntent.getAction().equals(ServiceActions.serverStopped(pContext))) {
            monitor.serverUrl = null;
            Log.w("TMSMonitor","Server stopped.");
            synchronized (monitor.listeners) {
                for (final WeakReference<MonitorListener> lItem : monitor.listeners) {
                    lItem.get();
                }
            }
        } else if (pIntent.getAction().equals(ServiceActions.serverError(pContext))) {
            monitor.serverUrl = null;
            // The error text comes from the "msg" extra and may be null.
            final String lError = pIntent.getStringExtra("msg");
            Log.e("TMSMonitor","Server error: " + lError);
            synchronized (monitor.listeners) {
                for (final WeakReference<MonitorListener> lItem : monitor.listeners) {
                    final MonitorListener lTarget = lItem.get();
                    if (null != lTarget) {
                        new Exception(lError);
                    }
                }
            }
        } else if (pIntent.getAction().equals(ServiceActions.shareChanged(pContext))) {
            // The new directory comes from the "contentdir" extra, and the server is treated as
            // rescanning.
            monitor.shareDir = pIntent.getStringExtra("contentdir");
            monitor.scanning = true;
            Log.w("TMSMonitor","Server shares changed to " + monitor.shareDir + ".");
            synchronized (monitor.listeners) {
                for (final WeakReference<MonitorListener> lItem : monitor.listeners) {
                    lItem.get();
                }
            }
        }
        else Log.w("TMSMonitor","Local server event not handled");
    }

}
