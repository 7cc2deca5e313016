/*
 * Runnable that starts an animation on an image view; showLoading posts it to the spinner so the
 * rotation starts from the spinner's message queue.
 */
package com.pv.twonkyvideo.app;

import android.view.animation.Animation;
import android.widget.ImageView;

final class SpinnerAnimationStarter implements Runnable {
    final ImageView imageView;
    final Animation animation;
    
    SpinnerAnimationStarter(ImageView view, Animation animation) {
        super();
        this.imageView = view;
        this.animation = animation;
    }
    
    @Override
    public final void run() {
        this.imageView.startAnimation(this.animation);
    }
}
