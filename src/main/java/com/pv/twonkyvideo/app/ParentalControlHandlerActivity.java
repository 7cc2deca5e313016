/*
 * Shows and toggles the Safety Mode preference for the signed-in user through a chain of
 * asynchronous SearchManager2 queries whose answers arrive in update(). On resume, if the
 * application id or preference id is still unknown, a login query is sent with the stored
 * credentials, or dialog 9 is shown when none are stored; otherwise the status query goes out at
 * once. Once both ids are known, checkStatus reads the value. A missing value (code 5) is created
 * as "true", and the two click handlers send updates. checkState records which status-type request
 * is in flight, since all three share statusRequest and its response branch.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

public class ParentalControlHandlerActivity extends Activity implements Observer 
{
	/**
	 * Keeps the first 22 characters of the simple class name, so the log tag is
	 * "ParentalControlHandler".
	 */
	static final String TAG = ParentalControlHandlerActivity.class.getSimpleName().substring(0, 22);
	
	/**
	 * Holds the stored username, which is passed as the session argument of every preference
	 * query.
	 */
	private String sessionId;
	private int statusRequest;
	private int loginRequest;
	int appIdRequest, prefIdRequest;
	String appId, prefId;
	/**
	 * Holds the last value sent by updateSafetyMode; when the update response arrives, it picks
	 * the on or off view.
	 */
	private String safetyModeValue = "true";
	private boolean observerDetached;
	/**
	 * Chooses how a successful status response is shown; each resume resets it to ECheckStatus.
	 */
	private ValueOperation checkState = ValueOperation.ECheckStatus;
	
	protected Handler handler = new AuthMessageHandler(this);
	
	// requests the application id and the preference id that are not known yet
	void requestIds() {
		// Each id is queried only while it is still null, so an id fetched earlier is not
		// requested again; both answers are handled in update().
		if (appId == null) {
			appIdRequest = SearchManager2.getInstance().doQuery(
					QueryBuilder.buildApplicationId(getString(R.string.cfg_mf_application_name)), 0);
		}
		if (prefId == null) {
			prefIdRequest = SearchManager2.getInstance().doQuery(QueryBuilder.buildPrefDefinitions("Safety Mode"), 0);
		}
		showProgress(true);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.screen_parental_control);
		
		TextView title = (TextView) findViewById(R.id.tv_title_bar); 
		title.setText(getString(R.string.str_title_parental_control));
		
		new CredentialStore();
		this.sessionId = CredentialStore.loadUsername(this);
		SearchManager2.getInstance().addObserver(this);
		
	}
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		detachObserver();
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
		if (isFinishing()) {
			detachObserver();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkState = ValueOperation.ECheckStatus;
		
		// Clears the ids of requests sent in an earlier pass before new requests are issued.
		appIdRequest = prefIdRequest = statusRequest = 0;
		if(appId == null || prefId == null)
		{
			
			final String username = CredentialStore.loadUsername(this.getApplicationContext());
			final String password = CredentialStore.loadPassword(this.getApplicationContext());
			// Both credentials must be non-null and non-empty to send a login query; otherwise
			// dialog 9 is shown and no query is made.
			if ((username != null && !username.contentEquals("")) && 
					(password != null && !password.contentEquals(""))) {
				loginRequest = SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(username, password), 0);
			} else {
				Dialog dialog = DialogFactory.createDialog2(this, 9, null, handler);
				if(dialog!= null)
					dialog.show();
			}
		}
		else
			checkStatus();
	}
	
	private void detachObserver() {
		// The flag lets this run twice without a second deleteObserver call, since both onPause
		// (when finishing) and onDestroy call it.
		if(!observerDetached) {
			SearchManager2.getInstance().deleteObserver(this);
			this.observerDetached = true;
		}
	}
	/**
	 * Needs appId and prefId to be set; the answer is handled in the statusRequest branch of
	 * update(), using the checkState the caller left.
	 */
	private void checkStatus(){
		// we need to get status of safetyMode.
		//create the QueryObject object and do the request
		statusRequest = SearchManager2.getInstance().doQuery(QueryBuilder.buildPrefValues(appId, prefId, this.sessionId), 0);
		showProgress(true);
	}
	private void updateSafetyMode(final String value)
	{
		this.safetyModeValue = value;
		// Marks the pending status response as an update, so update() shows the view for the value
		// just sent instead of reading results.
		this.checkState = ValueOperation.EUpdateValue;
		statusRequest = SearchManager2.getInstance().doQuery(QueryBuilder.buildUpdatePrefValue(appId, prefId, value, sessionId), 0);
		showProgress(true);
	}
	
	@Override
	public final void update(Observable observable, Object data) {
		Log.i(TAG, "update()");
		
		// Branches are tried in order, so a message that matches more than one stored request id
		// is handled by the first match only.
		if(MessageHelper.matchesMessageArg(data, loginRequest)) {		// user login request
			final Message msg = (Message) data;
			String s = "update() " + msg.arg1;
			switch (msg.arg1) {
				case 0: {
					// On success, message 90 goes to the handler; any other result shows an error
					// and closes the screen.
					handler.sendEmptyMessage(90);
				}
				break;
				default:
					handleErrorAndFinish(msg);
				break;
			}
		} else if(MessageHelper.matchesMessageArg(data, appIdRequest)) {	// application id request
			Message msg = (Message) data;
			switch (msg.arg1) {
				case 0:
					appId =	SearchManager2.getInstance().getResultBundle(appIdRequest).getString("appId");
					// app id is fetched; if pref id is already fetched, do the safety mode status request.
					if(prefId != null)
					{
						// do status request
						checkStatus();
					}
					break;
					
				default:
					handleErrorAndFinish(msg);
					break;
			}
		} else if(MessageHelper.matchesMessageArg(data, prefIdRequest)) {	// preference id Request
			final Message msg = (Message) data;
			switch (msg.arg1) {
				case 0:
					// Only the first row's prefId is used; a null cursor counts as an error even
					// though arg1 reported success.
					Cursor c = SearchManager2.getInstance().getResults2(prefIdRequest);
					if(c!= null) {
						c.moveToFirst();
						this.prefId = CursorBinder.readCursorString(c, "prefId", this);
						c.close();
						if(appId != null) {
							checkStatus();
						}
					} else
						handleErrorAndFinish(msg);
					
					break;
				default:
					handleErrorAndFinish(msg);
					break;
			}
		} else if(MessageHelper.matchesMessageArg(data, statusRequest)) {	// prefrence status request
			Message msg = (Message) data;
			// Progress is hidden first; the create branch below turns it back on for its follow-up
			// request.
			showProgress(false);
			switch (msg.arg1) {
				case 0: {
					switch(checkState) {
						case ECreateValue:
							showOnState();
							break;
						case ECheckStatus:
							this.refreshSafetyModeView();
							break;
						case EUpdateValue:
							// Only the exact string "false" shows the off state; any other value
							// shows on.
							if(safetyModeValue.equals("false"))
								showOffState();
							else
								showOnState();
							break;
					}
				}
				break;
				case 5: {
					if(checkState == ValueOperation.ECheckStatus) {	// value does not exists, we have to create value
						// Code 5 leads to a create only during a plain status check, so a failed
						// create or update ends in the error path; a successful create then shows
						// the on state.
						checkState = ValueOperation.ECreateValue;
						statusRequest = SearchManager2.getInstance().doQuery(QueryBuilder
								.buildCreatePrefValue(prefId, "true", sessionId), 0);
						showProgress(true);
					} else
						handleErrorAndFinish(msg);
				}
				break;
				default:
					handleErrorAndFinish(msg);
				break;
			}
		}
	}
	
	/**
	 * Shows the error described by msg and closes the activity; every failed step ends here.
	 */
	private void handleErrorAndFinish(final Message msg) {
		MessageHelper.showErrorMessage(this.getApplicationContext(), msg);
		finish();
	}
	
	public final void onClickSafatyModeTurnOn(View view) {
		updateSafetyMode("true");
	} 
	
	public final void onClickSafatyModeTurnOff(View view) {
		updateSafetyMode("false");
	}
	
	private void showProgress(boolean show) {
		if(show) {
			ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
			// Hides the on/off switcher while a request is pending, so it cannot be clicked until
			// the answer arrives.
			this.findViewById(R.id.fl_parental_control_switcher).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.fl_parental_control_switcher).setVisibility(View.VISIBLE);
			ControlsHelper.hideLoading(this);
		}
	}
	private void showOnState() {
		findViewById(R.id.parental_control_on).setVisibility(View.VISIBLE);
		findViewById(R.id.parental_control_off).setVisibility(View.GONE);
	}
	private void showOffState() {
		findViewById(R.id.parental_control_on).setVisibility(View.GONE);
		findViewById(R.id.parental_control_off).setVisibility(View.VISIBLE);
	}
	
	public final void backOnClick(View view) {
		Log.i(TAG, "backOnClick()");
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	public final void onTwonkyLogoClicked(View view) {
		Log.i(TAG, "onTwonkyLogoClicked()");
		Navigator.openTwonkyHome((Context) this);
		finish();
	}
	/**
	 * Scans the status rows for the one whose appId and prefId match the stored ids. Safety mode
	 * counts as on unless that row's value is "false" in any letter case, so a null cursor, no
	 * rows or no matching row all show on. Example: a matching row with prefValue "FALSE" shows
	 * the off state.
	 */
	private final void refreshSafetyModeView() {
		boolean bSafetyModeOn = true;
		
		final Cursor c = SearchManager2.getInstance().getResults2(statusRequest);
		if(c != null) {		// got results 
			
			if(c.moveToFirst()) {
				do {
					final String respondAppId = CursorBinder.readCursorString(c, "appId", this);
					final String respondPrefrenceId = CursorBinder.readCursorString(c, "prefId", this);
					if(this.appId.contentEquals(respondAppId) && this.prefId.contentEquals(respondPrefrenceId)) {
						final String respondPrefrenceValue = CursorBinder.readCursorString(c, "prefValue", this);
						if("false".equalsIgnoreCase(respondPrefrenceValue))
							bSafetyModeOn = false;
						break;
					}
				} while(c.moveToNext());
			}
			c.close();
		}
		if(bSafetyModeOn)
			showOnState();
		else
			showOffState();
	}
}
