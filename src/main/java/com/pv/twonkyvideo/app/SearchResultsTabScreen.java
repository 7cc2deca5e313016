/*
 * Tabbed search results screen with three source tabs, tagged by source ids 0, 4 and 5. onCreate
 * reads the query, either from a search intent's extra or from a view intent's data URI, together
 * with the search app-data bundle, before the base onCreate runs. The setup hooks then build the
 * tabs, choose one by the bundle's source id and put the uppercased query in the title bar.
 */
package com.pv.twonkyvideo.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/*
 * A tabbed activity showing search results, one tab per source.
 */
public class SearchResultsTabScreen extends BaseTabScreen implements KeyFilter {
	
	static final String TAG = SearchResultsTabScreen.class.getSimpleName();
	
	String query;
	
	Bundle appData;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final Intent intent  = getIntent();
		final Uri uri;
		
		// Holds the source id of the screen that started the search; it is null when the intent
		// carries no app data.
		appData = intent.getBundleExtra(SearchManager.APP_DATA);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);
		} else if(Intent.ACTION_VIEW.equals(intent.getAction())){
			uri = intent.getData();
			if (uri != null) {
				query = uri.toString();
			}
		}
		
		// query and appData are already set when the base class starts, so any setup it runs from
		// here can see them.
		super.onCreate(savedInstanceState);
		
		
		TopItemBar topItemBar = (TopItemBar)findViewById(R.id.item_top_bar_buttons);
		if(topItemBar != null)
			topItemBar.setTopItemBarOnClickListener(this);
		
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void onRestart() {
		super.onRestart();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
	}
	
	@Override
	protected final void onPause() {
		super.onPause();
	}
	
	@Override
	protected final void onStop() {
		super.onStop();
	}
	
	@Override
	protected final void setupData() {
		//test here if this was a specific search
		if(appData != null) {
			int sourceId = appData.getInt("com.pv.twonkyvideo.sourceId", 0);
			TagCloudHost videoTab;
			if(sourceId != 0) {
				videoTab = getTab(String.valueOf(sourceId));
				
				if(videoTab != null) {
					videoTab.onHide();
					return;
				}
				
			}
			videoTab = getTab(String.valueOf(0));
			videoTab.onHide();
		}
	}

	@Override
	protected final void setupTabs() {
		addTab(R.string.str_tv_tab_web_videos, R.drawable.selector_bg_search_filter_web,
				Integer.valueOf(0));
		addTab(R.string.str_tv_tab_most_watched, R.drawable.selector_bg_search_filter_most_watched,
				Integer.valueOf(4));
		addTab(R.string.str_tv_tab_top_rated, R.drawable.selector_bg_search_filter_top_rated,
				Integer.valueOf(5));
	}
	
	/**
	 * Builds the tab view with its icon and registers a TabHandler under the source id as a
	 * string, the same key setupData looks up.
	 */
	private void addTab(final int tagResId, final int imageResId, final Integer sourceId) {
		LinearLayout iv = (LinearLayout) this.getLayoutInflater().inflate(R.layout.item_tab_bar, null);
		ImageView ivIcon = (ImageView) iv.findViewById(R.id.iv_tab_bar);
		ivIcon.setImageResource(imageResId);
		
		final String itemTitle = getString(tagResId);
		final TabHandler tab = new TabHandler(this, SearchResultsTabScreen.this, itemTitle,
				iv, String.valueOf(sourceId), sourceId);
		addTab(String.valueOf(sourceId), tab);
	}
	
	public final void backOnClick(View v) {
		Log.i(TAG, "BackOnClick()");
		// Closes every tab's hosted activity before returning RESULT_CANCELED.
		getTabActivityManager().removeAllActivities();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Click on the twonky logo. 
	 * 
	 * @param v
	 */
	public final void onTwonkyLogoClicked(View v) {
		Log.i(TAG, "onTwonkyLogoClicked()");
		Navigator.openTwonkyHome((Context) this);
		finish();
	}
	
	@Override
	public final boolean accept(int keyCode) {
		return false;
	}

	@Override
	protected final void setupListeners() {
		
		final TextView title = (TextView)findViewById(R.id.tv_title_bar);
		// No title is set when the intent supplied no query.
		if (title != null && query != null) {
			// Tab search title only in uppercase.
			title.setText(String.format(this.getString(R.string.str_tv_title_results),
					query.toUpperCase()));
		}
	}
}
