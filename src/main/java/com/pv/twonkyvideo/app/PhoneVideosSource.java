package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

/**
 * List source for the phone's videos. Queries go through SearchManager2 with type 2.
 */
public final class PhoneVideosSource implements ViewFactory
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
        // matches() requires the whole objectId to be "alias:video". Any other id gets the generic
        // search for that id. objectId must not be null.
        Bundle uri = objectId.matches("alias:video") ? QueryBuilder.buildContentSearch(fromIndex, count) : QueryBuilder.buildGenericSearch(objectId, fromIndex, count);
        // field, filter and sort are ignored. The query is appended under restrictToQueryId.
        return manager.doAppendQuery(uri, 2, restrictToQueryId);
    }

    @Override
    public int countItemsByName(final String field, final String objectId, final int fromIndex, final int count, final String filter, final String sort, final String name)
    {
        SearchManager2 manager = SearchManager2.getInstance();
        Bundle uri = objectId.matches("alias:video") ? QueryBuilder.buildContentSearch(fromIndex, count) : QueryBuilder.buildGenericSearch(objectId, fromIndex, count);
        // name is ignored as well. This runs a fresh doQuery instead of appending.
        return manager.doQuery(uri, 2);
    }

    @Override
    public String getTitle(final Context context)
    {
        return context.getString(R.string.str_tv_my_phone_videos);
    }

    @Override
    public void attachBottomBar(final BottomBar bottomBar)
    {
        bottomBar.clearButtons();
        // Replaces whatever buttons were there with one search button.
        bottomBar.addButtonFromResources(R.string.str_bt_new_search_phone, R.drawable.selector_btn_search);
    }
}
