package com.pv.twonkyvideo.app;

import android.view.View;

import com.pv.twonkyvideo.R;

/**
 * Shows or hides the top bar's next-page button. It touches views, so it has to run on the UI
 * thread.
 */
final class NextButtonVisibilityRunnable implements Runnable {
	final CreateNewUserActivity.WebJavaScriptInterface owner;
	final boolean visible;

	NextButtonVisibilityRunnable(CreateNewUserActivity.WebJavaScriptInterface owner, boolean v) {
		this.owner = owner;
		visible = v;
	}

	@Override
	public final void run() {
		TopItemBar itemBar = (TopItemBar)owner.activity.findViewById(R.id.item_top_bar_buttons);
		// If there is no top bar in the layout, the button is left alone.
		if (itemBar != null) {
			itemBar.setButtonVisibility(R.id.top_bar_next_page_id,
				visible ? View.VISIBLE : View.GONE);
		}
	}
}
