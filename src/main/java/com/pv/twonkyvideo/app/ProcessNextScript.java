/*
 * Runnable that calls the page's processNext() JavaScript function in the activity's web view
 * through a javascript: URL.
 */
package com.pv.twonkyvideo.app;

final class ProcessNextScript implements Runnable {
    final CreateNewUserActivity activity;

    ProcessNextScript(CreateNewUserActivity pActivity) {
        super();
        activity = pActivity;
    }

    public final void run() {
        activity.webView.loadUrl("javascript:processNext(); ");
    }
}
