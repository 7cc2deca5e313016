/*
 * Steers link loading in the help screen's WebView and reports load failures. Mail links and
 * off-site web links go to external activities, while help-site pages and local file URLs stay in
 * the WebView. A failed load posts message 26 to the screen's handler, which shows the error and
 * reloads the help page.
 */
package com.pv.twonkyvideo.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient
{
    final HelpScreen screen;
    
    HelpWebViewClient(HelpScreen screen)
    {
        this.screen = screen;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true stops the WebView from loading the URL itself; only the two false returns
        // keep it in the view. Example: "mailto:x" starts a mail intent and returns true, and a
        // null url also returns true and loads nothing.
        if (null != url)
        {
            String scheme = Uri.parse(url).getScheme();

            if ("mailto".equalsIgnoreCase(scheme))
            {
                Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                screen.startActivity(mail);
            }
            else
            {
                String host = Uri.parse(url).getHost();

                if (null != host)
                {
                    // Matches the help-site host and any host ending in the same text, such as its
                    // subdomains.
                    if (host.endsWith("help-site.example"))
                    {
                        // the webview handles pages of the help site itself
                        return false;
                    }

                    // other URLs are opened in an external viewer
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    screen.startActivity(browser);
                }
                else if (null != scheme && scheme.endsWith("file"))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend)
    {
        // do not allow resubmissions
        dontResend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
    	// The handler does the work on its own thread; the error code, description and failing URL
    	// are not passed on.
    	screen.handler.sendEmptyMessage(26);
    }
}
