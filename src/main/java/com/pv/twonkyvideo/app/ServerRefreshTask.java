/*
 * Runnable for the servers screen that first posts message 51 to the screen's handler3. It then
 * shows the no-servers toast on the UI thread when the screen is not finishing, its adapter lists
 * no rows and Wi-Fi is connected.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ServerRefreshTask implements Runnable {

    final MyCollectionServersListScreen screen;

    ServerRefreshTask(MyCollectionServersListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        screen.handler3.sendEmptyMessage(51);

        ConnectivityManager connectivityManager = (ConnectivityManager) screen
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo(TYPE_WIFI) returns null on devices without Wi-Fi, which the null check
        // below covers.
        NetworkInfo wifiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Warn if no servers were found while Wi-Fi is connected
        if (!screen.isFinishing()
                && screen.getCursorAdapter().getCount() == 0
                && wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {

            screen.runOnUiThread(new NoServersToastTask(screen));

        }
    }
}
