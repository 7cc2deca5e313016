package com.pv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public final class TmsMonitor {
    Context context;
    private BroadcastReceiver receiver = null;
    LinkedList<WeakReference<MonitorListener>> listeners = new LinkedList<WeakReference<MonitorListener>>();

    /**
     * RPC url of the local server, or null while it is not running.
     */
    static String serverUrl = null;

    /**
     * Current server content directory being shared
     */
    String shareDir = null;


    /**
     * Will be true if the server contents are currently being scanned.
     */
    boolean scanning = false;


    public TmsMonitor(final Context pContext) {
        context = pContext;

        receiver = new ServerEventReceiver(this);

        final IntentFilter lFilter = new IntentFilter();
        lFilter.addAction(ServiceActions.serverScanning(context));
        lFilter.addAction(ServiceActions.scanComplete(context));
        lFilter.addAction(ServiceActions.serverStarted(context));
        lFilter.addAction(ServiceActions.serverRestarting(context));
        lFilter.addAction(ServiceActions.serverStopped(context));
        lFilter.addAction(ServiceActions.serverError(context));
        lFilter.addAction(ServiceActions.shareChanged(context));
        context.registerReceiver(receiver, lFilter);
    }


    @Override
    protected final void finalize() {
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    /*Queries*/
    /**
     * Translates a full resource identifier to a disk path.
     * Returns null if serverUrl or input are null, or if the
     * operation fails.
     *
     * @param pId Fully qualified URI to fetch local disk path for.
     * @return Local disk path if one could be found, or null otherwise.
     */
    public static String getPath(final String pId) {
        String lPath = null;
        if ((null != pId) && (null != TmsMonitor.serverUrl)) {
            final String lRpcUrl = TmsMonitor.serverUrl + "get_path?id=" + Uri.encode(pId);
            lPath = ServiceHelper.sendRequestWithRetries(lRpcUrl,2000,1);
        }
        return lPath;
    }


}
