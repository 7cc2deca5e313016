/*
 * Drives the splash screen from messages. Depending on the code, it finishes the screen, shows
 * dialog 20 or 23, starts the version check or the background task, shows the error dialog, opens
 * the market, exits, or marks a retry as pending.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler {
    final SplashScreen splashActivity;

    SplashHandler(SplashScreen splashActivity1) {
        super();
        splashActivity = splashActivity1;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // Three message codes share one path, and timerElapsed is set before finish is called.
            case 4:
            case 15:
            case 63:
                splashActivity.timerElapsed = true;
                splashActivity.finish();
                break;
            case 6:
                splashActivity.showDialog(20);
                break;
            case 9:
                splashActivity.startVersionCheck();
                break;
            case 62:
                splashActivity.showDialog(23);
                break;
            case 120:
                // Unlike codes 4, 15 and 63, code 120 finishes without setting timerElapsed.
                splashActivity.finish();
                break;
            case 121:
                // Only records the retry; nothing is started here.
                splashActivity.retryPending = true;
                break;
            case 190:
                splashActivity.showErrorDialog();
                break;
            case 191:
                splashActivity.startBackgroundTask();
                break;
            case 192:
                splashActivity.openMarket();
                break;
            case 193:
                splashActivity.exitApp();
                break;
            case 2000:
                // The logo animation has ended: the loading animation takes its place.
                splashActivity.animationDone = true;
                splashActivity.startLoadingAnimation();
                break;
            default:
                break;
        }
    }
}
