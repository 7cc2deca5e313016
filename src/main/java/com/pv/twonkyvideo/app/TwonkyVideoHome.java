/*
 * Shows the home screen with its title bar, navigation bar and river widget, and refreshes the
 * rivers as network connectivity changes. onStart registers the activity as the connectivity
 * listener and refreshes the rivers at once only when offline; onStop removes the listener.
 * onResult compares each reported state with the last one kept in isConnected: going online posts
 * HomeBarShowFirstRunnable and going offline posts HomeBarShowSecondRunnable, both on the UI
 * thread. The back key opens dialog 0, built by DialogFactory after the river rows are released.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MenuActions;

public class TwonkyVideoHome extends Activity implements BooleanListener{
  
  private static final String logTag = TwonkyVideoHome.class.getSimpleName();
  
  /**
   * Starts true, so a first report of false triggers a refresh, while a first report of true does
   * nothing.
   */
  boolean isConnected = true;
  NavigationBarWidget navigationBar;
  /**
   * Passed to DialogFactory so dialogs can post messages back to this screen.
   */
  private final Handler handler = new HomeHandler (this); 

  // ******************
  // * Override Activity methods:
  // ******************

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    setContentView(R.layout.screen_home_main);
    
    View settingsBar = findViewById(R.id.included_top_bar_home_screen);
    {
      // The shared top bar is adapted for home: the logo is not clickable, the title header is
      // hidden, and the back button becomes a settings button.
      View ivLink = settingsBar.findViewById(R.id.ic_twonky_logo);
      ivLink.setClickable(false);
      View titleBarView = settingsBar.findViewById(R.id.ll_title_bar_header);
      titleBarView.setVisibility(View.GONE);
      
      Button ibt = (Button)settingsBar.findViewById(R.id.ibt_back);
      // The text is cleared so only the settings selector drawable shows; backOnClick below opens
      // settings.
      ibt.setText("");
      ibt.setBackgroundResource(R.drawable.selector_btn_settings);
    }
    navigationBar = (NavigationBarWidget) findViewById(R.id.ll_navigation_bar);
    navigationBar.setupButtons();
  }
  
  /**
   * Nothing is queued for adding on this screen, so there is nothing to drop.
   */
  final void clearPendingAdd() {
  }

  @Override
  protected void onStart() {
    super.onStart();
    HomeRiverWidget riverWidget = (HomeRiverWidget)findViewById(R.id.included_rivers_widget_home_screen);
    // Rows are marked as not refreshing before a possible refresh below.
    riverWidget.setRowsRefreshing(false);
    
    // when connected, onResult() takes care of the rivers once connectivity changes
    boolean isConnected = NetworkBroadcastReceiver.isConnected();
    if (!isConnected)
      refreshRivers(riverWidget);
    // The listener is set only after the initial offline check, so onResult handles later changes.
    NetworkBroadcastReceiver.setConnectivityListener(this);
  }

  @Override
  protected final void onStop() {
    super.onStop();
    NetworkBroadcastReceiver.removeConnectivityListener();
  }
  
  @Override
  public final boolean onSearchRequested() {
    Log.i(logTag, "onSearchRequested");
    Bundle bundle = new Bundle();
    // An empty search key with request code 0 opens search with no preset term.
    bundle.putString("com.pv.twonkyvideo.searchKey", "");
    Navigator.startSearch(this, 0, bundle);
    return true;
  }
  
  /**
   * A View-taking overload so a layout click handler can start the search.
   */
  public final boolean onSearchRequested(View v) {
    return onSearchRequested();
  }
  
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.option_menu, menu);
    return true;
  }
  
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    return MenuActions.handleMenuItem(item, this);
  }
      
  // ******************
  // * Event callbacks:
  // ******************

  public void backOnClick(View v){
    // The settings button opens the top level of the settings menu.
    Navigator.showSettings(this, TwonkyVideoSettings.TOPLEVEL_ACTION);
  }
  
  // The framework takes care of management of dialogs. See onCreateDialog()
  @Override
  protected final Dialog onCreateDialog(int id) {
    // Delegates with null arguments so both framework entry points go through one path.
    return onCreateDialog(id, null);
  }

  @Override
  protected final Dialog onCreateDialog(int id, Bundle args) {
    HomeRiverWidget riverWidget = (HomeRiverWidget)findViewById(R.id.included_rivers_widget_home_screen);
    // Releases the river rows each time a dialog is built.
    riverWidget.releaseRows();
    return DialogFactory.createDialog2(this, id, args, handler);
  }
 
  // ******************
  // * Helper callbacks:
  // ******************
  
  @Override
  public final void onResult(boolean connected) {
    String statusMsg = "onConnectivityChange: connected == " + connected;
    // Acts only on transitions; reports that repeat the last state just overwrite isConnected.
    if (isConnected == false) {
      if (connected) {
        HomeRiverWidget riverWidget = (HomeRiverWidget)findViewById(R.id.included_rivers_widget_home_screen);
        this.runOnUiThread(new HomeBarShowFirstRunnable(this, riverWidget));
      }
    }
    else if (connected == false) {
      HomeRiverWidget riverWidget = (HomeRiverWidget)findViewById(R.id.included_rivers_widget_home_screen);
      refreshRivers(riverWidget);
    }
    isConnected = connected;
  }
  
  private void refreshRivers(HomeRiverWidget riverWidget) {
    this.runOnUiThread(new HomeBarShowSecondRunnable(this, riverWidget));
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back is consumed and shows dialog 0 instead of leaving the screen; every other key goes to
    // the superclass.
    boolean bHandled = true;

    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        showDialog(0);
        break;
      default:
        bHandled = super.onKeyDown(keyCode, event);
        break;
    }

    return bHandled;
  }

}
