/*
 * Chrome client for the user creation web page. It turns JavaScript alerts into short toasts and
 * leaves confirm, prompt and before-unload dialogs to the WebView's default handling by returning
 * false. It also drives the activity's loading spinner from page progress.
 */
package com.pv.twonkyvideo.app;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

final class CreateUserChromeClient extends WebChromeClient {
    final CreateNewUserActivity activity;

    CreateUserChromeClient(CreateNewUserActivity pActivity) {
        this(pActivity, (byte)0);
    }
    
    private CreateUserChromeClient(CreateNewUserActivity pActivity, byte unused) {
        super();
        activity = pActivity;
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        ToastHelper.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // Confirming releases the page's script; returning true tells the WebView that the alert
        // has been handled.
        result.confirm();
        return true;
    }

    public final boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public final void onProgressChanged(WebView view, int progress) {
        boolean loading;
        // Shows the spinner when progress is below 100, no spinner is showing and
        // activity.registered is false; hides it once progress reaches 100 while it is showing.
        // For example, progress 40 with registered false shows it, progress 40 with registered
        // true does nothing, and progress 100 hides it.
        startLoading: {
            loading = ControlsHelper.isLoading(activity);
            if(progress < 100 && !loading) {
                if(!activity.registered) {
                    break startLoading;
                }
            }

            if(progress != 100 || !loading) {
                return;
            }

            ControlsHelper.hideLoading(activity);
            return;
        }

        ControlsHelper.showLoading(activity, SpinnerSize.MEDIUM);
    }
}
