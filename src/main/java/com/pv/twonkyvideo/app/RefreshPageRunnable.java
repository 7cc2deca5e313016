package com.pv.twonkyvideo.app;

final class RefreshPageRunnable implements Runnable {
	final CreateNewUserActivity.WebJavaScriptInterface owner;
	RefreshPageRunnable(CreateNewUserActivity.WebJavaScriptInterface owner) { this.owner = owner; }
	@Override
	public final void run() {
		// Credentials are intercepted before the next page is scheduled.
		owner.activity.interceptCredentials();
		owner.activity.scheduleNextPage();
	}
}
