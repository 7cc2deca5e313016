/*
 * ViewFactory for the videos tab of My Collection: its adapter is a WebVideoItemBinder, its counts
 * come from SearchManager2 queries, it shares the My Collection title, and its bottom bar gets a
 * single new-search button.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class MyCollectionVideosTabProvider implements ViewFactory {

	@Override
	public final CursorAdapter createAdapter(Context context, ItemActionListener listener)
    {
		return new WebVideoItemBinder(context, listener);
	}

	/**
	 * Chooses the query by parentName. A null parentName or "alias:video" runs buildGetVideos for
	 * the server and term, and any other name runs buildServerTermSearch with the term and parent.
	 * Both go through doQuery with 1. offset, hand, caller and order are ignored.
	 */
	@Override
	public final int countItemsByName(String serverId, String parentName, int offset, int hand, String term, String caller, String order)
    {
		int result;
		if (parentName == null || parentName.equals("alias:video")) {
			// normal video browsing
			Bundle query = QueryBuilder.buildGetVideos(serverId, term);
			result = SearchManager2.getInstance().doQuery(query, 1);
		} else {
			Bundle query = QueryBuilder.buildServerTermSearch(term, parentName);
			result = SearchManager2.getInstance().doQuery(query, 1);
		}
		return result;
	}

	/**
	 * Returns its last argument unchanged.
	 */
	@Override
	public final int countItems(String folderId, String serverId, int parentId, int callerId, String serverId2, String parentName, int callerId1)
    {
		return callerId1;
	}

	@Override
	public final String getTitle(Context context) {
		String itemTitle = context.getString(R.string.str_tv_title_my_collection);
		return itemTitle;
	}

	/**
	 * Clearing first keeps repeated attaches from stacking more than one search button.
	 */
	@Override
	public final void attachBottomBar(BottomBar bottomBar)
    {
		bottomBar.clearButtons();
		bottomBar.addButtonFromResources(R.string.str_bt_new_search_server,
				R.drawable.selector_btn_search);
	}

}
