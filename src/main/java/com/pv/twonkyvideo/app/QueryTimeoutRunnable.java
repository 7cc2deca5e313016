/*
 * Runs when the server query's timeout fires. It first clears waitingForServers. Then, if the
 * fragment is not being removed and no server was found, it shows dialog 34, built with the
 * fragment's handler.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;

final class QueryTimeoutRunnable implements Runnable {
    final ServerSelectDialogFragment fragment;

    QueryTimeoutRunnable(ServerSelectDialogFragment serverSelectDialogFragment) {
        this.fragment = serverSelectDialogFragment;
    }

    @Override
    public final void run() {
        this.fragment.waitingForServers = false;
        // No server arrived before the timeout
        if (!this.fragment.isRemoving() && !this.fragment.serverFound) {
            Dialog dialog = DialogFactory.createDialog2(this.fragment.getActivity(), 34, null, this.fragment.handler);
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
