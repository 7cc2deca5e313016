/*
 * Holds a network's SSID and BSSID; both start null.
 */
package com.pv.service;

public final class NetworkId {
    public NetworkId(){
        bssid = null;
        ssid = null;
    }
    public String bssid;
    public String ssid;
}
