package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

/**
 * ViewFactory for the popular-videos listing, with a single search button in the bottom bar.
 */
public final class BrowseConfig
  implements ViewFactory
{
  public final void attachBottomBar(BottomBar paramBottomBar)
  {
    paramBottomBar.clearButtons();
    paramBottomBar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
  }

  public final CursorAdapter createAdapter(Context paramContext, ItemActionListener paramItemActionListener)
  {
    return new WebVideoAdapter2(paramContext, paramItemActionListener);
  }

  /**
   * Returns the given count unchanged and ignores the other arguments.
   */
  public final int countItems(String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3, String paramString4, int paramInt3)
  {
    return paramInt3;
  }

  /**
   * Ignores every argument and dispatches a popular-videos query on source 9. It returns doQuery's
   * result, which VideoItem treats as a query id, not a count.
   */
  public final int countItemsByName(String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3, String paramString4, String paramString5)
  {
    return SearchManager2.getInstance().doQuery(QueryBuilder.buildPopularVideos(), 9);
  }

  public final String getTitle(Context paramContext)
  {
    return paramContext.getString(R.string.str_bt_popular_video_button_label);
  }
}
