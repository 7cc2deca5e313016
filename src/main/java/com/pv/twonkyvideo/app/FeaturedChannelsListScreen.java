/*
 * Shows a video listing whose bottom bar holds only a new-search button and, when the list is
 * empty, a message built from the smart list's name.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

public class FeaturedChannelsListScreen extends BaseVideoListScreen {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BottomBar bbb = (BottomBar) findViewById(R.id.listing_screen_bottom_bar);
    // Clearing first drops the buttons the base screen set up, so the new-search button is the
    // only one.
    bbb.clearButtons();
    bbb.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search); 
  }

  @Override
  public final void onEmptyResults() {
    TextView tv = (TextView) findViewById(R.id.info_text);
    tv.setText(String.format(getString(R.string.str_channel_no_items), getSmartlistName()));
    tv.setVisibility(View.VISIBLE);
  }

  public void onLongClick(View view) {
    // Long clicks are ignored on this screen.
  }
}
