/*
 * ServerRefreshTask posts this to the UI thread; it shows a long toast with the screen's
 * no-servers string, built against the application context.
 */
package com.pv.twonkyvideo.app;

import android.widget.Toast;

import com.pv.twonkyvideo.R;

final class NoServersToastTask implements Runnable {

    final MyCollectionServersListScreen screen;

    NoServersToastTask(MyCollectionServersListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ToastHelper.makeText(screen.getApplicationContext(),
                screen.getText(R.string.str_toast_no_servers),
                Toast.LENGTH_LONG).show();
    }
}
