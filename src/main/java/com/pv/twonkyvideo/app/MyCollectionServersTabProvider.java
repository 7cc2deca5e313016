/*
 * ViewFactory for the servers tab of My Collection: it builds a MediaServerListAdapter, counts
 * servers by running the get-servers query through SearchManager2, titles the tab with the My
 * Collection string and hides the bottom bar.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.view.View;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class MyCollectionServersTabProvider implements ViewFactory {

	@Override
	public final CursorAdapter createAdapter(Context context, ItemActionListener listener)
    {
		return new MediaServerListAdapter(context, listener);
	}

	/**
	 * Ignores every argument; the count comes from SearchManager2.doQuery on the server-list query
	 * with 1 as the second argument.
	 */
	@Override
	public final int countItemsByName(String serverId, String parentName, int offset, int hand, String term, String caller, String order)
    {
		Bundle query = QueryBuilder.buildGetServers();
		return SearchManager2.getInstance().doQuery(query, 1);
	}

	/**
	 * Returns its last argument unchanged, so the caller supplies the count.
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
	 * Clears the buttons before hiding the bar, so it holds no buttons while hidden.
	 */
	@Override
	public final void attachBottomBar(BottomBar bottomBar)
    {
		bottomBar.clearButtons();
		bottomBar.setVisibility(View.GONE);
	}

}
