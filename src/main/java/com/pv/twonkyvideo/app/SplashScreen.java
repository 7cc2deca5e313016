/*
 * Shows a splash animation the first time the window gets focus, then a rotating loading image
 * with a fading logo and flipping loading texts, and offers package-visible steps for a version
 * check, a background registration thread and a market link. Steps are sequenced by posting
 * numbered messages to a SplashHandler built on this activity, and every dialog receives that same
 * handler. Shared state lives in package-visible flags: the TMS callbacks set tmsStarted, and
 * onResume finishes into the home screen once timerElapsed and tmsStarted are both true. Setting
 * marketUrl turns finish into a no-op, so after openMarket the app leaves only through
 * Navigator.exit.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.twonky.TmsListener;
import com.pv.twonkyvideo.twonky.TmsManager;

import java.util.Observer;

/**
 * A class that shows an animated logo and starts loading needed resources. 
 */
public class SplashScreen extends Activity 
implements TmsListener {
	public static final String logTag = SplashScreen.class.getSimpleName();
	
	ImageView splashAnimationView;
	ImageView logoView;
	ViewFlipper loadingFlipper;

	//This is used to track the completion of the animation
	private boolean animationStarted = false;
	/**
	 * animationDone, timerElapsed and retryPending have package access and are only read in this
	 * class, where onResume and onWindowFocusChanged branch on them.
	 */
	boolean animationDone = false;
	boolean timerElapsed = false;	
	/**
	 * Set by both onStarted and onError, so a failed TMS start still counts as started for the
	 * finish check in onResume.
	 */
	private boolean tmsStarted = false;
	boolean retryPending = false;
	

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setContentView(R.layout.screen_splash);
		splashAnimationView = (ImageView) findViewById(R.id.splashAnimation);
		logoView = (ImageView) findViewById(R.id.imgv_twonky_logo);
		loadingFlipper = (ViewFlipper) findViewById(R.id.tv_twonky_loading);  
		// Each loading text stays 1500 ms before the flipper moves to the next one.
		loadingFlipper.setFlipInterval(1500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Flipping stops while paused; onResume restarts it only if the flipper has already been
		// made visible.
		loadingFlipper.stopFlipping();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (loadingFlipper.getVisibility() == View.VISIBLE) {
			loadingFlipper.startFlipping();
			// Posts message 4 after 4500 ms, the same delay startLoadingAnimation uses when it
			// first shows the flipper.
			handler.sendEmptyMessageDelayed(4, 4500);
		}
		// Finishing needs both flags; otherwise message 9 is posted, after 3000 ms when a retry is
		// pending and at once in every other case.
		if (this.timerElapsed && this.tmsStarted) {
			finish();
		} else if (this.retryPending) {
			handler.sendEmptyMessageDelayed(9, 3000);
		} else {
			handler.sendEmptyMessage(9);
		}
	}
	
	@Override
	public final void onDestroy() {
		TmsManager.getInstance().removeListener(this);
		SearchManager2.getInstance().deleteObserver(observer);
		super.onDestroy();
	}

	String marketUrl;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// A non-null marketUrl, which openMarket sets, makes finish do nothing, so the market
		// intent is not followed by opening the home screen.
		if (marketUrl == null) {
			Navigator.openTwonkyHome((Context) this);
			super.finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Both overloads go through DialogFactory with this activity's handler, so the dialogs get
		// the same handler the splash steps post to.
		return DialogFactory.createDialog2(this, id, args, handler);
	}
		
	/** 
	 * Handler for messages for this Activity.
	 * 
	 * This is used to define actions that need to be executed synchronously
	 * on the UI thread, with greater flexibility and deferred execution
	 * capability. 
	 */
	Handler handler = new SplashHandler(this);
	
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(logTag, "onWindowFocusChanged" + 
				", hasFocus=" + hasFocus + ", animationState=[" + animationStarted + "," + animationDone + "]");
		
		if(hasFocus) {
			// Play the animation only the first time the window has focus
			if(!animationStarted) {
				//Set icon visibility and Load/Start the animation rather than having it just appear
				try {
				splashAnimationView.setVisibility(ImageView.VISIBLE);
				                                          
				final Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash);
				anim.setInterpolator(new AccelerateDecelerateInterpolator());
				anim.setDuration(3000);
				anim.setAnimationListener(animationListener);
				splashAnimationView.startAnimation(anim);
				// Set only after startAnimation returns; if a view is missing and the
				// NullPointerException is swallowed, the flag stays false and the next focus gain
				// tries again.
				animationStarted = true;
				} catch(NullPointerException e) {
				}
			} else {
				if(!animationDone) {
					// Focus regained before the first animation has ended posts message 2000 at
					// once.
					handler.sendEmptyMessage(2000);
				}
			}
		} else {
			// Clean up 
			splashAnimationView.clearAnimation();
			logoView.clearAnimation();
		}
	}

	private final Animation.AnimationListener animationListener = new SplashAnimationListener(this);
	
	Observer observer;
	
	int requestId;
	
	/**
	 * If a network is available, registers an observer and asks for the version check of this app;
	 * otherwise reports the missing network.
	 */
	void startVersionCheck() {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A connecting network counts as available; with no active network the check is skipped
		// and message 6 is posted instead.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
			String versionName = null;
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(logTag, "onCreate: Package with the given name can not be found on the system");
			}
			// If the package lookup failed, versionName stays null and neither the observer nor
			// the query is set up.
			if (versionName != null) {
				observer = new SplashUpdateObserver(this);
				SearchManager2.getInstance().addObserver(observer);
				// The query id is stored in requestId, which has package access.
				requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildCheckForUpdates(versionName), 13);
			}
		} else {
			handler.sendEmptyMessage(6);
		}
	}
	
	/**
	 * Switches the splash image to the loading animation and shows the logo and the loading texts.
	 */
	void startLoadingAnimation() {
		splashAnimationView.setScaleType(ImageView.ScaleType.CENTER);
		splashAnimationView.setImageResource(R.drawable.splash_loading_animation);
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		splashAnimationView.startAnimation(rotation);
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeIn.setDuration(2000);
		logoView.setVisibility(View.VISIBLE);
		logoView.startAnimation(fadeIn);
		loadingFlipper.setVisibility(View.VISIBLE);
		loadingFlipper.startFlipping();
		handler.sendEmptyMessageDelayed(4, 4500);
	}
	
	void startBackgroundTask() {
		new Thread(new SplashRegisterTask(this, this)).start();
	}
	
	/**
	 * Opens the market page of this app and exits.
	 */
	void openMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (marketUrl == null) {
			marketUrl = "market://details?id=" + getPackageName();
		}
		intent.setData(Uri.parse(marketUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// Exits through Navigator rather than finish, which would do nothing now that marketUrl is
		// set.
		Navigator.exit(getApplication());
	}
	
	void exitApp() {
		Navigator.exit(getApplication());
	}
	
	@Override
	public final void onStarted() {
		Log.e(logTag, "onTmsStarted");
		tmsStarted = true;
	}
   
	@Override
	public final void onStopped() {
		Log.e(logTag, "onTmsStopped");
	}
	
	@Override
	public final void onError(String errorMsg) {
		Log.e(logTag, "onTmsError " + errorMsg);
		tmsStarted = true;
		boolean handled = false;
		// An SD card error and any unrecognised error both post message 62; an error saying Wi-Fi
		// is required posts nothing.
		if(errorMsg.contains("No SD card")) {
			handler.sendEmptyMessage(62);
			handled = true;
		} else if(errorMsg.contains("must be connected to Wi-Fi")) {
			handled = true;
		}
		
		if(!handled) {
			handler.sendEmptyMessage(62);
		}
	}
	
	@Override
	public final boolean onSearchRequested() {
		return false;//Search is disabled on the splash screen
	}
	
	protected final void showErrorDialog() {
		loadingFlipper.stopFlipping();
		loadingFlipper.setVisibility(View.INVISIBLE);
    	// Builds dialog 45 directly and shows it instead of using showDialog; a null from
    	// DialogFactory means nothing is shown.
    	Dialog errorDialog = DialogFactory.createDialog2(this,
    			45, null, handler);
    	if (errorDialog != null) {
    		errorDialog.show();
    	}
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Navigator.exit(this);//Back on the SplashScreen exits the app
			// Returning true keeps the default Back handling from also finishing just this
			// activity.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
