package com.pv.twonkyvideo.app;

final class PageActionRunnable implements Runnable {
	final CreateNewUserActivity.WebJavaScriptInterface owner;
	PageActionRunnable(CreateNewUserActivity.WebJavaScriptInterface owner) { this.owner = owner; }

	@Override
	public final void run() {
		// The activity decides whether to step back a page or close.
		owner.activity.goBackOrFinish();
	}
}
