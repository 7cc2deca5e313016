package com.pv.twonkyvideo.app;

/**
 * Writes value into the activity's backRequested flag, the same flag onPageStarted clears.
 */
final class SetLoadingFlagRunnable implements Runnable {
	final CreateNewUserActivity.WebJavaScriptInterface owner;
	final boolean value;

	SetLoadingFlagRunnable(CreateNewUserActivity.WebJavaScriptInterface owner, boolean v) {
		this.owner = owner;
		value = v;
	}

	@Override
	public final void run() {
		owner.activity.backRequested = value;
	}
}
