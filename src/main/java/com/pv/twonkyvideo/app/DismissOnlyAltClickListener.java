/*
 * Dialog button listener whose only action, for any button, is to dismiss the dialog.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class DismissOnlyAltClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
