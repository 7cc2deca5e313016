/*
 * Static helpers that show, hide and query a loading spinner found by id in an activity's layout.
 * showLoading picks a drawable for the requested SpinnerSize, makes the spinner visible and posts
 * a rotation start to it. hideLoading hides the spinner and two loading text views and stops the
 * rotation. isLoading reads the spinner's visibility, so it reports a spinner shown by showLoading
 * until hideLoading runs.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * Class for static methods for managing the various controls through the application
 */

public final class ControlsHelper {
	
	/**
	 * Private so the class is never instantiated.
	 */
	private ControlsHelper() {
	}
	
	/**
	 * Must be run in UI thread
	 * @param activity the activity holding the spinner
	 * @param size the spinner size
	 */
	public static void showLoading(Activity activity, SpinnerSize size) {
		// A null activity leaves the spinner null, so the method does nothing.
		ImageView spinner = null;
		if (activity != null) {
			spinner = (ImageView) activity.findViewById(R.id.imgv_view_loading_spinner);
			if (spinner == null) {
				return;
			}
			// MEDIUM has no case of its own and takes the medium drawable through default.
			switch (size) {
			case SMALL:
				spinner.setBackgroundResource(R.drawable.loading_animation_small);
				break;
			case LARGE:
				spinner.setBackgroundResource(R.drawable.splash_loading_animation);
				break;
			default:
				spinner.setBackgroundResource(R.drawable.loading_animation_medium);
				break;
			}
		}
		if (spinner != null) {
			spinner.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(activity,R.anim.rotation);
			// Posting queues the start on the spinner's message queue instead of starting it
			// inside the current call.
			spinner.post(new SpinnerAnimationStarter(spinner, animation));

		}
	}


	/**
	 * Unlike showLoading, a null activity is not checked here.
	 */
	public static void hideLoading(Activity activity) {
		ImageView spinner = (ImageView) activity.findViewById(R.id.imgv_view_loading_spinner);
		if (spinner != null) {
			spinner.setVisibility(View.GONE);
			spinner.clearAnimation();
		}
		TextView loadingTitle = (TextView)activity.findViewById(R.id.included_video_loading_title);
		if(loadingTitle != null) {
			loadingTitle.setVisibility(View.GONE);
		}
		TextView loadingMsg = (TextView)activity.findViewById(R.id.included_video_loading);
		if(loadingMsg != null) {
			loadingMsg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A layout without the spinner counts as not loading.
	 */
	public static boolean isLoading (Activity activity) {
		boolean loading = false;
		ImageView spinner = (ImageView) activity.findViewById(R.id.imgv_view_loading_spinner);
		if (spinner != null) {
			loading = (spinner.getVisibility() == View.VISIBLE);
		}
		return loading;
	}


}
