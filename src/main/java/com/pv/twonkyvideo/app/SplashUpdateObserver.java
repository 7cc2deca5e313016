/*
 * Observes SearchManager2 and waits for the reply to the splash screen's request. It turns the
 * reply into a handler message: 190 when the result bundle marks an update as mandatory, with the
 * URL from that key saved as marketUrl, otherwise 191.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.os.Message;

import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

final class SplashUpdateObserver implements Observer {
    final SplashScreen splashActivity;

    SplashUpdateObserver(SplashScreen splashActivity1) {
        this(splashActivity1, (byte) 0);
    }

    private SplashUpdateObserver(SplashScreen splashActivity1, byte b1) {
        super();
        splashActivity = splashActivity1;
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Notifications of other types or for other request ids are ignored, so the observer stays
        // registered until its own reply arrives.
        if (data instanceof Message && MessageHelper.matchesMessageArg(data, splashActivity.requestId)) {
            final Bundle bundle = SearchManager2.getInstance().getResultBundle(splashActivity.requestId);
            final Message msg = splashActivity.handler.obtainMessage();
            if ((bundle != null) && bundle.containsKey("com.pv.twonkyvideo.updateMandatory")) {
                msg.what = 190;
                splashActivity.marketUrl = (String) bundle.get("com.pv.twonkyvideo.updateMandatory");
            } else {
                msg.what = 191;
            }
            splashActivity.handler.sendMessage(msg);
            // Removing the screen's observer after one reply keeps a later notification with the
            // same id from posting a second message.
            SearchManager2.getInstance().deleteObserver(splashActivity.observer);
        }
    }
}
