/*
 * Builds the broadcast and action strings shared by the server components. Each name is the
 * application's package name, then ".ServiceActions.", then a fixed suffix. Because of that
 * prefix, two apps that use these helpers get distinct action names. Senders and receivers must
 * build names from a Context in the same application for them to compare equal.
 */
package com.pv.service;

import android.content.Context;

/**
 * ServiceActions is an utility methods class used by a variety of components
 * that provides intents/broadcast actions used by the TMS service
 * and helps isolate TMS library components.
 */
public final class ServiceActions {
    
    /**
     * getApplicationContext makes any Context of the same app give the same prefix. For example,
     * package "a.b" gives "a.b.ServiceActions.".
     */
    private static String prefix(final Context pContext) {
        return pContext.getApplicationContext().getPackageName() + ".ServiceActions.";
    }
    
    public static String installationStarted(final Context pContext) {
        return prefix(pContext) + "BROADCAST_INSTALLATION_STARTED";
    }
    
    
    public static String installationCompleted(final Context pContext) {
        return prefix(pContext) + "BROADCAST_INSTALLATION_COMPLETED";
    }
    
    /**
     * Cleared serverUrl is the result when ServerEventReceiver sees this action.
     */
    public static String serverStopped(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_STOPPED";
    }
    
    
    /**
     * ServerEventReceiver starts a ServerStartThread for this action, which reads the "rpcUrl" and
     * "startState" extras.
     */
    public static String serverStarted(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_STARTED";
    }
    
    
    /**
     * Receivers read the error text from the "msg" extra.
     */
    public static String serverError(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_ERROR";
    }
    
    
    /**
     * Not among the seven actions TmsMonitor adds to its filter.
     */
    public static String serverNotRunning(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_NOT_RUNNING";
    }
    
    
    /**
     * Receivers read the new directory from the "contentdir" extra.
     */
    public static String shareChanged(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_SHARE_CHANGE";
    }
    
    
    public static String serverRestarting(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_RESTARTING";
    }
    
    
    /**
     * Sets the monitor's scanning flag to true, and scanComplete clears it again.
     */
    public static String serverScanning(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_SCANNING";
    }
    
    
    public static String scanComplete(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_SCAN_COMPLETE";
    }

    
    /**
     * Not among the seven actions TmsMonitor adds to its filter.
     */
    public static String scanError(final Context pContext) {
        return prefix(pContext) + "BROADCAST_SERVER_SCAN_ERROR";
    }
    
    /*Actions*/
    public static String startTms(final Context pContext) {
        // The names below carry the ACTION_ suffix form, while the ones above use BROADCAST_.
        return prefix(pContext) + "ACTION_START_TMS";
    }
    
    public static String restartTms(final Context pContext) {
        return prefix(pContext) + "ACTION_RESTART_TMS";
    }
    
    public static String stopTms(final Context pContext) {
        return prefix(pContext) + "ACTION_STOP_TMS";
    }
    
    public static String wifiChange(final Context pContext) {
        return prefix(pContext) + "ACTION_WIFI_CHANGE";
    }
    
    
    public static String mediaChange(final Context pContext) {
        return prefix(pContext) + "ACTION_MEDIA_CHANGE";
    }
    
    
    public static String editSettings(final Context pContext) {
        return prefix(pContext) + "ACTION_EDIT_SETTINGS";
    }
    
    
    public static String nativeError(final Context pContext) {
        return prefix(pContext) + "ACTION_NATIVE_ERROR";
    }
    
    public static String shutdown(final Context pContext) {
        return prefix(pContext) + "ACTION_SHUTDOWN";
    }
    
    public static String scanStatus(final Context pContext) {
        return prefix(pContext) + "ACTION_SCAN_STATUS";
    }
    
    
    public static String shareSettingsAvailable(final Context pContext) {
        return prefix(pContext) + "ACTION_SHARE_SETTINGS_AVAILABLE";
    }
    
    
    public static String shareSettingsCanceled(final Context pContext) {
        return prefix(pContext) + "ACTION_SHARE_SETTINGS_CANCELED";
    }
    
    
    public static String shareSettingsError(final Context pContext) {
        return prefix(pContext) + "ACTION_SHARE_SETTINGS_ERROR";
    }
    
}
