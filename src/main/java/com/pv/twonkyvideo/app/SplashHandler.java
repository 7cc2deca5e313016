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
            // 4, 15 and 63 all post the splash task and then finish the screen.
            case 4:
            case 15:
            case 63:
                splashActivity.postSplashTask();
                splashActivity.finish();
                break;
            case 6:
                splashActivity.showDialog(20);
                break;
            case 9:
                splashActivity.showErrorDialog();
                break;
            case 62:
                splashActivity.showDialog(23);
                break;
            // 120 finishes without posting the splash task.
            case 120:
                splashActivity.finish();
                break;
            case 121:
                splashActivity.updateFlags();
                break;
            // SplashUpdateObserver sends 190 when a mandatory update is found and 191 otherwise.
            case 190:
                splashActivity.showSoftwareUpdateAlert();
                break;
            case 191:
                splashActivity.setLoginChecked();
                break;
            case 192:
                splashActivity.checkAppUpdates();
                break;
            case 193:
                splashActivity.showDefaultPairDialog();
                break;
            case 2000:
                // The spinner is removed before the update is marked completed.
                splashActivity.removeLoading();
                splashActivity.updateCompleted();
                break;
            // Other codes are dropped silently.
            default:
                break;
        }
    }
}
