/*
 * Listens for connectivity broadcasts for one PlaybackScreen. When a Wi-Fi event arrives while
 * NetworkBroadcastReceiver reports Wi-Fi as not connected, it empties the cursor of that screen's
 * creek widget.
 */
package com.pv.twonkyvideo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class PlaybackNetworkReceiver extends BroadcastReceiver
{
    final PlaybackScreen screen;

    public PlaybackNetworkReceiver(PlaybackScreen playbackScreen)
    {
        super();
        screen = playbackScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
        if (networkInfo != null)
            switch (networkInfo.getType())
            {
                // Other network types are ignored.
                case ConnectivityManager.TYPE_WIFI:
                        // The broadcast's own connection state is not read; the shared Wi-Fi check
                        // decides. Only a session with source id 1 loses its creek contents, and a
                        // null session is skipped.
                        if (!NetworkBroadcastReceiver.isWifiConnected())
                        {
                            Log.i(PlaybackScreen.TAG, "WLAN dropped, error on updating cursor");
                            if ((screen.rendererSession != null) && (screen.rendererSession.getSourceId() == 1))
                                screen.creekWidget.changeCursor(null);
                        }
                        break;
                default:
                    break;
            }
    }
}
