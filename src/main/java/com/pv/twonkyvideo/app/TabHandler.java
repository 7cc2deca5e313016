package com.pv.twonkyvideo.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A tab of the search results screen: its tab view, and the result list of its source, started
 * inside the tab screen when the tab is selected (onHide) and marked unselected by onShow.
 */
final class TabHandler implements TagCloudHost {
	private final Context context;
	private final SearchResultsTabScreen host;
	private final String title;
	private final LinearLayout view;
	private final String tag;
	private final int sourceId;

	TabHandler(Context context, SearchResultsTabScreen host, String title, LinearLayout view,
			String tag, Integer sourceId) {
		this.context = context;
		this.host = host;
		this.title = title;
		this.view = view;
		this.tag = tag;
		this.sourceId = sourceId.intValue();
		// onTabClick finds the tab by the clicked view's tag.
		view.setTag(tag);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabHandler.this.host.onTabClick(v);
			}
		});
	}

	/**
	 * Selects this tab: its source's result list for the screen's query fills the tab content.
	 */
	@Override
	public void onHide() {
		Bundle appData = host.appData == null ? new Bundle() : new Bundle(host.appData);
		appData.putInt("com.pv.twonkyvideo.sourceId", sourceId);
		Intent intent = new Intent(context, WebSearchListScreen.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra(SearchManager.QUERY, host.query);
		intent.putExtra(SearchManager.APP_DATA, appData);
		// The tab screen shows its own top bar.
		intent.putExtra("com.pv.twonkyvideo.hiddenTopbar", true);
		Window window = host.getTabActivityManager().startActivity(tag, intent);
		FrameLayout content = host.getTabContent();
		content.removeAllViews();
		content.addView(window.getDecorView(), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setSelected(true);
		host.setSelectedTab(this);
	}

	/**
	 * Marks this tab as no longer selected.
	 */
	@Override
	public void onShow() {
		view.setSelected(false);
	}

	@Override
	public String getName() {
		return title;
	}

	/**
	 * The horizontal distance by which the tab strip scrolls to bring this tab to its left edge.
	 */
	@Override
	public int[] getColors() {
		View strip = (View) view.getParent().getParent();
		return new int[] { view.getLeft() - strip.getScrollX() };
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * The list of the tab keeps itself up to date; nothing to redo here.
	 */
	@Override
	public void onRefresh() {
	}
}
