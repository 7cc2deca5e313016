/*
 * Keeps a medium loading spinner in step with the load progress of the share activity's web view.
 */
package com.pv.twonkyvideo.app;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ShareMFChromeClient extends WebChromeClient {
    final ShareMFActivityBase shareActivity;

    ShareMFChromeClient(ShareMFActivityBase shareActivity) {
        super();
        this.shareActivity = shareActivity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        final boolean spinnerVisible = ControlsHelper.isLoading(shareActivity);
        // The current spinner state is checked first, so repeated calls below 100 show the spinner
        // only once and only the call at 100 hides it.
        if (progress < 100 && !spinnerVisible) {
            ControlsHelper.showLoading(shareActivity, SpinnerSize.MEDIUM);
        } else if (progress == 100 && spinnerVisible) {
            ControlsHelper.hideLoading(shareActivity);
        }
    }
}
