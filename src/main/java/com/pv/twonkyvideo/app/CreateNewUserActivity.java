/*
 * Hosts a web page for creating an account or resetting a password and connects it to the app
 * through a JavaScript interface. The page reports its state through WebJavaScriptInterface. When
 * it signals that the account was created, the captured username and password are saved and an
 * active-user query is sent to SearchManager2, whose answer arrives in update() and yields the
 * user id. The top bar's next button and the back key drive the page by running short delayed
 * scripts. The screen finishes with RESULT_OK in update() only if finishRequested is already set
 * when the result arrives; back navigation ends it with RESULT_CANCELED.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.pv.twonkyvideo.BuildConfig;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;
import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

public class CreateNewUserActivity extends Activity implements KeyFilter, Observer {

  /** Log tag. */
  public static final String TAG = CreateNewUserActivity.class.getSimpleName();
  
  /**
   * Name under which the bridge object is exposed to page scripts; interceptCredentials() builds
   * its calls with the same name, so the two must match.
   */
  private static final String jsInterfaceName = "jsInterface";
  
  /**
   * Filled from the page by the interface's intercept callbacks; they stay null until the page
   * reports non-empty values, and accountCreated() saves and queries with them.
   */
  String username;
  String password;
  private String userId;
  
  /**
   * Once true, back navigation finishes the screen instead of stepping back through web history.
   */
  boolean accountCreated;
  /**
   * When true and no account exists yet, the back key is handed to the page through a delayed
   * script.
   */
  boolean backRequested;
  
  boolean registered = false;
  boolean userIdStored = false;
  /**
   * Set by onUserCheckDone(); a query result that arrives before this is set stores the user id
   * but leaves the screen open.
   */
  boolean finishRequested = false;

  Handler handler;
  WebView webView;
  
  /** 1: new user registration, 2: password reset. */
  private int screenMode = 1;
  
  /**
   * Static, so it is shared by all instances; update() ignores any SearchManager2 message whose
   * argument does not match it.
   */
  public static int pendingRequestId;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_create_new_user);
    TopItemBar topBar = (TopItemBar) findViewById(R.id.item_top_bar_buttons);
    if (topBar != null) {
      topBar.addNextPageButton();
      topBar.setTopItemBarOnClickListener(this);
      // The next button is added but hidden at first; accept() reacts to it once it is shown.
      topBar.setButtonVisibility(R.id.top_bar_next_page_id, View.GONE);
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    handler = new CreateUserHandler(this);
    webView = (WebView) findViewById(R.id.wv_create_new_user);
    webView.setWebChromeClient(new CreateUserChromeClient(this));
    webView.setWebViewClient(new CreateNewUserWebViewClient(this));
    webView.getSettings().setSavePassword(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(new WebJavaScriptInterface(), jsInterfaceName);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setBackgroundColor(Color.BLACK);
    TwonkyVideoApplication application = (TwonkyVideoApplication) getApplicationContext();
    // Both screen modes use the secure server URL as their base; only the path appended below
    // differs.
    String httpServerUrl = application.getHttpsServerUrl();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Missing extras or a missing key both give mode 1, the new-user page.
      screenMode = extras.getInt("com.pv.twonkyvideo.newUserScreenMode", 1);
    } else {
      screenMode = 1;
    }
    String newUserUrl;
    // Mode 2 opens the password-reset path; 1 and any unknown value fall to the default and open
    // the new-user path.
    switch (screenMode) {
      case 2:
        newUserUrl = httpServerUrl + getString(R.string.cfg_mf_forget_pw_path);
        break;
      case 1:
      default:
        newUserUrl = httpServerUrl + getString(R.string.cfg_mf_new_user_path);
        break;
    }
    if (BuildConfig.DEBUG) Log.d(TAG, "onCreate() " + newUserUrl);
    webView.loadUrl(newUserUrl);
    CookieSyncManager.createInstance(this);
    CookieManager.getInstance().setAcceptCookie(true);
  }

  @Override
  protected void onDestroy() {
    // Unregisters before teardown, so a query result that arrives later is not delivered to a
    // destroyed activity.
    SearchManager2.getInstance().deleteObserver(this);
    super.onDestroy();
  }

  @Override
  public final void onBackPressed() {
    // While the page wants back handled and no account exists yet, a script runs on the page 50 ms
    // later instead of the page being left.
    if (backRequested && !accountCreated) {
      webView.postDelayed(new BackPressScript(this), 50);
    } else {
      goBackOrFinish();
    }
  }

  public final void backOnClick(View v) {
    onBackPressed();
  }

  public final void goBackOrFinish() {
    // Once an account was created, the signup pages are left without walking back through them;
    // with no web history, back also cancels the screen.
    if (!webView.canGoBack() || accountCreated) {
      setResult(RESULT_CANCELED);
      finish();
    } else {
      webView.goBack();
    }
  }

  public final void onTwonkyLogoClicked(View v) {
    Navigator.openTwonkyHome((Context) this);
    finish();
  }

  public final void scheduleNextPage() {
    // accept() calls this right after interceptCredentials(), so the next-page script is posted 50
    // ms behind the credential read.
    webView.postDelayed(new ProcessNextScript(this), 50);
  }

  public final void interceptCredentials() {
    // Reads the username and password fields of the current page and passes each non-empty value
    // back through the bridge. Fields missing from a page are skipped, so the stored values are
    // overwritten only when a page shows them.
    webView.loadUrl("javascript:" + 
        "usernameField = document.getElementById('usernameInput');" +
        "if (usernameField) {" +
        "var form = document.getElementById('user');" +
        "username = usernameField.value;" +
        "if (username) {" +
        jsInterfaceName + ".usernameIntercepted(username);" +
        "}" +
        "}" +
        "passwordField = document.getElementById('password');" +
        "if (passwordField) {" +
        "password = passwordField.value;" +
        "if (password) {" +
        jsInterfaceName + ".passwordIntercepted(password);" +
        "}" +
        "}");
  }

  /**
   * Page scripts call these methods, and such calls do not arrive on the UI thread. Work that
   * changes views or screen state is therefore passed to runOnUiThread or to the handler.
   */
  final class WebJavaScriptInterface {
    /** The activity the page's calls act on (the runnables reach it through this). */
    final CreateNewUserActivity activity = CreateNewUserActivity.this;

    public final void usernameIntercepted(String username) {
      if (BuildConfig.DEBUG) Log.d(TAG, "WebJavaScriptInterface usernameIntercepted() " + username);
      // Empty strings are ignored, so an empty field never clears a captured name.
      if (username != null && !username.equalsIgnoreCase("")) {
        CreateNewUserActivity.this.username = username;
      }
    }

    public final void passwordIntercepted(String password) {
      if (password != null && !password.equalsIgnoreCase("")) {
        CreateNewUserActivity.this.password = password;
      }
    }

    public final void accountCreated() {
      // The observer is added before the query is sent so that its answer cannot be missed;
      // update() turns that answer into a user id.
      accountCreated = true;
      //Save username and password
      CredentialStore.saveCredentials(username, password, CreateNewUserActivity.this);
      SearchManager2.getInstance().addObserver(CreateNewUserActivity.this);
      pendingRequestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(username, password), 0);
    }

    public final void registrationComplete() {
      handler.sendEmptyMessage(5);
    }

    public final void backRequired(boolean required) {
      if (BuildConfig.DEBUG) Log.d(TAG, "backRequired() " + required);
      runOnUiThread(new SetLoadingFlagRunnable(this, required));
    }

    public final void nextRequired(boolean required) {
      if (BuildConfig.DEBUG) Log.d(TAG, "nextRequired() " + required);
      runOnUiThread(new NextButtonVisibilityRunnable(this, required));
    }

    public final void nextPressed() {
      runOnUiThread(new RefreshPageRunnable(this));
    }

    public final void backPressed() {
      runOnUiThread(new PageActionRunnable(this));
    }

    public final void jsLog(String msg) {
      if (BuildConfig.DEBUG) Log.d(TAG, "jsLog() " + msg);
    }
  }
  
  /**
   * Registration is complete: the screen finishes with RESULT_OK once the user id is stored.
   */
  static void onUserCheckDone(CreateNewUserActivity activity) {
    activity.finishRequested = true;
  }

  /**
   * A page failed to load; the web view client already shows the error text in place of the page.
   */
  void onLoadError() {
  }

  /**
   * Each answer is matched to pendingRequestId and the observer is removed. With a result bundle
   * the user id is saved. A missing bundle re-registers and sends the same query again, so this
   * repeats until a bundle arrives.
   */
  @Override
  public void update(Observable observable, Object data) {
    if (observable instanceof SearchManager2) {
      if (MessageHelper.matchesMessageArg(data, pendingRequestId)) {
        SearchManager2.getInstance().deleteObserver(this);
        Bundle result = SearchManager2.getInstance().getResultBundle(pendingRequestId);
        if (result != null) {
          userId = result.getString("userId");
          if (userId != null) {
            CredentialStore.saveUserId(userId, this);
            userIdStored = true;
          }
          if (finishRequested) {
            setResult(RESULT_OK);
            finish();
          }
        } else {
          SearchManager2.getInstance().addObserver(this);
          pendingRequestId = SearchManager2.getInstance().doQuery(QueryBuilder.buildActiveUser(username, password), 0);
        }
      }
    }
  }
  
  /*
   * (non-Javadoc)
   * @see com.pv.twonkyvideo.app.KeyFilter#accept(int)
   */
  @Override
  public final boolean accept(int keyCode) {
    // Only the top bar's next button is handled: the form is read first, then the next-page script
    // is scheduled. False is returned for every key, including that one.
    switch (keyCode) {
    case R.id.top_bar_next_page_id:
      interceptCredentials();
      scheduleNextPage();
      break;
    default:
      break;
    }
    return false;
  }
}
