/*
 * Dispatches PickRenderer's UI messages on this handler's thread. Depending on the code, it
 * reveals hidden dialog views, finishes with result 1001, returns the selected renderer, reruns
 * the wifi check and query, handles a search timeout, or runs a self-rescheduling network rescan.
 * Each case reads or calls members of the renderer and returns. Unknown codes are ignored.
 */
package com.pv.twonkyvideo.app;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.TmsCursorHelper;

final class PickRendererHandler extends Handler {
    final PickRenderer renderer;

    PickRendererHandler(PickRenderer pickRenderer) {
        this.renderer = pickRenderer;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Reveals the dialog content once results arrive. Only an INVISIBLE view is made
                // VISIBLE.
                View dialogView = this.renderer.findViewById(R.id.ll_beam_dialog);
                if (dialogView != null && dialogView.getVisibility() == View.INVISIBLE) {
                    dialogView.setVisibility(View.VISIBLE);
                }
                View bottomBar = this.renderer.findViewById(R.id.dialog_bottom_bar);
                if (bottomBar != null && bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 7:
                // Cancelled like the Cancel button: the caller gets 1001.
                this.renderer.setResult(1001);
                this.renderer.finish();
                return;
            // Gives the same outcome as message 7: result 1001, then finish.
            case 15:
                this.renderer.setResult(1001);
                this.renderer.finish();
                return;
            // Acts only once a renderer has been selected; without a selection the message is
            // dropped.
            case 20:
                if (this.renderer.selectedRenderer != null) {
                    this.renderer.returnRenderer(this.renderer.selectedRenderer);
                    return;
                }
                return;
            // Wifi is checked before querying. With wifi off, the renderer error dialog is shown
            // and no query runs. A failed query finishes the activity. A successful query leaves
            // the screen open and waiting.
            case 31:
                if (!this.renderer.checkWifi()) {
                    this.renderer.showRendererErrorDialog();
                    return;
                } else if (!this.renderer.queryQueries()) {
                    Log.e(PickRenderer.TAG, "Query failed!");
                    this.renderer.finish();
                    return;
                } else {
                    return;
                }
            // The whole timeout response is left to onRendererSearchTimeout.
            case 180:
                this.renderer.onRendererSearchTimeout();
                return;
            case 2001:
                // Rescan while wifi is on and schedule the next rescan
                removeMessages(2001);
                if (((WifiManager) this.renderer.getSystemService("wifi")).isWifiEnabled()) {
                    Log.i(PickRenderer.TAG, "handleMessage, rescanNetwork");
                    TmsCursorHelper.rescanNetwork();
                } else {
                    Log.w(PickRenderer.TAG, "handleMessage, rescanNetwork: wifi not available");
                }
                // The earlier removeMessages call leaves at most one queued 2001. This repost
                // happens even when wifi is off, so the check repeats every 20000 ms.
                this.renderer.handler.sendEmptyMessageDelayed(2001, 20000);
                return;
            default:
                return;
        }
    }
}
