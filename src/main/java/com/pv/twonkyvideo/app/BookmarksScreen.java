package com.pv.twonkyvideo.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

/**
 * A bookmarks list (data source 11) with a header for sorting by date or name. It starts with date
 * descending, re-queries through refresh when a sort button changes the order, and opens the edit
 * screen with the current sort. After the editor returns, the empty state is shown again or the
 * edit button is restored.
 */
public class BookmarksScreen extends BaseVideoListScreen {

	private static final String logTag4 = BookmarksScreen.class.getSimpleName();

	/**
	 * Set in the constructor so the sort is in place before onCreate issues the first query.
	 */
	public BookmarksScreen() {
		setOrderBy("date");
		setOrderDirection("desc");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		NavigationBarWidget niv = (NavigationBarWidget) findViewById(R.id.ll_navigation_bar);
		niv.setupButtons();

		BottomBar bb = (BottomBar) findViewById(R.id.listing_screen_bottom_bar);
		// Two hidden placeholders keep the edit button at index 2, which onItemClick2 and
		// onActivityResult rely on.
		bb.clearButtons();
		bb.addButton("", null);
		bb.setButtonVisibility(0, View.INVISIBLE);
		bb.addButton("", null);
		bb.setButtonVisibility(1, View.INVISIBLE);
		bb.addButtonFromResources(R.string.str_bt_edit,
				R.drawable.selector_btn_edit_bookmarks);

	}

	@Override
	public final void onItemClick2(int itemId, View v) {

		switch (itemId) {
		case 0:
			Log.i(logTag4, "onClick() left button");
			break;
		case 1:
			Log.i(logTag4, "onClick() center button");
			break;
		case 2:
			Log.i(logTag4, "onClick() right button");
			// Passes the current sort so the editor lists items in the same order.
			Navigator.navigateToBookmarksEdit(this, getOrderBy(), getOrderDirection());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemMenuClick(View v, String itemId, int position) {

		if (itemId.equals("1")) {
			// Plays with source 11 rather than this screen's stored sourceId.
			Navigator.playVideo(this, getQueryId(), v.getTag().toString(), 11);
		}

	}

	@Override
	public final void onEmptyResults() {

		// Shows the no-bookmarks message and disables editing.
		TextView tw = (TextView) findViewById(R.id.info_text);
		tw.setText(getString(R.string.str_tv_no_saved_bookmarks));
		tw.setVisibility(View.VISIBLE);

		BottomBar b = ((BottomBar) findViewById(R.id.listing_screen_bottom_bar));
		b.disableEditButton();
	}

	@Override
	protected final View createHeaderView() {
		return LayoutInflater.from(this).inflate(
				R.layout.item_bookmark_sorting_buttons, null);
	}

	public void dateOnClick(View v) {
		Log.i(logTag4, "dateOnClick()");
		// Tapping the current sort key flips its direction; switching to date starts descending.
		if (getOrderBy().equals("date")) {
			this.toggleSortDirection();
		} else {
			setOrderBy("date");
			setOrderDirection("desc");
		}
		refresh();
	}

	public void alphaOnClick(View v) {
		Log.i(logTag4, "alphaOnClick()");
		// Switching to name sort starts ascending.
		if (getOrderBy().equals("alpha")) {
			toggleSortDirection();
		} else {
			setOrderBy("alpha");
			setOrderDirection("asc");
		}
		refresh();
	}

	@Override
	public void onLongClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs after the base class has handled the result, so the cursor reflects what the editor
		// left behind.
		Cursor cursor = ((CursorAdapter) getListAdapter()).getCursor();

		// An empty list shows the empty state again; otherwise the edit button at index 2 is
		// shown.
		if (cursor == null || cursor.getCount() == 0) {
			onEmptyResults();
		} else {
			((BottomBar) findViewById(R.id.listing_screen_bottom_bar))
					.setButtonVisibility(2, View.VISIBLE);
		}
	}

	private void toggleSortDirection() {

		// Any value other than "asc" becomes "asc".
		if (getOrderDirection().equals("asc")) {
			setOrderDirection("desc");
		} else {
			setOrderDirection("asc");
		}
	}

}
