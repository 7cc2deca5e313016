package com.pv.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ShareSettingsHelper {
    private static final String TAG = "ShareSettingsHelper";
    
    /**
     * Attempts to find the current network id. If wifi is enabled but there is no
     * connection info, the ssid and bssid will be null.
     * @param pContext Context of the caller
     * @return NetworkId object containing the current Network Id.
     */
    public static NetworkId getNetworkId(final Context pContext) {
        final NetworkId lReturnResult = new NetworkId();
        if(android.os.Build.MODEL.equals("sdk")) {
            lReturnResult.ssid = "EMULATOR";
            lReturnResult.bssid = "--.--.--.--.--.--";
        } else {
            final WifiManager lWifiManager =
                (WifiManager)pContext.getSystemService(Context.WIFI_SERVICE);
            if (lWifiManager.isWifiEnabled() == true){
                final WifiInfo lConnection = lWifiManager.getConnectionInfo();
                if (lConnection != null){
                    lReturnResult.ssid = lConnection.getSSID();
                    lReturnResult.bssid = lConnection.getBSSID();
                }
            }else {
                if ( !pContext.getPackageName().equals("com.pv.TMS") ) {
                    lReturnResult.ssid = "No network found";
                    lReturnResult.bssid = "--.--.--.--.--.--";
                }
            }
        }
        final String lNetworkMessage = "getNetworkID BSSID " + lReturnResult.bssid + " SSID " + lReturnResult.ssid; 
        return lReturnResult;
    }
    
    /**
     * Retrieves the directory of shared object id for current network bssid
     * @param pContext Context of the caller
     * @param pBssid Target bssid
     * 
     * @return The  shared ObjectId, or null if there are none
     */
    public static String getSharePref(final Context pContext,final String pBssid) {
        String lTMSSharedObjectId = null; 
        if(pBssid != null){
            final SharedPreferences lPrefs = pContext.getSharedPreferences("share_prefs",Context.MODE_PRIVATE);
            lTMSSharedObjectId = lPrefs.getString(pBssid,null);
        }
        final String lFoundMessage = "getSharePrefs found " + lTMSSharedObjectId + " for "+pBssid; 
        return lTMSSharedObjectId;
    }
    
    
    /**
     * Saves the shared object id for the given network bssid, or deletes the stored
     * id for that network if the share did not succeed. Nothing happens if the bssid is null.
     * @param pContext Context of the caller
     * @param pBssid Target bssid
     * @param pSharedObjectId Id of the shared object
     * @param pSuccess Specifies if the shared object can be  share properly.
     */
    public static void saveSharePref(final Context pContext,
                                      final String pBssid,
                                      final String pSharedObjectId,
                                      final boolean pSuccess) {
        if(pBssid != null){
            final SharedPreferences lPrefs = pContext.getSharedPreferences("share_prefs",Context.MODE_PRIVATE);
            if ( pSuccess ) {
                final String lSaveMessage = "saveSharePrefs saving " + pSharedObjectId + " for "+pBssid; 
                final SharedPreferences.Editor lEditor = lPrefs.edit(); 
                lEditor.putString(pBssid, pSharedObjectId); 
                lEditor.commit();
            } else {
               if ( lPrefs.contains(pBssid) ) {
                   final String lDiscardMessage = "safeSharePrefs discarding prefs for "+pBssid; 
                   final SharedPreferences.Editor lEditor = lPrefs.edit(); 
                   lEditor.remove(pBssid);
                   lEditor.commit();
               } 
            }
        }
    }
 
    
    /**
     * Retrieves the current directory being shared.
     * Will use a timeout of 2 seconds (2000 ms).
     * @param pRpcUrl Server RPC url
     * @return current share path
     */
    public static String getShareSettings(final String pRpcUrl){
        if(pRpcUrl != null) {
            return ServiceHelper.sendRequestWithRetries(pRpcUrl+"get_option?"+"contentdir",2000,2);
        } else{
            return null;
        }
        
    }
  
    /**
     * Can be used to share a directory.
     * Will use a timeout of 2 seconds (2000 ms).
     * @param pRpcUrl Server RPC url
     * @param pDir directory to be shared.
     * @return the set directory.
     */
    public static String setShareSettings(final String pRpcUrl, final String pDir) {
        if(pRpcUrl != null) {
            try {
                return ServiceHelper.sendRequestWithRetries(
                    pRpcUrl+"set_option?"+"contentdir="+URLEncoder.encode(pDir,"UTF-8"),2000,2);
            }
            catch (final UnsupportedEncodingException pError){
                Log.e(TAG, "Exception "+pError.toString());
            }
        }
        return null;  
    }
    
    /**
     * Retrieve the TMS friendly name
     * @param pRpcUrl Server RPC url
     * @return friendly name
     */
    public static String getFriendlyName(final String pRpcUrl){
        String lResult = null;
        if(pRpcUrl != null) {
            try {
                lResult = ServiceHelper.sendRequest(pRpcUrl+"get_option?"+"friendlyname",2000);
            } catch (final IOException pError) {
                // no friendly name available
            }
        }
        return lResult;
    }
    
}
