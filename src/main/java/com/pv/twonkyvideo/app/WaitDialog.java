package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Context;

import com.pv.twonkyvideo.R;

/**
 * Simple dialog that should be shown when the user is required to wait for
 * some operation.
 */
public final class WaitDialog extends Dialog {
    /**
     * Create a wait dialog.
     * @param context
     */
    public WaitDialog(final Context context) {
        // All appearance comes from the WaitDialog style; callers show and dismiss it.
        super(context, R.style.WaitDialog);
        // Nothing else to set up.
    }
}
