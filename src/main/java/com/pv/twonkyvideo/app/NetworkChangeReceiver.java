/*
 * Broadcast receiver for the servers screen that reads the "networkInfo" extra and asks the screen
 * to refresh its WLAN details only when that extra describes a Wi-Fi network.
 */
package com.pv.twonkyvideo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkChangeReceiver extends BroadcastReceiver {

    final MyCollectionServersListScreen screen;

    NetworkChangeReceiver(MyCollectionServersListScreen screen)
    {
        this.screen = screen;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkInfo info = (NetworkInfo) intent
				.getParcelableExtra("networkInfo");
		int type = info.getType();
		// Other network types, such as mobile, are ignored.
		if (type == ConnectivityManager.TYPE_WIFI) {
			screen.updateWlanDetails();
		}
	}

}
