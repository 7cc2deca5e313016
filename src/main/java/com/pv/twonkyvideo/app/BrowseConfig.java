/*
 * Supplies the popular-videos browse screen: a bottom bar holding a search button, a
 * WebVideoAdapter2 list adapter, a title string and the item-count hooks. countItems hands back
 * the count it is given, while countItemsByName starts a popular-videos query on source 9.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class BrowseConfig
  implements ViewFactory
{
  public final void attachBottomBar(BottomBar bottomBar)
  {
    bottomBar.clearButtons();
    bottomBar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
  }

  public final CursorAdapter createAdapter(Context context, ItemActionListener actionListener)
  {
    return new WebVideoAdapter2(context, actionListener);
  }

  public final int countItems(String videoId, String searchKey, int offset, int limit, String orderBy, String orderDirection, int count)
  {
    return count;
  }

  public final int countItemsByName(String videoId, String searchKey, int offset, int limit, String searchFilter, String orderBy, String orderDirection)
  {
    // Returns the value from doQuery, which VideoItem stores as a query id rather than a row
    // count; none of the arguments are read.
    return SearchManager2.getInstance().doQuery(QueryBuilder.buildPopularVideos(), 9);
  }

  public final String getTitle(Context context)
  {
    return context.getString(R.string.str_bt_popular_video_button_label);
  }
}
