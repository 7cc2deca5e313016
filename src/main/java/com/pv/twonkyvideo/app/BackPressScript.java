/*
 * Runnable that has the registration web page decide whether it handles Back itself; if the page's
 * isBackRequired() is false, the page reports the press through jsInterface.backPressed().
 */
package com.pv.twonkyvideo.app;

final class BackPressScript implements Runnable {
    final CreateNewUserActivity activity;

    BackPressScript(CreateNewUserActivity pActivity) {
        super();
        activity = pActivity;
    }

    public final void run() {
        activity.webView.loadUrl("javascript:if (isBackRequired()) {processBack(); }" +
                "else {jsInterface.backPressed(); }");
    }
}
