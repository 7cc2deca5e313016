/*
 * Chrome client for the help screen's WebView in which every JavaScript dialog callback returns
 * false. False tells the WebView the client did not handle the alert, before-unload, confirm or
 * prompt. The client then neither confirms nor cancels the JsResult.
 */
package com.pv.twonkyvideo.app;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Leaves all JavaScript dialogs to the WebView's default handling.
 */
final class HelpChromeClient extends WebChromeClient
{
    /**
     * Kept but not read by any of the four dialog callbacks.
     */
    final HelpScreen screen;
    
    HelpChromeClient(final HelpScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result)
    {
        // The same false return is used for the other three dialog types below.
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
            JsResult result)
    {
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result)
    {
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result)
    {
        return false;
    }
}
