/*
 * The Twitter variant of ShareMFActivityBase uses the ShareOption with id 0, the
 * screen_share_twitter layout and the music volume stream. It shows the same three panels as the
 * Facebook screen and runs the same steps from handleIntent. Its handleAuthMessage reads
 * "shareAuthenticationUrl", stores authUrl only when the URL is valid and leaves awaitingAuth
 * untouched. Its user-info panel has no profile picture.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SessionRegistry;

public class ShareTwitterActivity extends ShareMFActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.screen_share_twitter);

        // Must be set before handleIntent, since requestUserInfo and sendShare read its id.
        this.selectedOption = SessionRegistry.getInstance().getPlayer(0);

		this.handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		WebView web = (WebView) this.findViewById(R.id.web_authentication);
		// releaseWebView also removes the SessionRegistry observer.
		this.releaseWebView(web);
	}

	/***********************************************************************************************
	 * Event handling...
	 **********************************************************************************************/

	public void onAuthButton(View view) {
	}

	public void onShareButton(View view) {
		// Whitespace-only text sends nothing; sendShare checks this.
		this.sendShare();
	}

	/***********************************************************************************************
	 * Implementation of methods defined by ShareMFActivityBase...
	 **********************************************************************************************/

	@Override
	protected final void confirmDelete() {
		EditText et = (EditText) this.findViewById(R.id.etx_share_text);
		// The text box is hidden so that only confirmation dialog 26, built through the base
		// onCreateDialog, is in front.
		et.setVisibility(View.GONE);
		Dialog confirmationDialog = onCreateDialog(26);
		confirmationDialog.show();
	}

	@Override
	protected final void requestUserInfo() {
        // The user info will be delivered to the observer...
        this.requestId = SessionRegistry.getInstance().getProgress(this.selectedOption.getId());
		this.showProgress();
	}

	@Override
	protected final void showShareForm() {
		this.findViewById(R.id.ll_authentication).setVisibility(View.GONE);
		this.findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
		this.findViewById(R.id.ll_share).requestFocus();
		this.findViewById(R.id.ll_user_info).setVisibility(View.GONE);

		// hide the software keyboard
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// Focus moves to the share panel, and the keyboard is dismissed using the text field's
		// window token.
		imm.hideSoftInputFromWindow(this.findViewById(R.id.etx_share_text).getWindowToken(), 0);
	}

	@Override
	protected final void setupInputListener() {
		EditText editText = (EditText) this.findViewById(R.id.etx_share_text);
		ShareTwitterKeyListener keyListener = new ShareTwitterKeyListener(this);
		editText.setOnKeyListener(keyListener);

		this.findViewById(R.id.included_top_bar_share_twitter);
	}

	@Override
	protected final String getShareText() {
		EditText editText = (EditText) this.findViewById(R.id.etx_share_text);
		return editText.getText().toString();
	}

	@Override
	protected final boolean handleAuthMessage(Message msg) {
		boolean handled = false;
		if ((msg.obj != null) && (msg.obj instanceof Bundle)) {
			Bundle data = (Bundle) msg.obj;
			if (data.containsKey("shareAuthenticationUrl")) {
				String url = data.getString("shareAuthenticationUrl");
				// Only a valid URL is stored and loaded. awaitingAuth is left as it is, so unless
				// it was already set, the next share success in handleShareResult goes straight to
				// the toast and finish.
				if ((url != null) && URLUtil.isValidUrl(url)) {
					this.authUrl = url;

					this.findViewById(R.id.ll_authentication).setVisibility(View.VISIBLE);
					this.findViewById(R.id.ll_authentication).requestFocus();
					this.findViewById(R.id.ll_share).setVisibility(View.GONE);
					this.findViewById(R.id.ll_user_info).setVisibility(View.GONE);
					WebView web = (WebView) this.findViewById(R.id.web_authentication);
					this.loadAuthPage(web);
					handled = true;
				}
			}
		}
		return handled;
	}

	@Override
	protected final void showProgress() {
		this.findViewById(R.id.ll_authentication).setVisibility(View.GONE);
		this.findViewById(R.id.ll_share).setVisibility(View.GONE);
		this.findViewById(R.id.ll_user_info).setVisibility(View.GONE);

		// hide the software keyboard
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.findViewById(R.id.etx_share_text).getWindowToken(), 0);

		// All three panels stay hidden while the spinner runs, until a result shows one again.
		ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
	}

	@Override
	protected final void displayUserInfo(Bundle data) {
		this.findViewById(R.id.ll_authentication).setVisibility(View.GONE);
		this.findViewById(R.id.ll_share).setVisibility(View.GONE);
		this.findViewById(R.id.ll_user_info).setVisibility(View.VISIBLE);

		ListView listView = (ListView) this.findViewById(R.id.lv_user_info_items);
		// Adds the real-name row and, when present, the user-name row.
		this.populateUserInfo(listView, data);
		listView.setVisibility(View.VISIBLE);

		TextView title = (TextView) this.findViewById(R.id.tv_user_info_title);
        String titleText = String.format(this.getString(R.string.str_title_share_user_details),
                this.selectedOption.getName());
        title.setText(titleText);

		// This hides the spinner started by requestUserInfo once the data is on screen.
		ControlsHelper.hideLoading(this);
	}
}
