/*
 * A web view client for the share authorization page. A load error shows a toast and finishes the
 * activity. When a page from the portal host finishes loading, it injects script that reads the
 * page's status text, and it also schedules the activity's update runnable for 500 ms later.
 */
package com.pv.twonkyvideo.app;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pv.twonkyvideo.R;

final class ShareMFWebViewClient extends WebViewClient {
    final ShareMFActivityBase shareActivity;
    final WebView authView;

    ShareMFWebViewClient(ShareMFActivityBase shareActivity, WebView authView) {
        super();
        this.shareActivity = shareActivity;
        this.authView = authView;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToastHelper.makeText(shareActivity.getApplicationContext(), shareActivity.getString(R.string.str_toast_access_to_web_failed), Toast.LENGTH_SHORT).show();
        shareActivity.finish();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Uri.getHost returns null for URLs without a host, so those pages are skipped. endsWith
        // also accepts any subdomain of the host.
        String host = Uri.parse(url).getHost();
        if (host != null && host.endsWith("media-portal.example")) {
            final String msg = "onPageFinished: url = " + url + "userAgent: " + view.getSettings().getUserAgentString();
            // The script treats the text of the document's first node's first child as the status.
            // Exactly "ok" calls authOk on the object registered as secretAndroidInterface;
            // anything else calls authFailed.
            authView.loadUrl("javascript: " +
                    "nodes = document.childNodes;" +
                    "nodes = nodes[0];" +
                    "stat = nodes.firstChild;" +
                    "if( stat.textContent == \"ok\")" +
                            "{secretAndroidInterface.authOk();}" +
                    "else{secretAndroidInterface.authFailed()}"
            );
            //needs to wait some time till upper javascript is executed
            shareActivity.handler.postDelayed(shareActivity.updateRunnable, 500);
        }
    }
}
