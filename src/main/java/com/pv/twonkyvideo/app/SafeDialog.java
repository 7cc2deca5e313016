/*
 * A dialog that uses the app's alert dialog theme and whose show() catches a window
 * BadTokenException and logs it, so showing it from a context whose window token is no longer
 * valid does not crash.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.pv.twonkyvideo.R;

public class SafeDialog extends Dialog {
    public static final String TAG = SafeDialog.class.getSimpleName();

    public SafeDialog(Context context) {
        super(context, R.style.Theme_AlertDialogActivity);
    }

    @Override
    public final void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e(TAG, "show () BadTokenException");
        }
    }
}
