/*
 * View factory for a most-viewed video list. Both counting methods build a view-count search from
 * the object id, start index and page size. They pass it to the shared SearchManager2 with code 5
 * and return the int it gives back. The field, filter, sort and name arguments are ignored. The
 * adapter is a WebVideoAdapter2, and the title and single search button come from resources.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class MostViewedSource implements ViewFactory
{
    @Override
    public CursorAdapter createAdapter(final Context context, final ItemActionListener host)
    {
        return new WebVideoAdapter2(context, host);
    }

    @Override
    public int countItems(final String field, final String objectId, final int fromIndex, final int count, final String filter, final String sort, final int restrictToQueryId)
    {
        SearchManager2 manager = SearchManager2.getInstance();
        Bundle uri = QueryBuilder.buildViewCountSearch(objectId, fromIndex, count);
        // Only this method passes restrictToQueryId on, through doAppendQuery; countItemsByName
        // builds the same search but calls doQuery without it.
        return manager.doAppendQuery(uri, 5, restrictToQueryId);
    }

    @Override
    public int countItemsByName(final String field, final String objectId, final int fromIndex, final int count, final String filter, final String sort, final String name)
    {
        SearchManager2 manager = SearchManager2.getInstance();
        Bundle uri = QueryBuilder.buildViewCountSearch(objectId, fromIndex, count);
        return manager.doQuery(uri, 5);
    }

    @Override
    public String getTitle(final Context context)
    {
        return context.getString(R.string.str_bt_most_viewed_button_label);
    }

    @Override
    public void attachBottomBar(final BottomBar bottomBar)
    {
        // Clearing first leaves the bar holding only this source's search button.
        bottomBar.clearButtons();
        bottomBar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
    }
}
