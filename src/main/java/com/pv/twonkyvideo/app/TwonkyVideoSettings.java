/*
 * Shows one of three levels of a settings menu as a list, chosen by the intent action: top level,
 * settings, or account management. handleIntent turns four parallel typed-array resources for the
 * chosen level into the items list. onResume binds that list to the ListView through a
 * SimpleAdapter with a shared icon binder, and onItemClick maps each row's id to a Navigator call.
 * The current action is kept so that back steps from account management to settings and from
 * settings to the top level, each with a slide-in transition.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

import java.util.ArrayList;
import java.util.List;

public class TwonkyVideoSettings extends Activity implements AdapterView.OnItemClickListener {
  
  private static final String logTag = TwonkyVideoSettings.class.getSimpleName();
  
  /**
   * Intent actions that select a menu level, also read back in onBackPressed.
   */
  public static final String TOPLEVEL_ACTION = "com.pv.twonkyvideo.app.TwonkyVideoSettings.topLevel";
  public static final String SETTINGS_L1_ACTION = "com.pv.twonkyvideo.app.TwonkyVideoSettings.settingLevel";
  public static final String ACCOUNTMGMT_L1_ACTION = "com.pv.twonkyvideo.app.TwonkyVideoSettings.accountMgmtLevel";
  
  private ListView listView;
  /**
   * Rows as DataMap entries, rebuilt on each handled intent and read both by the adapter and by
   * onItemClick through the row position.
   */
  private List items;
  /**
   * Action of the last handled non-null intent; onBackPressed decides where back leads from it.
   */
  private String action;
  
  /**
   * One binder shared by all instances, since it keeps no per-screen state.
   */
  private static final SimpleAdapter.ViewBinder viewBinder = new IconViewBinder();
  
  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.screen_settings);
    ((TextView)findViewById(R.id.tv_title_bar)).setText(R.string.str_title_settings);
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    Intent openedIntent = getIntent();
    // Runs before the list is bound so that items exists when onResume builds the adapter.
    handleIntent(openedIntent);
    
    listView = (ListView)findViewById(R.id.lv_settings);
    listView.setOnItemClickListener(this);
    
    NavigationBarWidget navigationBar = (NavigationBarWidget) findViewById(R.id.ll_navigation_bar);
    navigationBar.setVisibility(View.GONE);
  }

  @Override
  protected final void onResume() {
    super.onResume();
    String[] from = {"icon", "title", "subtitle"};
    int[] to = {R.id.iv_settings_item_icon, R.id.tx_settings_item_title, R.id.tx_settings_item_subtitle};
    
    // Rebuilt on every resume, so items replaced by onNewIntent appear once the activity resumes.
    SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.item_settings_list, from, to);
    adapter.setViewBinder(viewBinder);
    listView.setAdapter(adapter);  
  }
  
  @Override
  protected final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    // A reused activity rebuilds its items here, and onResume binds them afterwards.
    handleIntent(intent);
  }
  
  public final void backOnClick(View v){
    // The on-screen back button follows the same level logic as the back key.
    onBackPressed();
  }
  
  private void handleIntent (Intent intent){
    // A null intent, or the top-level action, shows the top-level list.
    boolean showTopLevel = true;
    if (intent != null){
      action = intent.getAction();
      if (!TOPLEVEL_ACTION.contentEquals(action)) {
        showTopLevel = false;
        if (SETTINGS_L1_ACTION.contentEquals(action)) {
          TypedArray ids = getResources().obtainTypedArray(R.array.setting_list_settings_ids);
          TypedArray icons = getResources().obtainTypedArray(R.array.setting_list_settings_icons);
          TypedArray titles = getResources().obtainTypedArray(R.array.setting_list_settings_titles);
          TypedArray subtitles = getResources().obtainTypedArray(R.array.setting_list_settings_subtitles);
          items = buildItems(ids, icons, titles, subtitles);
        }
        else if (ACCOUNTMGMT_L1_ACTION.contentEquals(action)) {
          TypedArray ids = getResources().obtainTypedArray(R.array.setting_list_account_mgmt_ids);
          TypedArray icons = getResources().obtainTypedArray(R.array.setting_list_account_mgmt_icons);
          TypedArray titles = getResources().obtainTypedArray(R.array.setting_list_account_mgmt_titles);
          TypedArray subtitles = getResources().obtainTypedArray(R.array.setting_list_account_mgmt_subtitles);
          items = buildItems(ids, icons, titles, subtitles);
        }
        else {
          // An unknown action finishes the screen, and items keeps whatever it held before.
          Log.e(logTag, "Invalid intent");
          this.finish();
        }
      }
    }
    if (showTopLevel) {
      TypedArray ids = getResources().obtainTypedArray(R.array.setting_list_top_level_ids);
      TypedArray icons = getResources().obtainTypedArray(R.array.setting_list_top_level_icons);
      TypedArray titles = getResources().obtainTypedArray(R.array.setting_list_top_level_titles);
      TypedArray subtitles = getResources().obtainTypedArray(R.array.setting_list_top_level_subtitles);
      items = buildItems(ids, icons, titles, subtitles);
    }
  }

  /*
   * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
   */
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // The id stored for each row is a resource id from the level's ids array; ids matching no case
    // do nothing.
    DataMap item = (DataMap)items.get(position);
    int id1 = (Integer)item.get("id");
    Bundle bundle = null;
    switch(id1){
      case R.id.setting_id_settings:{
        Navigator.showSettings(this, SETTINGS_L1_ACTION);
        break;
      }
      case R.id.setting_id_help:{
        Navigator.showHelp(this.getApplication());
        break;
      }
      case R.id.setting_id_about:{
        Navigator.openAbout(this.getApplicationContext());
        break;
      }
      case R.id.setting_id_account_mgmt:{
        Navigator.showSettings(this, ACCOUNTMGMT_L1_ACTION);
        break;
      }
      case R.id.setting_id_parental_control:{
        Navigator.openParentalControl(this.getApplicationContext());
        break;
      }
      case R.id.setting_id_twonky_signin:{
        Navigator.signIn(this.getApplication(), false);
        break;
      }
      case R.id.setting_id_facebook_check:{
        bundle = new Bundle();
        // Check and remove open the same share screen; only the boolean key in the bundle differs.
        bundle.putBoolean("com.pv.twonkyvideo.shareUserInfo", true);
        Navigator.shareFacebook(this.getApplication(), bundle);
        break;
      }
      case R.id.setting_id_facebook_remove:{
        bundle = new Bundle();
        bundle.putBoolean("com.pv.twonkyvideo.shareDeleteUser", true);
        Navigator.shareFacebook(this.getApplication(), bundle);
        break;
      }
      case R.id.setting_id_twitter_check:{
        bundle = new Bundle();
        bundle.putBoolean("com.pv.twonkyvideo.shareUserInfo", true);
        Navigator.shareTwitter(this.getApplication(), bundle);
        break;
      }
      case R.id.setting_id_twitter_remove:{
        bundle = new Bundle();
        bundle.putBoolean("com.pv.twonkyvideo.shareDeleteUser", true);
        Navigator.shareTwitter(this.getApplication(), bundle);
        break;
      }
    }
  }

  /*
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public final void onBackPressed() {
    // Back steps up one level: settings returns to the top level and account management returns to
    // settings.
    if (SETTINGS_L1_ACTION.contentEquals(action)) {
      // the settings level goes back to the top-level settings view
      Navigator.showSettings(this, TOPLEVEL_ACTION);
      // a transition is provided with the sub-levels.
      overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    else if (ACCOUNTMGMT_L1_ACTION.contentEquals(action)) {
      // the account management level goes back to the settings level
      Navigator.showSettings(this, SETTINGS_L1_ACTION);
      overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    else { // return to the previously active screen in all other cases
      super.onBackPressed(); 
    }
  }
  
  public final void onTwonkyLogoClicked(View view) {
    Log.i(logTag, "onTwonkyLogoClicked");
    // The logo leaves settings for home and finishes this screen.
    Navigator.openTwonkyHome(this);
    this.finish(); 
  }
  
  /**
   * Builds one row per entry of ids; for example, a row whose subtitle resource id is 0 gets no
   * "subtitle" key, and the same holds for icon and title.
   */
  private List buildItems (TypedArray ids, TypedArray icons, TypedArray titles, TypedArray subtitles) {
    List result = new ArrayList();
    for (int i=0; i<ids.length(); i++) {
      DataMap item = new DataMap();
      item.put("id", ids.getResourceId(i, 0));
      // A missing icon gives resource id 0, so the icon is skipped.
      int iconid = Integer.valueOf(icons.getResourceId(i, 0));
      if (iconid > 0)
        item.put("icon", getResources().getDrawable(iconid));
      int titleid = titles.getResourceId(i, 0);
      if (titleid > 0)
        item.put("title", getString(titleid));
      int subtitleid = subtitles.getResourceId(i, 0);
      if (subtitleid > 0)
        item.put("subtitle", getString(subtitleid));
      result.add(item);
    }
    // All four arrays are recycled here, so callers must not use them after this returns.
    ids.recycle();
    icons.recycle();
    titles.recycle();
    subtitles.recycle();
    return result;
  }

}
