/*
 * Registers itself for connectivity changes and, when a change concerns a Wi-Fi network, starts
 * the app's service with a Wi-Fi change action in an intent bound to the app's own package.
 */
package com.pv.TMS.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pv.service.ServiceActions;

/************************************************************************
* Broadcast receiver for network connectivity events
***********************************************************************/
public class WifiStateChangeReceiver  extends BroadcastReceiver
{
	/**
	 * Shared by every instance, so register and unregister guard on class-wide state.
	 */
	private static boolean registered = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NetworkInfo networkInfo =
			intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		int type = networkInfo.getType();

		// Changes on mobile and other network types are ignored, so the service is started only
		// for Wi-Fi.
		if (type == ConnectivityManager.TYPE_WIFI)
		{
			String msg = "Wifi Connectivity Change! " + networkInfo.toString();
			Intent startSvc = new Intent(ServiceActions.wifiChange(context));
			// Service intents name their package (required from API 21).
			startSvc.setPackage(context.getPackageName());
			// startService returns the started component, or null when no service matches the
			// intent.
			ComponentName comp = context.startService(startSvc);
			if (comp != null)
			{
				msg = "startService" + comp.flattenToString();
			}
		}
	}

	public final void register(Context context)
	{
		if (!registered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	public final void unregister(Context context)
	{
		if (registered)
		{
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}
