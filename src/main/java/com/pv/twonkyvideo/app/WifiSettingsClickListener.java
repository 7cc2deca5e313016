/*
 * Dialog button listener that opens the system Wi-Fi settings screen and then sends empty message
 * 8 to the handler.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final Handler handler;

    WifiSettingsClickListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so the stored context is expected to be an Activity
        // for this launch to work.
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        handler.sendEmptyMessage(8);
    }
}
