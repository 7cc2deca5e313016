/*
 * Dialog button listener that closes the clicked dialog whatever the button index;
 * ServerSelectDialogFragment attaches it to its Cancel button.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final ServerSelectDialogFragment fragment;

    DismissOnClickListener(ServerSelectDialogFragment serverSelectDialogFragment) {
        this.fragment = serverSelectDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
