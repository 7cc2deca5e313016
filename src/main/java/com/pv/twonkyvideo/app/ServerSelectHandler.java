/*
 * Processes messages posted by ServerSelectDialogFragment and its dialogs, either changing the
 * fragment's state or closing it. Code 0 reveals the dialog content, and 8 marks settings as
 * entered. Code 31 rechecks wifi and restarts the query, 20 sends the chosen server, and 7 and 15
 * dismiss.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pv.twonkyvideo.R;

final class ServerSelectHandler extends Handler {
    final ServerSelectDialogFragment fragment;

    ServerSelectHandler(ServerSelectDialogFragment serverSelectDialogFragment) {
        this.fragment = serverSelectDialogFragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // Read once up front; it is null while the fragment is detached, which cases 0 and 31
        // check for.
        Activity activity = fragment.getActivity();
        switch (message.what) {
            case 0:
                if (activity != null) {
                    Dialog shownDialog = fragment.getDialog();
                    View dialogView = shownDialog != null ? shownDialog.findViewById(R.id.ll_dialog_select_server) : null;
                    if (dialogView != null && dialogView.getVisibility() == View.INVISIBLE) {
                        dialogView.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                }
                // Reached only when the fragment has no activity, so the view cannot be updated.
                Log.w(ServerSelectDialogFragment.TAG, "PickServerHandler MESSAGE_UPDATE_VIEW activity is null");
                break;
            case 8:
                // onResume sees this state and posts 31 after 500 ms, so the wifi check reruns
                // when the user returns.
                fragment.state = ServerSelectState.SETTINGS_ENTERED;
                break;
            case 31:
                // checkWifi returns true when there is no activity, so the query is attempted
                // anyway. With wifi off and an activity present, dialog 34 is shown instead.
                if (fragment.checkWifi()) {
                    if (!fragment.startQuery()) {
                        Log.e(ServerSelectDialogFragment.TAG, "Query failed!");
                        fragment.dismiss();
                        break;
                    }
                } else if (activity != null) {
                    Dialog dialog = DialogFactory.createDialog2(activity, 34, null, fragment.handler);
                    if (dialog != null) {
                        dialog.show();
                        break;
                    }
                }
                break;
            case 7:
                fragment.dismiss();
                break;
            case 20:
                // The host activity must be a VideoDetailsScreen, since it is cast without a
                // check. The dialog is dismissed even when no activity is attached.
                if (fragment.selectedServer != null) {
                    if (fragment.getActivity() != null) {
                        ((VideoDetailsScreen) fragment.getActivity()).sendToServer(fragment.selectedServer.bookmark, fragment.selectedServer.name);
                    }
                    fragment.dismiss();
                    break;
                }
                break;
            case 15:
                fragment.dismiss();
                break;
            default:
                break;
        }
    }
}
