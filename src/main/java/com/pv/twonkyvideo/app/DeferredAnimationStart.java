/*
 * Runnable that starts the given animation on an image view when run, so the start can be posted
 * to a later turn of the message queue; run does not read the screen reference.
 */
package com.pv.twonkyvideo.app;

import android.view.animation.Animation;
import android.widget.ImageView;

final class DeferredAnimationStart implements Runnable {
	final BaseVideoListScreen screen;
	final ImageView imageView;
	final Animation animation;

	DeferredAnimationStart(BaseVideoListScreen screen, ImageView view,
			Animation animation) {
		super();
		this.screen = screen;
		this.imageView = view;
		this.animation = animation;
	}

	@Override
	public final void run() {
		this.imageView.startAnimation(this.animation);
	}
}
