package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * Shows the app version and attribution links; the logo button returns to home and closes this
 * screen.
 */
public class AboutTwonkyVideoScreen extends Activity {

	/** Tag for logging only. */
	private static final String TAG = AboutTwonkyVideoScreen.class
			.getSimpleName();

	/**
	 * Initialize screen TextView elements from data.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// CHECKSTYLE:OFF
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_about_twonky);
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_bar);
		titleTextView.setText(getString(R.string.str_tv_about_twonky_title));

		// ... attach version number
		TextView appVersionNumber = (TextView) findViewById(
				R.id.tv_about_twonky_application_version);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// The label is versionName, a dash, then versionCode, e.g. "2.1" and 14 give "2.1-14".
			appVersionNumber.setText(packageInfo.versionName + "-" + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// The screen still opens; the version view keeps whatever text the layout gave it.
			Log.e(TAG, "onCreate: Package with the given name can not be "
					+ "found on the system");
		}

		// ... make the links in the attributions text clickable
		TextView attributionsTextView = (TextView) findViewById(
				R.id.tv_about_twonky_attributions);
		// Links in the attributions text respond to taps only once this movement method is set.
		attributionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * TextView click listener.
	 * 
	 * <p/>
	 * Navigates to terms and conditions
	 * 
	 * @param view
	 *            View that was clicked
	 */
	public final void termsAndConditionsOnClick(final View view) {
		Navigator.showTermsAndConditions(this);
	}

	/**
	 * Button click listener.
	 * 
	 * @param view
	 *            Button to handle
	 */
	public final void backOnClick(final View view) {
		Log.i(TAG, "backOnClick");
		finish();
	}

	public final void onTwonkyLogoClicked(final View view) {
		Log.i(TAG, "onTwonkyLogoClicked");
		Navigator.openTwonkyHome((Context) this);
		// Finishing after opening home removes this screen, so Back from home does not return
		// here.
		finish();
	}
}
