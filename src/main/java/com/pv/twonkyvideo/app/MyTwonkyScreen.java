/*
 * Signs the user in to and out of MyTwonky through the SearchManager2 query system. onResume loads
 * the saved credentials: if both are present and no sign-in has failed, it signs in at once,
 * otherwise it shows the form. signIn saves the credentials, starts an active-user query and keeps
 * its id as requestId. update handles only the reply for that id. A successful sign-in the user
 * asked for saves the returned user id and closes the screen; an automatic one shows the signed-in
 * view instead. cleanUp runs once per instance: it removes the observer and wipes the saved
 * credentials when no user id was ever stored.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

/**
 * I am an Activity that allows the user to sign in and out of MyTwonky.
 */
public class MyTwonkyScreen extends Activity implements Observer
{
    /** This class name. */
    private static final String TAG = MyTwonkyScreen.class.getSimpleName();

    /** Query ID to pass to SearchManager. */
    private int requestId;

    private EditText usernameField;
    private EditText passwordField;

    private String username;
    private String password;

    /**
     * Set only by onClickSignIn. An automatic sign-in from onResume leaves it false, so success
     * shows the signed-out-button view instead of closing.
     */
    private boolean signInPending;
    /**
     * Stops cleanUp from running twice, because both onPause (when finishing) and onDestroy call
     * it.
     */
    private boolean cleanedUp;
    /**
     * Set on an unexpected error code, which stops onResume from signing in again automatically;
     * cleanUp resets it.
     */
    private boolean signInFailed = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.screen_my_twonky);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar);
        tvTitle.setText(getString(R.string.str_title_mytwonky_sign_in));

        usernameField = (EditText) findViewById(R.id.etx_username);
        passwordField = (EditText) findViewById(R.id.etx_password);

        // Registered once here and removed in cleanUp; cleanedUp starts false so that removal
        // happens once.
        SearchManager2.getInstance().addObserver(this);
        cleanedUp = false;

        Intent intent = getIntent();
        // With forceAccountCreation set, the account-creation screen opens right away on top of
        // this one.
        if(intent.getBooleanExtra("com.pv.twonkyvideo.forceAccountCreation", false))
            Navigator.openCreateAccount(this);
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        this.cleanUp();
    }

    @Override
    protected final void onPause()
    {
        super.onPause();
        if(this.isFinishing())
            this.cleanUp();
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        // Read again on every resume, so credentials saved while another screen was on top are
        // picked up.
        username = CredentialStore.loadUsername(getApplicationContext());
        password = CredentialStore.loadPassword(getApplicationContext());
        usernameField.setText(username, TextView.BufferType.EDITABLE);
        passwordField.setText(password, TextView.BufferType.EDITABLE);
        signInPending = false;

        // For example, a saved username "a" with an empty password shows the form instead of
        // signing in.
        if(signInFailed || username == null || username.contentEquals("") || password == null || password.contentEquals(""))
        {
            findViewById(R.id.fl_sign_in_out_switcher).setVisibility(View.VISIBLE);
            showSignInForm();
        }
        else
        {
            signIn(username, password);
        }
    }

    private void cleanUp()
    {
        if(!cleanedUp)
        {
            SearchManager2.getInstance().deleteObserver(this);
            cleanedUp = true;
            signInPending = false;
            signInFailed = false;
            // signIn saves credentials before any reply arrives. If no user id was stored, sign-in
            // was never confirmed, so those saved credentials are wiped.
            String twonkyId = CredentialStore.loadUserId(getApplicationContext());
            if(twonkyId == null || "".contentEquals(twonkyId))
                CredentialStore.clearCredentials(getApplicationContext());
        }
    }

    @Override
    public final void update(Observable observable, Object arg) {
        // Only the reply to the latest requestId is handled; replies to other queries are ignored.
        if (MessageHelper.matchesMessageArg(arg, requestId))
        {
            Message msg = (Message) arg;

            // Any matching reply ends the wait: the switcher is shown again and the spinner
            // hidden.
            findViewById(R.id.fl_sign_in_out_switcher).setVisibility(View.VISIBLE);
            ControlsHelper.hideLoading(this);
            switch (msg.arg1)
            {
                case 0:
                    if(signInPending)
                    {
                        Bundle resultBundle = SearchManager2.getInstance().getResultBundle(requestId);
                        // A reply without userInfoUserName counts as a failed sign-in.
                        String userInfoUserName = resultBundle.getString("userInfoUserName");
                        String twonkyId = resultBundle.getString("userId");

						if(userInfoUserName != null){
							ToastHelper.makeText(getApplicationContext(), String.format(getString(R.string.str_toast_signed_in), userInfoUserName), Toast.LENGTH_LONG).show();
							username = userInfoUserName;
							// Storing the user id here is what makes cleanUp keep the credentials
							// when this screen finishes.
							CredentialStore.saveCredentialsWithUser(username, password, twonkyId, getApplicationContext());
							// Its id is not kept, so update never handles its reply.
							SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(username,password),0);
							finish();
						} else {
						    this.showSignInError();
                            this.showSignInForm();
						}
                    }
                    else
                    {
                        ((TextView) findViewById(R.id.tx_signed_in_as)).setText(getString(R.string.str_tv_mytwonky_signed_in_as, username));
                        findViewById(R.id.sign_in_layout).setVisibility(View.GONE);
                        findViewById(R.id.sign_out_layout).setVisibility(View.VISIBLE);
                    }
                    break;
                // Codes 41 to 43 show the error dialog only for a sign-in the user asked for; the
                // form is shown in every case.
                case 41:
                case 42:
                case 43:
                    if(signInPending)
                        this.showSignInError();
					this.showSignInForm();
					break;
                default:
                    // Blocks automatic sign-in on later resumes.
                    signInFailed = true;
                    MessageHelper.showErrorMessage(getApplicationContext(), msg);
                    break;
            }
            // Cleared after every matching reply, whatever its code.
            signInPending = false;
        }
    }

    public final void onClickSignIn(View view)
    {
        // Spaces around the entries are trimmed before they are saved and sent.
        username = usernameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        signInPending = true;
        signIn(username, password);
    }

    public final void onClickSignOut(View view)
    {
        CredentialStore.clearCredentials(getApplicationContext());
        usernameField.setText("", TextView.BufferType.EDITABLE);
        passwordField.setText("", TextView.BufferType.EDITABLE);
        showSignInForm();
    }

    private void signIn(String usr, String pw)
    {
        // A null or empty name or password shows the error dialog and starts no query.
        if(usr != null && !usr.contentEquals("") && pw != null && !pw.contentEquals(""))
        {
            CredentialStore.saveCredentials(usr, pw, getApplicationContext());
            requestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(usr, pw), 0);
            ControlsHelper.showLoading(this, SpinnerSize.MEDIUM);
            // The sign-in/out switcher stays hidden until update receives the reply.
            findViewById(R.id.fl_sign_in_out_switcher).setVisibility(View.INVISIBLE);
        }
        else
            showSignInError();
    }

    private void showSignInForm()
    {
        findViewById(R.id.sign_in_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_layout).setVisibility(View.GONE);
    }

    private void showSignInError()
    {
        // The Handler is bound to the looper of the thread that calls this, here the UI thread.
        Dialog dialog = DialogFactory.createDialog2(this, 43, null, new Handler());
        if (dialog != null)
            dialog.show();
    }

    public final void backOnClick(View v)
    {
        Log.i(TAG,"backOnClick()");
        // Leaving by the back button reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void onClickForgotPassword(View v)
    {
        Navigator.openForgotPassword(this);
    }

    public final void onClickCreateAccount(View v)
    {
        Navigator.openCreateAccount(this);        
    }

    public final void onTwonkyLogoClicked(View v)
    {
        Log.i(TAG, "onTwonkyLogoClicked");
        Navigator.openTwonkyHome(this);
        // This screen closes once the home screen has been opened.
        finish();
    }
}
