package com.pv.twonkyvideo.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * Drives the account-creation page. It keeps the account service's pages inside the WebView, sends other
 * links to outside apps, and injects scripts that report page state through jsInterface.
 */
final class CreateNewUserWebViewClient extends WebViewClient {
	final CreateNewUserActivity activity;
	CreateNewUserWebViewClient(CreateNewUserActivity activity) { this.activity = activity; }

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Return false to let WebView load the page in the same window.
		// Return true if the link is an email address and and open the email
		// client.
		if (url != null) {
			String scheme = Uri.parse(url).getScheme();

			if ("mailto".equalsIgnoreCase(scheme)) {
				Intent mail = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				activity.startActivity(mail);
			} else {
				// A host ending in the account service's domain (a setting) stays in the WebView.
				// Any other host opens outside, and the WebView does not load it.
				String host = Uri.parse(url).getHost();
				if (host != null) {
					if (!host.endsWith(activity.getString(R.string.cfg_mf_account_host_suffix))) {
						// open the URL directly in the browser.
						Intent browser = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						activity.startActivity(browser);
						return true;
					} else {
						// allow default for the account service's links.
						return false;
					}
				}
			}
		}

		// A null url, a mailto link, or a url with no host is consumed here, so the WebView never
		// loads it.
		return true;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// show the error description
		activity.webView.setVisibility(View.GONE);
		TextView errorView = (TextView)activity.findViewById(R.id.tv_create_new_user_error);
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(description);
		// The activity hears about the load error only while the loading indicator is showing,
		// then the indicator is hidden.
		if (ControlsHelper.isLoading(activity)) {
			ControlsHelper.hideLoading(activity);
			activity.onLoadError();
		}
	}

	/**
	 * Sends the don't-resend message, so the pending navigation ends without posting the form again.
	 */
	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
		dontResend.sendToTarget();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		String message = "MyWebViewClient onPageStarted(): " + url;
		// Each new page clears the back flag, which the page can set again once it loads.
		activity.backRequested = false;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		String message = "MyWebViewClient onPageFinished(): " + url;

		// Each loadUrl runs one script in the current page. The scripts call back through the
		// page's jsInterface object.
		activity.webView.loadUrl("javascript:meta = document.getElementsByTagName('meta');" +
				"for( i=0; i < meta.length; ++i) {" +
						" if (meta[i].name == 'accountCreated' && meta[i].content == 'true') {" +
						"jsInterface.accountCreated();" +
						"}" +
				"}");

		activity.webView.loadUrl("javascript: if (window.MobileRegistrationHandler) " +
				"MobileRegistrationHandler.onCreatedMessageClose = function() {" +
				"jsInterface.registrationComplete(); " +
				"};");

		// isBackRequired and isNextRequired are optional page functions. A page without them
		// reports nothing.
		activity.webView.loadUrl("javascript:if (window.isBackRequired) {" +
				"backRequired = isBackRequired();" +
				"jsInterface.backRequired(backRequired);" +
				"}");


		activity.webView.loadUrl("javascript:if (window.isNextRequired) {" +
				"nextRequired = isNextRequired();" +
				"jsInterface.nextRequired(nextRequired);" +
				"}");

		// Only the first element with class actionbtnmd is hooked.
		activity.webView.loadUrl("javascript:" +
				"document.getElementsByClassName('actionbtnmd')[0].onclick = (function(){" +
				"jsInterface.nextPressed();" +
				"})");
		
		// Intercept the username
		activity.webView.loadUrl("javascript: usernameField = document.getElementById('usernameInput');" +
				"if (usernameField) { " +
					"var form = document.getElementById('user');" +
					"form.save_onsubmit = form.onsubmit;" +
					"form.onsubmit = (function(){ " + 
						"username = usernameField.value;" +
						"if(username) " +
							"jsInterface.usernameIntercepted(username);" +
						"if (form.save_onsubmit) " +
							"return form.save_onsubmit.apply(form, arguments);" +
					"})" +
				"}");
		
		// Intercept password
		activity.webView.loadUrl("javascript: passwordField = document.getElementById('password');" +
				"if (passwordField) {" +
					"var form2 = document.getElementById('user');" +
					"form2.save_onsubmit2 = form2.onsubmit;" +
					"form2.onsubmit = (function(){" +
						"password = passwordField.value;" +
						"if (password) " +
							"jsInterface.passwordIntercepted(password);" +
						"if (form2.save_onsubmit2) return form2.save_onsubmit2.apply(form2, arguments);" +
				"})" +
				"}");
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		String message = "onReceivedSslError: " + error.toString();
		// Do not load pages whose certificate could not be verified
		handler.cancel();
	}

	
}
