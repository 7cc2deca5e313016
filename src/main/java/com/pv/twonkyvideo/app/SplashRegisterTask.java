/*
 * A runnable that registers the given listener with the TmsManager singleton and then starts TMS.
 * The listener is added first so it is in place before startTms runs.
 */
package com.pv.twonkyvideo.app;

import com.pv.twonkyvideo.twonky.TmsListener;
import com.pv.twonkyvideo.twonky.TmsManager;

final class SplashRegisterTask implements Runnable {
    final TmsListener tvSource;
    final SplashScreen splashActivity;

    SplashRegisterTask(SplashScreen splashActivity1, TmsListener tvSource1) {
        splashActivity = splashActivity1;
        tvSource = tvSource1;
    }

    @Override
    public final void run() {
        TmsManager.getInstance().addListener(tvSource);
        TmsManager.getInstance().startTms();
    }
}
