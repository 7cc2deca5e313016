package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

/**
 * Read-only bookmarks list feature.
 */
public final class BookmarksFeature implements ViewFactory {
	/**
	 * The constructor does nothing. 
	 */
	public BookmarksFeature() {
		super();
	}
	
	/**
	 * Creates an instance of the WebVideoListAdapter class that binds
	 * bookmark fields to the list items.
	 */
	@Override
	public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
		return new WebVideoListAdapter(context, listener);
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
		// This view has no bottom-bar buttons.
		bar.clearButtons();
	}

	@Override
	public final int countItems(String twonkyId, String path, int startIndex, int displayIndex, String sortField, String sortDirection, int appendIndex) {
		Bundle query = QueryBuilder.buildBookmarkFindPage(startIndex, displayIndex, sortField, sortDirection);
		return SearchManager2.getInstance().doAppendQuery(query, 11, appendIndex);
	}
}
