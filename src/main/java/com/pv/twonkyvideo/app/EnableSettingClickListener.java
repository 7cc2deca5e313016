/*
 * View click listener that calls Navigator.signIn on the application context with true, then
 * dismisses the stored dialog.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class EnableSettingClickListener implements View.OnClickListener {
    final Context context;
    final Dialog dialog;

    EnableSettingClickListener(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Passing true is the only difference from DisableSettingClickListener, which passes
        // false.
        Navigator.signIn(context.getApplicationContext(), true);
        dialog.dismiss();
    }
}
