/*
 * Abstract tab host built on ActivityGroup. onCreate inflates the tab layout, then calls the
 * subclass hooks setupTabs, setupData and setupListeners in that order. Subclasses register
 * TagCloudHost tabs with addTab, which keys each tab by a tag string and appends its view to the
 * horizontal tab strip. A tab click finds the tab through the clicked view's tag, notifies the
 * previously selected tab and the clicked one, and scrolls the strip. Menu items go to
 * MenuActions, and dialogs are built by DialogFactory with a handler owned by this screen.
 */
package com.pv.twonkyvideo.app;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.MenuActions;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTabScreen extends ActivityGroup {

	final String tag = BaseTabScreen.class.getSimpleName();
	private LinearLayout tabsContainer;
	private FrameLayout tabContent;
	private LocalActivityManager tabActivityManager;
	private TagCloudHost selectedTab;
	private HorizontalScrollView tabScroll;
	/**
	 * Raw map from tag string to TagCloudHost; a clicked view's getTag() must equal the key given
	 * to addTab, or onTabClick finds nothing.
	 */
	private Map tabsByTag;
	private int tabCount;

	protected final LocalActivityManager getTabActivityManager() {
		return tabActivityManager;
	}

	protected final FrameLayout getTabContent() {
		return tabContent;
	}

	protected final TagCloudHost getTab(final String tag) {
		return (TagCloudHost) tabsByTag.get(tag);
	}

	protected final void setSelectedTab(final TagCloudHost tab) {
		String message = "setSelectedTab:" + tab.getName();
		this.selectedTab = tab;
	}

	/**
	 * The tab is mapped before its view joins the strip, so a click on that view can already be
	 * resolved; a repeated tag replaces the map entry, while tabCount still increments.
	 */
	protected final void addTab(final String tag, final TagCloudHost tab) {
		String message = "Add tab:" + tab.getName();

		tabsByTag.put(tag, tab);
		tabsContainer.addView(tab.getView());
		tabCount++;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		tabCount = 0;
		this.tabsByTag = new HashMap();
		this.tabActivityManager = getLocalActivityManager();
		// The layout must be set before the findViewById lookups below, and all containers exist
		// before setupTabs runs, so subclasses may call addTab from it.
		setContentView(R.layout.screen_search_tabs);
		this.tabContent = (FrameLayout) findViewById(R.id.tabcontent);
		this.tabScroll = (HorizontalScrollView) findViewById(
				R.id.widget_frame);
		tabScroll.setSmoothScrollingEnabled(true);
		this.tabsContainer = (LinearLayout) findViewById(R.id.tabs);
		getIntent();
		setupTabs();

		setupData();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onTabClick(final View v) {
		Log.i(tag, "onTabClick()");
		// selectedTab changes only through setSelectedTab, so this acts on whichever tab a
		// subclass last marked as selected.
		if (selectedTab != null) {
			selectedTab.onShow();
		}

		TagCloudHost tab = (TagCloudHost) tabsByTag
				.get(v.getTag());

		if (tab != null) {
			tab.onHide();
			scrollToTab(tab);
		}
	}

	protected final void scrollToTab(final TagCloudHost tab) {
		if (tab != null) {
			Log.i(tag, "ScrollToTab()");
			tab.onRefresh();
			int[] colors = tab.getColors();
			// The scroll distance is the first element of getColors(), applied horizontally only;
			// onRefresh runs before the array is read.
			tabScroll.smoothScrollBy(colors[0], 0);
		}
	}

	protected abstract void setupTabs();

	protected abstract void setupData();

	protected abstract void setupListeners();

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return MenuActions.handleMenuItem(item, this);
	}

	/**
	 * Invoked when the screen needs to create a dialog.
	 * 
	 * @param id
	 *            Dialog id
	 * @param args
	 *            Dialog arguments
	 * 
	 * @return dialog to show
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		return DialogFactory.createDialog2(this, id, args, this.handler);
	}

	/**
	 * Invoked when screen needs to create a dialog.
	 * 
	 * @param id
	 *            Dialog identifier
	 * 
	 * @return Created dialog
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}

	/**
	 * The field initializer runs at construction, before onCreate, so every dialog created later
	 * receives a non-null handler.
	 */
	private final Handler handler = new TabScreenHandler(this);

}
