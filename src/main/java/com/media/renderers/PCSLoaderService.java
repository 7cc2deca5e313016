/*
 * Runs as an IntentService: for an intent that carries a ResultReceiver extra and the action
 * LoadPVPCS, it creates a player through the factory. On success it sends result code 0 to the
 * receiver, with the "PVPCS Loading Results" flag set to true in the bundle; a null player is only
 * logged.
 */
package com.media.renderers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.pv.pvpcsplayer.PVPCSPlayer;
import com.pv.pvpcsplayer.PVPCSPlayerFactory;

/**
 * Upon receiving intent, loads the PCS library
 *
 */
public class PCSLoaderService extends IntentService {

    public final static String serviceName = PCSLoaderService.class.getSimpleName();

    public PCSLoaderService() {
        super(serviceName);
        // Intents are not redelivered if the process dies before handling finishes.
        setIntentRedelivery(false);
    }

    /**
     * Load the PCS library using intent
     *
     * @param intent The intent that is received for loading the PCS library
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("ResultReceiver")) {
            ResultReceiver receiver = intent.getParcelableExtra("ResultReceiver");
            if (intent.getAction().equals("LoadPVPCS")) {
                PVPCSPlayer p = (PVPCSPlayer) PVPCSPlayerFactory.CreatePlayer();

                if (p != null) {
                    if (receiver != null) {
                        Bundle b = new Bundle();
                        b.putBoolean("PVPCS Loading Results", true);
                        receiver.send(0, b);
                    }
                } else {
                    Log.e(serviceName, "PVPCS library loading failed");
                }
            }
            // Reached whenever the ResultReceiver extra is present, whatever the action or load
            // outcome.
            stopSelf();
        }
    }
}
