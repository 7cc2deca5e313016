/*
 * Produces a list of videos related to one video. The name passed in is used as the video id for a
 * related-videos query, which SearchManager2 runs or appends to. Results are shown through a
 * WebVideoAdapter2, under the more-videos title, with search and save-channel buttons on the
 * bottom bar.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class ArtistSource implements ViewFactory {

	@Override
	public final CursorAdapter createAdapter(Context context, ItemActionListener actionListener) {
		return new WebVideoAdapter2(context, actionListener);
	}

	@Override
	public final int countItemsByName(String name, String tags, int startIndex, int maxItems, String tagsDelimeter,
			String tagsInDelimiter, String tagsOutDelimiter) {

		// Only name, startIndex and maxItems reach the query. A null name returns 0 and runs no
		// query.
		if (name != null) {
			
			return SearchManager2.getInstance().doQuery(QueryBuilder.buildRelatedVideos(name, startIndex, maxItems),
					0);
		} else {
			
			return 0;
		}
	}

	@Override
	public final int countItems(String name, String tags, int startIndex, int maxItems, String tagsDelimeter,
			String tagsInDelimiter, int oldItemSum) {

		// This fetches a further page and adds it to what was already loaded. A null name returns
		// oldItemSum unchanged.
		if (name != null) {
			
			return SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildRelatedVideos(name, startIndex, maxItems),
					0, oldItemSum);
		} else {
			
			return oldItemSum;
		}
	}

	@Override
	public final String getTitle(Context context) {
		return context.getString(R.string.str_bt_more_videos);
	}

	@Override
	public final void attachBottomBar(BottomBar bottomBar) {
		// Clearing first stops buttons from a previously attached source staying on the bar beside
		// these two.
		bottomBar.clearButtons();
		bottomBar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
		bottomBar.addButtonFromResources(R.string.str_bt_save_channel, R.drawable.selector_btn_save_as_channel);
	}
}
