/*
 * Watches connectivity broadcasts and restarts the manager when the Wi-Fi BSSID changes. register
 * records the current BSSID as a baseline and subscribes. onReceive compares each Wi-Fi broadcast
 * against that baseline and calls close on the manager. close unregisters this receiver, and the
 * init call inside it creates a new one.
 */
package com.pv.twonkyvideo.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pv.service.NetworkId;
import com.pv.service.ShareSettingsHelper;

final class WifiConnectivityReceiver extends BroadcastReceiver {
	private final String tag;
	private Context context;
	final MdnsManager manager;
	/**
	 * Makes register and unregister repeatable: a second call only logs.
	 */
	private boolean registered;
	private String lastNetworkId;
	private MdnsManager listener;

	WifiConnectivityReceiver(MdnsManager manager) {
		super();
		this.manager = manager;
		this.tag = "MDNS_Wifi";
		this.registered = false;
		this.lastNetworkId = "";
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
		Log.d("MDNS_Wifi", "Wifi NetworkInfo " + networkInfo.toString());
		// Broadcasts for other networks are ignored.
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			NetworkId networkId = ShareSettingsHelper.getNetworkId(this.context);
			// TextUtils.equals treats two nulls as equal, so a null BSSID seen twice does not
			// trigger a restart.
			if (!TextUtils.equals(this.lastNetworkId, networkId.bssid)) {
				Log.d("MDNS_Wifi", "Wifi Connectivity Change! " + networkInfo.toString());
				this.lastNetworkId = networkId.bssid;
				this.listener.close();
			}
		}
	}

	public final void register(Context context, MdnsManager mdnsManager) {
		Log.d("MDNS_Wifi", "registerThisReceiver");
		if (this.registered) {
			Log.d("MDNS_Wifi", "already registered!");
		} else if ((context == null) || (mdnsManager == null)) {
			Log.e("MDNS_Wifi", "invalid arguments");
		} else {
			this.context = context;
			this.listener = mdnsManager;
			// Taking the current BSSID as the baseline keeps a broadcast on the same network from
			// restarting discovery right after registering.
			this.lastNetworkId = ShareSettingsHelper.getNetworkId(this.context).bssid;
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.context.registerReceiver(this, filter);
			this.registered = true;
		}		
	}

	public final void unregister(Context context) {
		Log.d("MDNS_Wifi", "unregisterThisReceiver");
		if (!this.registered) {
			Log.d("MDNS_Wifi", "already unregistered!");
		} else {
			context.unregisterReceiver(this);
			this.registered = false;
		}
	}
}
