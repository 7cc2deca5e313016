package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

/**
 * List feature for the bookmark edit screen, where rows can be checked and removed.
 */
public final class BookmarksEditFeature implements ViewFactory {
	public BookmarksEditFeature() {
		super();
	}
	
	/**
	 * Creates an instance of the CheckableWebVideoAdapter class that binds
	 * bookmark fields to the list items and lets the user check them.
	 */
	@Override
	public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
		return new CheckableWebVideoAdapter(context, listener);
	}

	/**
	 * Starts a query for a page of bookmarks. 
	 */
	@Override
	public final int countItemsByName(String twonkyId, String path, int startIndex, int displayIndex, String name, String sortField, String sortDirection) {
		Bundle query = QueryBuilder.buildBookmarkFindPage(startIndex, displayIndex, sortField, sortDirection);
		return SearchManager2.getInstance().doQuery(query, 11);
	}

	/**
	 * Returns the title for the bookmarks view in the application.
	 */
	@Override
	public final String getTitle(Context pContext) {
		return pContext.getString(R.string.str_bt_bookmarks_button_label);
	}

	@Override
	public final void attachBottomBar(BottomBar bar) {
		// Button order fixes the indices: 0 is remove, 1 is an empty hidden placeholder and 2 is
		// cancel. setButtonVisibility and the edit handler rely on them.
		bar.clearButtons();
		bar.addButtonFromResources(R.string.str_bt_remove_bookmark, R.drawable.selector_btn_remove_tag);
		bar.setButtonVisibility(0, 4);
		bar.addButton("", null);
		bar.setButtonVisibility(1, 4);
		bar.addButtonFromResources(R.string.str_bt_cancel, R.drawable.selector_btn_cancel);
	}

	@Override
	public final int countItems(String twonkyId, String path, int startIndex, int displayIndex, String sortField, String sortDirection, int appendIndex) {
		Bundle query = QueryBuilder.buildBookmarkFindPage(startIndex, displayIndex, sortField, sortDirection);
		return SearchManager2.getInstance().doAppendQuery(query, 11, appendIndex);
	}
}
