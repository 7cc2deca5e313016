/*
 * Activity whose only job is to open the system search dialog. onCreate attaches cancel and
 * dismiss listeners to the platform SearchManager and starts a search prefilled from the launching
 * intent. onStop detaches those listeners. The screen finishes itself when the dialog is canceled
 * or the search key is pressed again. Menu items go to MenuActions, and dialogs are built by
 * DialogFactory with this screen's handler.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MenuActions;

public class BaseSearchActivity extends Activity implements
		DialogInterface.OnCancelListener {

	private Bundle extras;
	private SearchManager searchManager;
	private final Handler dialogHandler = new BaseSearchHandler(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent intent = getIntent();
		extras = intent.getExtras();
		searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			searchManager.setOnCancelListener(new SearchCancelListener(this));
			searchManager.setOnDismissListener(new SearchDismissListener(this));
		}
		// A missing searchKey extra gives an empty prefill; getExtras() is dereferenced here, so
		// the launching intent must carry extras.
		String query = extras.getString("com.pv.twonkyvideo.searchKey");
		if (query == null) {
			query = "";
		}
		// The prefill is not selected and the search is app-local rather than global, with the
		// intent extras passed along as app search data.
		startSearch(query, false, extras, false);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (searchManager != null) {
			// Clearing both listeners stops the system search service from calling into a stopped
			// activity.
			searchManager.setOnCancelListener(null);
			searchManager.setOnDismissListener(null);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Pressing search here closes the screen instead of opening another dialog; false reports
		// that no search was started.
		finish();
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		return DialogFactory.createDialog2(this, id, args, dialogHandler);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuActions.handleMenuItem(item, this);
	}

	public void onCancel(final DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		// keep the latest intent for later getIntent() calls
		setIntent(intent);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Exposed hardware keyboard forces landscape, hidden forces portrait, and any other value
		// leaves the requested orientation unchanged.
		switch (newConfig.hardKeyboardHidden) {
			case Configuration.HARDKEYBOARDHIDDEN_NO:
				// hardware keyboard exposed
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case Configuration.HARDKEYBOARDHIDDEN_YES:
				// hardware keyboard hidden
				setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				break;
		}
	}

}
