/*
 * Runs on the looper thread and does the JmDNS work each message code asks for. Code 1 builds a
 * JmDNS instance on the current Wi-Fi IPv4 address and registers the manager as listener for RAOP
 * and AirPlay services. Code 2 removes those listeners, closes the instance and clears it. Code 3
 * asks JmDNS to resolve the service named in a PendingService. The JmDNS reference lives on the
 * manager, so the manager and this handler share it.
 */
package com.pv.twonkyvideo.managers;

import javax.jmdns.JmDNS;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

final class MdnsEventHandler extends Handler {
	final MdnsManager manager;
	private MdnsManager listener;
	
	public MdnsEventHandler(MdnsManager manager, MdnsManager listener) {
		super();
		this.manager = manager;
		this.listener = listener;
		Log.d("MdnsManager", "JmDNSEventHandler created");
	}
	
	@Override
	public final void handleMessage(Message inMessage) {
		switch (inMessage.what) {
		case 1 : // create JmDNS on the Wi-Fi address and register the listeners
			Log.d("MdnsManager", "JmDNS create");
			try {
				// The null check makes a repeated create message do nothing while an instance
				// exists.
				if (this.manager.jmDns == null) {
					WifiManager wifiManager = (WifiManager)this.manager.context.getSystemService(Context.WIFI_SERVICE);
					// Wi-Fi reports the address as an int whose low byte is the first octet, so
					// the bytes are taken from the low end upward.
					int ip = wifiManager.getConnectionInfo().getIpAddress();
					byte[] ipAddressArray = new byte[4];
					ipAddressArray[0] = (byte)(ip & 0xFF);
					ipAddressArray[1] = (byte)((ip >> 8) & 0xFF);
					ipAddressArray[2] = (byte)((ip >> 16) & 0xFF);
					ipAddressArray[3] = (byte)((ip >> 24) & 0xFF);
					InetAddress ipAddress = InetAddress.getByAddress(ipAddressArray);
					this.manager.jmDns = JmDNS.create(ipAddress);
					this.manager.jmDns.addServiceListener("_raop._tcp.local.", this.listener);				
					this.manager.jmDns.addServiceListener("_airplay._tcp.local.", this.listener);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case 2 : // unregister the listeners and close JmDNS
			Log.d("MdnsManager", "JmDNS close");
		    if (this.manager.jmDns != null) {
		    	this.manager.jmDns.removeServiceListener("_raop._tcp.local.", this.listener);
		    	this.manager.jmDns.removeServiceListener("_airplay._tcp.local.", this.listener);
		    	try {
					this.manager.jmDns.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	// Clearing the reference lets a later create message build a fresh instance.
		    	this.manager.jmDns = null;
		    }
		    break;
		case 3 : // request the details of an added service
			Log.d("MdnsManager", "JmDNS service added");
			PendingService pending = (PendingService)inMessage.obj;
			Log.d("MdnsManager", "Send requestServiceInfo for " + pending.name + " " + pending.type);
			this.manager.jmDns.requestServiceInfo(pending.type, pending.name);
		    break;
		default:
			break;
		}
	}
}
