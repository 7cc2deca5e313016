/*
 * Tracks Wi-Fi and mobile connection state in static flags that all instances and the static
 * getters share. The constructor seeds the flags from ConnectivityManager. onReceive updates the
 * flag for the network type in the broadcast, signs in again while connected, starts TMS when
 * Wi-Fi goes from off to on, and tells the single registered listener whether any network is up.
 */
package com.pv.twonkyvideo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.twonky.TmsManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles changes in the network state.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkBroadcastReceiver.class.getSimpleName();

	/**
	 * Static and atomic, so broadcasts and callers on any thread see the same state.
	 */
	private static AtomicBoolean wifiConnected = new AtomicBoolean(false);
    private static AtomicBoolean mobileConnected = new AtomicBoolean(false);

	/**
	 * Only one listener is held; setting a new one replaces the old one.
	 */
	static BooleanListener connectivityListener = null;


    public NetworkBroadcastReceiver(Context context)
    {
        // Each new instance overwrites the shared flags with the current state.
        ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiConnected.set(wifiNetwork != null && wifiNetwork.isConnected());
        Log.d(TAG, "WIFI connected: " + wifiConnected);

        mobileConnected.set(mobileNetwork != null && mobileNetwork.isConnected());
        Log.d(TAG, "Mobile Data connected: " + mobileConnected);
    }

	/**
	 * This method receives the Intent when the network changes
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceiver");
		// When the extra is missing, the default false treats the broadcast as connectivity
		// present.
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		// The Wi-Fi state before this broadcast, used below to detect an off-to-on change.
		boolean wasConnected = wifiConnected.get();
		if(info!=null)
        {
            // Network types other than mobile and Wi-Fi leave both flags unchanged.
            switch (info.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                    mobileConnected.set(info.isConnected());
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    wifiConnected.set(info.isConnected());
                    break;
            }
        }

		if (noConnectivity) {
			Log.v(TAG, "No connectivity");
		} else {
			Log.v(TAG, "Connectivity");
			String username = CredentialStore.loadUsername(context);
			String password = CredentialStore.loadPassword(context);
			// Signs in again, only while signed in. It only adds the source to a SearchManager2
			// that already exists, so this receiver never creates it.
			if (SearchManager2.isInstantiated() && CredentialStore.hasUserId(context))
				SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(username, password), 0);
		}

        // For example, false before and true now starts TMS; true before and true now does
        // nothing.
        if(!wasConnected && wifiConnected.get())
        {
            TmsManager.getInstance().startTms();
        }

        Log.d(TAG, "State: Wlan / Network: " +  wifiConnected.get() + " / " + mobileConnected.get());

		// The listener gets true when either Wi-Fi or mobile is connected.
		if(connectivityListener != null)
			connectivityListener.onResult(wifiConnected.get() || mobileConnected.get());
	}

    /**
     * @return true iff Wifi is connected
     */
	public static boolean isWifiConnected() {
		return wifiConnected.get();
	}

    /**
     * @return true iff Wifi or any other network is connected
     */
    public static boolean isConnected() {
		return wifiConnected.get() || mobileConnected.get();
	}

	/**
	 * Sets a listener for changes in connectivity
	 * 
	 * @param listener
	 */
	public static void setConnectivityListener(BooleanListener listener)
	{
		Log.v(TAG, "setConnectivityListener");
		connectivityListener = listener;
	}

	/**
	 * Removes the connectivity listener
	 */
	public static void removeConnectivityListener()
	{
		Log.v(TAG, "removeConnectivityListener");
		connectivityListener = null;
	}
}
