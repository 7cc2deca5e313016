package com.pv.twonkyvideo.app;

import android.view.animation.Animation;

/**
 * Tells the splash screen that its logo animation has ended (message 2000).
 */
final class SplashAnimationListener implements Animation.AnimationListener {
	private final SplashScreen screen;

	SplashAnimationListener(SplashScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		screen.handler.sendEmptyMessage(2000);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
