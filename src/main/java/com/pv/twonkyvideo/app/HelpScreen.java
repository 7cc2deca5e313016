/*
 * Shows help pages in a JavaScript-enabled web view, choosing online help, local help or a legal
 * page by the mode passed in the intent. The mode is read and the page loaded in every onResume(),
 * so returning to the screen reloads it. On a load failure, showLoadError() shows a toast and
 * switches the mode to local help.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.webkit.WebView;

import com.pv.twonkyvideo.R;

public class HelpScreen extends Activity {

  private static final String TAG = HelpScreen.class.getSimpleName();
  
  int helpMode;
  Handler handler;  
  private WebView webView;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_help);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    handler = new HelpScreenHandler(this);
    webView = (WebView) findViewById(R.id.web_help_screen);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setWebViewClient(new HelpWebViewClient(this));
    webView.setWebChromeClient(new HelpChromeClient(this));
  }

  @Override
  public void onResume() {
    super.onResume();
    // Because this runs on every resume, a switch to mode 3 made by showLoadError() lasts only
    // until the screen is resumed again.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // A missing key or missing extras give -1, which loads the online help just like modes 1, 2,
      // 4 and 5.
      helpMode = extras.getInt("com.pv.twonkyvideo.helpScreenMode", -1);
    } else {
      helpMode = -1;
    }
    loadHelpUrl();
  }

  public void backOnClick(View v) {
    Log.i(TAG, "backOnClick");
    setResult(RESULT_CANCELED);
    finish();
  }

  public void onTwonkyLogoClicked(View v) {
    Log.i(TAG, "onTwonkyLogoClicked()");
    Navigator.openTwonkyHome((Context) this);
    finish();
  }

  /**
   * Tells the user that the help page could not be loaded and turns the screen to the local help
   * (mode 3), which the handler loads next.
   */
  static void showLoadError(HelpScreen screen) {
    ToastHelper.makeText(screen.getApplicationContext(), R.string.str_toast_access_to_web_failed,
        Toast.LENGTH_SHORT).show();
    screen.helpMode = 3;
  }

  final void loadHelpUrl() {
    TwonkyVideoApplication application = (TwonkyVideoApplication) getApplicationContext();
    String httpServerUrl = application.getHttpServerUrl();
    // Mode 3 loads the local help, mode 6 the legal page, the others the online help.
    switch (helpMode) {
    // Values not listed, such as 0 or 7, match no case and load nothing, so the current page
    // stays.
    case -1:
    case 1:
    case 2:
    case 4:
    case 5:
      webView.loadUrl(httpServerUrl + getString(R.string.cfg_help_url));
      break;
    case 3:
      webView.loadUrl(getString(R.string.cfg_help_local_uri));
      break;
    case 6:
      webView.loadUrl(httpServerUrl + getString(R.string.cfg_url_twonky_legal_path));
      break;
    }
  }
}
