/*
 * Shared engine for the Twitter and Facebook share screens. handleIntent picks one of three
 * actions from the intent extras (share a URL, delete the user's data, show user info), runs the
 * matching subclass step and registers the activity as an observer of SessionRegistry. Each
 * request stores its id in requestId, and update forwards only the matching codes 0 and 1 to the
 * UI thread. handleShareResult, handleDeleteResult and handleUserInfoResult turn those codes into
 * the next step. When authorization is needed, loadAuthPage shows the provider's page in a
 * WebView, and a later success with awaitingAuth set resends the pending share.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SessionRegistry;
import com.pv.twonkyvideo.managers.ShareOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class ShareMFActivityBase extends Activity implements Observer {

    // Logging
	static final String TAG = ShareMFActivityBase.class.getSimpleName();

	// Implementation...
	protected ShareAction action;
	/**
	 * Overwritten by each new request (share, resend, user info), so only results for the latest
	 * request are handled.
	 */
	protected int requestId;
	protected ShareOption selectedOption;
	/**
	 * Set by the subclass in handleAuthMessage and loaded by loadAuthPage.
	 */
	protected String authUrl;
	/**
	 * Taken from the url extra in handleIntent and sent as the "url" parameter; it is only set for
	 * the share action.
	 */
	protected String shareUrl;
	/**
	 * True between starting Facebook authorization and the next successful share result.
	 */
	protected boolean awaitingAuth;

	// Event handling...
	protected Handler handler = new ShareMFHandler(this);
	final Runnable updateRunnable = new ShareMFJsErrorTask(this);

	/***********************************************************************************************
	 * Request result handling
	 **********************************************************************************************/

	static void handleShareResult(ShareMFActivityBase base, Message msg) {
		// Code 0 either completes an authorization round (resend and stay open) or confirms the
		// share (toast and finish). Code 1 lets the subclass start authorization; if it declines,
		// the error is shown and the activity closes.
		switch (msg.arg1) {
		case 0:
			if (base.awaitingAuth) {
				// Authorization is done, send the pending share now
				base.awaitingAuth = false;
				// The share form is hidden at this point but still holds its text, and the resend
				// gets a new requestId.
				base.sendShare();
				break;
			}
			ToastHelper.makeText(base.getApplicationContext(), base.getString(R.string.str_toast_share_success), 0).show();
			base.finish();
			break;
		case 1:
			if (!base.handleAuthMessage(msg)) {
				MessageHelper.showErrorMessage(base.getApplicationContext(), msg);
				base.finish();
			}
			break;
		default:
			break;
		}
	}

	static void handleDeleteResult(ShareMFActivityBase base, Message msg) {
		// Both success and failure of a delete close the activity.
		switch (msg.arg1) {
		case 0:
			ToastHelper.makeText(base.getApplicationContext(), base.getString(R.string.str_toast_share_delete_success), 0).show();
			base.finish();
			break;
		case 1:
			MessageHelper.showErrorMessage(base.getApplicationContext(), msg);
			base.finish();
			break;
		default:
			break;
		}
	}

	static void handleUserInfoResult(ShareMFActivityBase base, Message msg) {
		switch (msg.arg1) {
		case 0:
			// A success without a Bundle changes nothing, so the spinner from requestUserInfo
			// keeps showing.
			if ((msg.obj != null) && (msg.obj instanceof Bundle)) {
				base.displayUserInfo((Bundle) msg.obj);
			}
			break;
		case 1:
			if (!base.handleAuthMessage(msg)) {
				MessageHelper.showErrorMessage(base.getApplicationContext(), msg);
				base.finish();
			}
			break;
		default:
			break;
		}
	}

	/***********************************************************************************************
	 * Protected/Internal methods
	 **********************************************************************************************/

	protected final void handleIntent() {
		// The key listener is attached for every action, before the intent is read.
		this.setupInputListener();

		// Break down the intent
		Intent intent = getIntent();

		if (intent != null) {
			// There are 3 possible Intents received
			if (intent.hasExtra("com.pv.twonkyvideo.shareStatusUpdate")
					&& (intent.hasExtra("com.pv.twonkyvideo.url"))) {
				// I.e. send URL as a status update
				this.action = ShareAction.ACTION_SHARE;
				this.shareUrl = intent.getStringExtra("com.pv.twonkyvideo.url");
				this.showShareForm();

			} else if (intent.hasExtra("com.pv.twonkyvideo.shareDeleteUser")) {
				// I.e. delete user profile data
				this.action = ShareAction.ACTION_DELETE;
				this.confirmDelete();

			} else if (intent.hasExtra("com.pv.twonkyvideo.shareUserInfo")) {
				// I.e. display user profile information
				this.action = ShareAction.ACTION_USER_INFO;
				this.requestUserInfo();

			} else {
				// Unrecognised extras are only logged. The activity stays open with nothing
				// requested, and the observer below is still registered.
				Log.e(TAG, "Intent not initialized properly");
			}

			// Register this activity as a service observer so that it receives the request results...
			SessionRegistry.getInstance().addObserver(this);

		} else {
			Log.e(TAG, "Intent required for using this activity");
			this.finish();
		}
	}

	protected final void releaseWebView(WebView web) {
		// Called from the subclasses' onDestroy; removing the observer stops results from reaching
		// a destroyed activity.
		SessionRegistry.getInstance().deleteObserver(this);
		web.destroy();
	}

	protected final void sendShare() {
		String text = this.getShareText();
		// getShareText must not return null, or trim throws. Whitespace-only text sends nothing
		// and leaves the form as it is.
		if (!TextUtils.isEmpty(text.trim())) {
			Bundle parameters = new Bundle();
			// Parameters are flattened as alternating name/value pairs: ["status", text, "url",
			// shareUrl].
			ArrayList<String> shareParameters = new ArrayList<String>();
			shareParameters.add("status");
			shareParameters.add(text);
			shareParameters.add("url");
			shareParameters.add(this.shareUrl);
			parameters.putStringArray("com.pv.twonkyvideo.parameters", shareParameters.toArray(new String[shareParameters
					.size()]));
			this.requestId = SessionRegistry.getInstance().sendCommand(this.selectedOption.getId(), parameters);
			this.showProgress();
		}
	}

	/***********************************************************************************************
	 * Implementation of Observer methods...
	 **********************************************************************************************/

	@Override
	public void update(Observable sender, Object data) {
		// Results go on only when MessageHelper.matchesMessageArg pairs them with requestId.
		// runOnUiThread runs codes 0 and 1 at once on the UI thread or posts them there; any other
		// code shows the error and finishes from the calling thread.
		if (MessageHelper.matchesMessageArg(data, this.requestId)) {
			Message msg = (Message) data;
			if ((msg.arg1 == 0) || (msg.arg1 == 1)) {
				this.runOnUiThread(new ShareMFActionTask(this, msg));
			} else {
				MessageHelper.showErrorMessage(this.getApplicationContext(), msg);
				this.finish();
			}
		}
	}

	/***********************************************************************************************
	 * User info
	 **********************************************************************************************/

	protected final void populateUserInfo(ListView listView, Bundle info) {
		// The real-name row is always added, even with a null value. The user-name row is added
		// only when present, so a Bundle with just shareRealName gives one row.
		List<Map<String,String>> fillMaps = new ArrayList<Map<String, String>>();

		Map<String, String> maps = new HashMap<String, String>();
		maps.put("Title", this.getString(R.string.str_item_share_real_name));
		maps.put("Value", info.getString("shareRealName"));
		fillMaps.add(maps);

		maps = new HashMap<String, String>();
		maps.put("Title", this.getString(R.string.str_item_share_user_name));
		maps.put("Value", info.getString("shareUserName"));

		if (maps.get("Value") != null) {
			fillMaps.add(maps);
		}

		String[] from = new String[] { "Title", "Value" };
		int[] to = new int[] { R.id.tx_share_param_name, R.id.tx_share_param_value };

		// The arrays to map
		SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.item_share_user_info, from, to);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	protected final void loadAuthPage(WebView web) {
		// JavaScript is enabled so the page can reach ShareMFContextHolder through the interface
		// below. Cache, history, form data and saved passwords are cleared first so the page
		// starts without stored state.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.clearHistory();
		web.clearFormData();
		web.clearCache(true);
		web.getSettings().setSavePassword(false);
		// This clears the cookies of every WebView in the app, not only this one.
		CookieManager.getInstance().removeAllCookie();

		// Create the JavaScript interface
		ShareMFContextHolder contextHolder = new ShareMFContextHolder(this, this);

		// Page scripts reach contextHolder under this name.
		web.addJavascriptInterface(contextHolder, "secretAndroidInterface");

		web.setWebChromeClient(new ShareMFChromeClient(this));

		web.setWebViewClient(new ShareMFWebViewClient(this, web));

		// authUrl must already be set; the subclasses set it in handleAuthMessage just before
		// calling this method.
		web.loadUrl(this.authUrl);
	}

	/***********************************************************************************************
	 * Dialogs
	 **********************************************************************************************/

	@Override
	protected Dialog onCreateDialog(int id) {
		// Routes dialogs created by id alone, such as 26 in confirmDelete, to the two-argument
		// form, which builds them with DialogFactory and this.handler.
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return DialogFactory.createDialog2(this, id, args, this.handler);
	}

	/***********************************************************************************************
	 * Abstract methods / callbacks
	 **********************************************************************************************/
	protected abstract void confirmDelete();

	/**
	 * Called with the result Bundle when a user-info request succeeds.
	 */
	protected abstract void displayUserInfo(Bundle data);

	/**
	 * Must return true only if msg started an authorization step; false makes the caller show the
	 * error and finish.
	 */
	protected abstract boolean handleAuthMessage(Message msg);

    protected abstract void requestUserInfo();

	protected abstract void showShareForm();

	protected abstract void setupInputListener();

	/**
	 * Must not return null, because sendShare trims the result.
	 */
	protected abstract String getShareText();

	protected abstract void showProgress();

	/***********************************************************************************************
	 * Clickable UI elements
	 **********************************************************************************************/

	public final void onTwonkyLogoClicked(View view) {
		Log.i(TAG, "onTwonkyLogoClicked()");
		// Opens the home screen, then closes this one.
		Navigator.openTwonkyHome((Context) this);
		this.finish();
	}

	public final void backOnClick(View view) {
		this.finish();
	}

}
